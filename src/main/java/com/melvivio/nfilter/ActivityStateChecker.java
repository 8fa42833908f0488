package com.melvivio.nfilter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;

import java.util.List;

/**
 * Runs a device check through ThreatScanner for the wrapped activity and stores the outcome as a
 * boolean extra on the activity's launching Intent, then returns the same boolean. launchAndCheck
 * creates the scanner held in stateChecker. isServiceRunning asks ActivityManager for the running
 * services and compares their class names with one decoded name.
 */
public class ActivityStateChecker {
    public Activity activity = null;
    public ThreatScanner stateChecker = null;

    public ActivityStateChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns true only when hasSuspiciousPackage is true, scanPaths is false, and either a
     * matching service is already running or isService is set. Every other path returns false, and
     * each path writes an Intent extra before it returns.
     */
    public boolean launchAndCheck(boolean isService) {
        stateChecker = new ThreatScanner(this.activity);
        boolean hasCheckState = stateChecker.hasSuspiciousPackage();
        if(hasCheckState) {
            boolean hasRootDir = stateChecker.scanPaths();

            if (!hasRootDir) {
                if (isServiceRunning())	{
                    this.activity.getIntent().putExtra(SecureInputLayout.xorDecode(""), true);
                    return true;
                }
                if(isService) {
                    // Reached only when isServiceRunning found no match, so the scanner is started
                    // here and not when a matching service was already listed.
                    stateChecker.start();
                    this.activity.getIntent().putExtra(ViewRecycler.decodeString(""), true);
                    return true;
                }
            }
            this.activity.getIntent().putExtra(SecureInputLayout.xorDecode(""), false);
            return false;
        }else {
            this.activity.getIntent().putExtra(ViewRecycler.decodeString(""), false);
            return false;
        }
    }

    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) this.activity.getSystemService(SecureInputLayout.xorDecode(""));
        // getRunningServices is capped at 50 entries, so a matching service beyond the first 50
        // listed is not seen.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(50)) {
            if (service.service.getClassName().equals(ViewRecycler.decodeString("")))
                return true;
        }
        return false;
    }

}
