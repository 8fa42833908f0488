package app.servlet;

import java.util.EventObject;

/**
 * Event whose source is null; a placeholder source is passed to EventObject.
 */
public class StubEvent extends EventObject {
  protected StubEvent() { super(new Object()); source = null; }
}
