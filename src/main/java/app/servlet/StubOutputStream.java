/*
 * Abstract OutputStream base; loading the class looks up the javax.servlet.LocalStrings bundle,
 * and if that bundle is missing getBundle throws, so class initialization fails.
 */
package app.servlet;

import java.io.OutputStream;
import java.util.ResourceBundle;

public abstract class StubOutputStream extends OutputStream {
  static {
    ResourceBundle.getBundle("javax.servlet.LocalStrings");
  }

  protected StubOutputStream() { }
}
