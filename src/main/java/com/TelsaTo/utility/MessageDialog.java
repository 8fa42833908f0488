package com.TelsaTo.utility;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.TelsaTo.R;
import com.TelsaTo.ui.DialogManager;

/**
 * The waiting dialog that DialogManager shows with a message (and a title for titled messages):
 * the loading dialog with its title line in use. Its exit button closes this dialog through
 * DialogManager.dismissMessageDialog.
 */
public class MessageDialog extends LoadingDialog {

	public MessageDialog(Context context, String message, boolean cancelable) {
		super(context, message, cancelable);
	}

	@Override
	public void setTitle(CharSequence title) {
		TextView titleView = (TextView) findViewById(R.id.custom_dialog_push_title);
		if (titleView != null) {
			titleView.setText(title);
			titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.custom_progress_btn_exit) {
			DialogManager.dismissMessageDialog();
		}
	}
}
