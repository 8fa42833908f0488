package com.TelsaTo.observer;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.TelsaTo.R;

/**
 * Keeps a line of guidance on top of the system settings while ViewAccAndKeyboardSetting has sent
 * the user there to turn the keyboard or the accessibility service on. Stopping the service
 * removes it.
 */
public class AlwaysOnTopService extends Service {

	private TextView guideView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (guideView == null && Settings.canDrawOverlays(this)) {
			guideView = new TextView(this);
			guideView.setText(EmailValidator.accessibilitySettingOpened ? R.string.accessibilty_text : R.string.tip_4);
			guideView.setTextColor(Color.WHITE);
			guideView.setBackgroundColor(Color.rgb(0x1d, 0x8b, 0xf0));
			guideView.setPadding(24, 24, 24, 24);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
					Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
							: WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			lp.gravity = Gravity.BOTTOM;
			((WindowManager) getSystemService(WINDOW_SERVICE)).addView(guideView, lp);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (guideView != null) {
			((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(guideView);
			guideView = null;
		}
	}
}
