package com.TelsaTo;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * CertTranHandler under the name several screens use: building one with a screen's handler makes
 * that handler the receiver of the server's replies, and the static checks let the shared dialog
 * messages (990000, 990001) be handled before a screen's own cases. release() stops this helper
 * from delivering further replies to its screen.
 */
public class MessageHelper extends CertTranHandler {

	private boolean released = false;

	public MessageHelper(Handler handler) {
		super(handler);
	}

	public static boolean isHandled(Message msg) { return handleMessage(msg); }
	public static boolean isConsumed(Message msg) { return handleMessage(msg); }
	public static boolean isInvalid(Message msg) { return handleMessage(msg); }
	public static boolean shouldIgnore(Message msg) { return handleMessage(msg); }
	public static boolean handleCommon(Message msg) { return handleMessage(msg); }
	public static boolean handleCommonMessage(Message msg) { return handleMessage(msg); }

	/** Shows the waiting message (a titled message with no title). */
	public void showProgress(String message) { showAlert(message); }

	public void hideProgress() { dismissAlert(); }
	public void dismissWait() { dismissAlert(); }

	public void release() {
		released = true;
	}

	@Override
	public void postListMessage(int what, int arg1, ArrayList<String> obj) {
		if (!released) super.postListMessage(what, arg1, obj);
	}

	@Override
	public void postMessageFull(int what, int arg1, int arg2, Object obj) {
		if (!released) super.postMessageFull(what, arg1, arg2, obj);
	}
}
