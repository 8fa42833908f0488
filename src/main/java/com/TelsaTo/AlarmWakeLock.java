/*
 * Holds at most one process-wide wake lock in a static field: acquire builds and takes it, and
 * release frees it and clears the field so the next acquire builds a fresh one.
 */
package com.TelsaTo;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public class AlarmWakeLock {
    private static PowerManager.WakeLock wakeLock;

    /**
     * Locks on the class; an unheld lock is left as is, and a failed release is printed while the
     * reference is kept.
     */
    public static void release() {
        synchronized(AlarmWakeLock.class) {
            if(wakeLock != null) {
                if(wakeLock.isHeld()) {
                    try {
                        wakeLock.release();
                        wakeLock = null;
                    } catch(Throwable e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.e("AlarmWakeLock.java", "Wakelock reference is null");
            }

        }
    }

    public static void acquire(Context context) {
        // Returns early while a lock is stored, so repeated calls take no second lock until
        // release clears the field.
        if(wakeLock != null) {
            return;
        }
        wakeLock = ((PowerManager)context.getSystemService("power")).newWakeLock(805306394, "LODU");

        try {
            release();
        } catch (Exception e) {
        	Log.e("AlarmWakeLock.java", e.getMessage());
        }
        wakeLock.acquire();
    }
}
