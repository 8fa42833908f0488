/*
 * Forwards each Message to a MessageListener that it holds only weakly, so the handler does not
 * keep the listener alive. After the listener is collected, or after detach runs, messages are
 * dropped; only the detach case logs a line.
 */
package com.melvivio.nfilter;

import android.os.Handler;
import android.os.Message;

import com.melvivio.nfilter.util.DebugLogger;

import java.lang.ref.WeakReference;

public class WeakMessageHandler extends Handler {
    public WeakReference<MessageListener> target = null;

    public WeakMessageHandler(MessageListener impl) {
        this.target = new WeakReference<>(impl);
    }

    /**
     * Nulls the reference holder itself rather than clearing it, so every later message takes the
     * logging path.
     */
    public void detach() {
        this.target = null;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (this.target == null) {
            DebugLogger.log(CryptoSession.xorChars(""), KeyboardHelper.xorString(""));
            return;
        }
        MessageListener msgListener = this.target.get();
        if (msgListener != null) {
            msgListener.onMessageReceived(msg);
        }
    }
}
