/*
 * Keeps one VibrationManager, created at class load with a null argument, and returns it to every
 * caller.
 */
package com.melvivio.nfilter;

public class InstanceHolder {
    private static final VibrationManager instance = new VibrationManager(null);

    public static VibrationManager getInstance() { return instance; }
}
