/*
 * Adds setters for the response status and character encoding to ResponseWriter.
 */
package app.servlet.api;

import app.servlet.ResponseWriter;

public interface ResponseWriterExt extends ResponseWriter {
  void setStatus(int status);
  void setCharacterEncoding(String encoding);
}
