package com.TelsaTo.inapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that forwards every broadcast to its listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    /**
     * Callback with no arguments; the receiver does not pass along the intent or context.
     */
    public interface BroadcastListener {
        // Called when the receiver gets a broadcast.
        void onBroadcastReceived();
    }

    private BroadcastListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts are dropped silently while no listener is set.
        if (listener != null) listener.onBroadcastReceived();
    }
}
