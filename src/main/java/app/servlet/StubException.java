/*
 * Checked exception whose only job is to wrap another Throwable as its cause.
 */
package app.servlet;

public class StubException extends Exception {
  public StubException(Throwable ex) { super(ex); }
}
