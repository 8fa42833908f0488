/*
 * Abstract InputStream base with a protected no-argument constructor; subclasses supply read().
 */
package app.servlet;

import java.io.InputStream;

public abstract class StubInputStream extends InputStream {
  protected StubInputStream() {}
}
