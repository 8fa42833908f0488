/*
 * Shows a full-screen alert popup that can appear over the lock screen and wake the display, then
 * closes the app's activities when the user dismisses it. onCreate sets the window flags and asks
 * for dialog 1, which onCreateDialog builds as an AlertPopup. The OK and close handlers run the
 * same shutdown sequence. The static AdbCheckHandler.dialogShown flag is cleared on dismissal and
 * again in onDestroy, so it is reset however the activity ends.
 */
package com.TelsaTo.broadcast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.TelsaTo.BaseActivity;
import com.TelsaTo.R;
import com.TelsaTo.observer.EmailValidator;
import com.TelsaTo.observer.ImeState;
import com.TelsaTo.observer.ServiceState;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AlertPopup;

public class AlertMessage extends Activity implements OnClickListener {

	public AlertPopup dialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before any content is attached, so it comes right
		// after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| 0x00080000
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
		);

		Intent intent = getIntent();
		boolean mode = intent.getBooleanExtra("mode_exitapp", false);
		//mode 채워넣긴 했는데, 쓰이지 않음
		String msg = intent.getStringExtra("msg");

		// Id 1 is built in onCreateDialog, and the Activity keeps this managed dialog until
		// removeDialog(1) is called.
		showDialog(1);
	}
	
	@Override
	protected Dialog onCreateDialog(int which) {
		Dialog d = super.onCreateDialog(which);
		// A dialog supplied by the superclass takes precedence over the local ids.
		if(d != null) return d;
		switch (which) {
			case 1:
				if(dialog == null)
					dialog = new AlertPopup(this);
				dialog.setTitleText(getString(R.string.popup_title_alert));
				dialog.setMessageText(getString(R.string.adb_check));
				
				dialog.setPositiveButton(getString(R.string.ok), new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Removing rather than dismissing discards the managed dialog, so
						// onCreateDialog runs again if id 1 is shown anew.
						removeDialog(1);
						AdbCheckHandler.dialogShown = false;
						((BaseActivity)AppState.currentActivity).finishActivities(0);
						
						if(ImeState.ime != null)
							ImeState.ime.closeKeyboard(EmailValidator.keyboardState);
						
						if(ServiceState.accessibilityService != null)
							ServiceState.accessibilityService.restoreInputMethod();
						
						finish();
					}
				});
				
				dialog.setCloseListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						removeDialog(1);
						AdbCheckHandler.dialogShown = false;
						((BaseActivity)AppState.currentActivity).finishActivities(0);
						
						if(ImeState.ime != null)
							ImeState.ime.closeKeyboard(EmailValidator.keyboardState);
						
						if(ServiceState.accessibilityService != null)
							ServiceState.accessibilityService.restoreInputMethod();
						
						finish();
					}
				});
				
				return dialog;
			case 990000:
				
				// Id 990000 hands back a dialog shared through DialogManager instead of building
				// one.
				return DialogManager.progressDialog;

		}
		return d;
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		
		AdbCheckHandler.dialogShown = false;
	}
}
