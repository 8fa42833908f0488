package com.TelsaTo.common;

import android.app.Dialog;
import android.content.Context;

import com.TelsaTo.ui.DialogManager;

/**
 * The shared progress popup under the name the multi-account list uses: it is DialogManager's
 * loading popup, kept here as the dialog the screen returns for id 990000.
 */
public class ProgressPopup {

	public static Dialog dialog = null;

	public static void show(Context context, String message, boolean cancelable) {
		DialogManager.showPopup(context, message, cancelable);
		dialog = DialogManager.popupDialog;
	}

	public static void dismiss() {
		DialogManager.dismissPopup();
		dialog = null;
	}
}
