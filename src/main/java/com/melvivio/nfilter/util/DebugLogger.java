package com.melvivio.nfilter.util;

import android.util.Log;

import com.melvivio.nfilter.AppState;
import com.melvivio.nfilter.KeypadLogger;

public class DebugLogger {

    public static boolean enabled = false;

	
	public static void log(String label, String message) {
        if (enabled)
            Log.i(AppState.xorDecode(""), KeypadLogger.decodeString("") + label + AppState.xorDecode("") + message);
	}
}
