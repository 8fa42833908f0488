/*
 * An empty interface: it declares no methods, so implementing it requires nothing.
 */
package com.melvivio.nfilter;

public interface KeypadCallback {
}
