package com.TelsaTo.utility;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * The alert popup as the keyboard service and the connection code show it: it can be opened from
 * a service context (then it is an overlay window), has an X button that can be hidden, and says
 * whether it is open.
 */
public class MessageCustomPopup extends AlertPopup {

	public boolean isOpen = false;

	public MessageCustomPopup(Context context) {
		super(context);
		if (!(context instanceof Activity)) {
			getWindow().setType(Build.VERSION.SDK_INT >= 26
					? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					: WindowManager.LayoutParams.TYPE_PHONE);
		}
	}

	@Override
	public void show() {
		super.show();
		isOpen = true;
	}

	@Override
	public void dismiss() {
		isOpen = false;
		super.dismiss();
	}

	public void setXButton(View.OnClickListener listener) {
		setCloseListener(listener);
	}

	public void setXButtonVisible(boolean visible) {
		closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void display() {
		show();
	}

	public void showPopup() {
		show();
	}

	public void close() {
		dismiss();
	}

	public void dismissPopup() {
		dismiss();
	}
}
