/*
 * Writes the label and message to the Android info log, but only while the static enabled flag,
 * false by default, is set.
 */
package com.melvivio.nfilter.util;

import android.util.Log;

import com.melvivio.nfilter.SecureInputLayout;
import com.melvivio.nfilter.ViewRecycler;

public class DebugLogger {

    public static boolean enabled = false;

	
	public static void log(String label, String message) {
        if (enabled)
            Log.i(SecureInputLayout.xorDecode(""), ViewRecycler.decodeString("") + label + SecureInputLayout.xorDecode("") + message);
	}
}
