/*
 * Stand-in for AppProtect's ADB observer listener (net.nshc.ap.adbobserver). The observer, which
 * would report an attached debugger, is not here; the app only marks its handler with this type.
 */
package net.nshc.ap.adbobserver;

public interface AdbCheckListener {
}
