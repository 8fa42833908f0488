/*
 * Minimal response surface: reset, set the content type, and get the body's PrintWriter.
 */
package app.servlet;

import java.io.PrintWriter;

public interface ResponseWriter {
	void reset();
	void setContentType(String type);
	PrintWriter getWriter();
}
