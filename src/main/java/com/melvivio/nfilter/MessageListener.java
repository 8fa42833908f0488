/*
 * A callback that receives an Android Message through onMessageReceived.
 */
package com.melvivio.nfilter;

import android.os.Message;

public interface MessageListener {

    void onMessageReceived(Message msg);
}
