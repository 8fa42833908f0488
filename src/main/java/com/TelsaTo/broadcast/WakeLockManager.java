/*
 * Holds at most one process-wide wake lock that turns the screen on bright. Acquire does nothing
 * while a lock is held, and release drops it and clears the field.
 */
package com.TelsaTo.broadcast;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockManager {

    static void acquireWakeLock(Context c) {
        if (wakeLock != null) return;
        PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "hello");
        wakeLock.acquire();
    }

    public static void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private static PowerManager.WakeLock wakeLock = null;
}
