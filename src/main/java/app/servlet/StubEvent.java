package app.servlet;

import java.util.EventObject;

/**
 * Event whose source is null, passed to EventObject.
 */
public class StubEvent extends EventObject {
  protected StubEvent() { super(null); }
}
