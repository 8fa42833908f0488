/*
 * Extends ParameterSource without adding any members.
 */
package app.servlet.api;

import app.servlet.ParameterSource;

public interface ParameterReader extends ParameterSource {

}
