/*
 * Keeps one shared broadcast receiver that records a plugged or unplugged flag from the integer
 * extra of intents whose action matches. getInstance builds it lazily with the first caller's
 * Context and ignores later contexts. unregister detaches it from that context, resets the flag
 * and clears the singleton, so the next getInstance call builds a new one. The detection flag is
 * only stored and returned here.
 */
package com.melvivio.nfilter.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvivio.nfilter.CryptoSession;
import com.melvivio.nfilter.VibrationManager;

/**
 * 유선 이어폰이 plug-in 또는 plug-out 될 시 반응하는 Broadcast Receiver
 */
public class HeadSetIntentReceiver extends BroadcastReceiver {
	
    private Context context;
    private static HeadSetIntentReceiver instance;

    private boolean detectionEnabled = false;
    private boolean headsetPlugged = false;

    private HeadSetIntentReceiver() {}
	private HeadSetIntentReceiver(Context context) {
		this.context = context;
	}

    public static synchronized HeadSetIntentReceiver getInstance(Context context) {
        if (instance == null)
            instance = new HeadSetIntentReceiver(context);
        return instance;
    }

    public void unregister() {
        try {
            // Any exception from unregisterReceiver, such as the one thrown when this receiver was
            // never registered, is ignored so that the reset below still runs.
            if (context != null)
                context.unregisterReceiver(this);
        } catch (Exception e) {}
        headsetPlugged = false;
        instance = null;
        context = null;
    }

    public void setDetectionEnabled(boolean detectionEnabled) {
        this.detectionEnabled = detectionEnabled;
    }

    public boolean getDetectionEnabled() {
        return detectionEnabled;
    }


    public boolean getHeadsetPlugged() {
        return headsetPlugged;
    }

    @Override
	public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(CryptoSession.xorChars(""))) {
            // A missing extra gives -1, and that or any value other than 0 or 1 leaves
            // headsetPlugged unchanged.
            int state = intent.getIntExtra(VibrationManager.xorDecode(""), -1);
            switch (state) {
                case 0:
                    headsetPlugged = false;
                    break;
                case 1:
                    headsetPlugged = true;
                    break;
            }
		}
	}

}
