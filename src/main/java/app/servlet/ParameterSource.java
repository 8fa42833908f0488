/*
 * Looks up a single request parameter value by its key.
 */
package app.servlet;

public interface ParameterSource {
	String getParameter(String key);
}
