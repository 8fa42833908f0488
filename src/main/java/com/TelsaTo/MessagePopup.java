/*
 * Shows a pop-up with the text from the intent's "message" extra, turning the screen on and
 * showing over the lock screen as soon as it is created. wakeScreen hands off to wakeHandler on
 * the main thread, which sets the window flags and briefly takes AlarmWakeLock using the static
 * instance. The view button brings an already running task of this app to the front, or starts
 * Intro with a push extra when none is found; the close button and back key just finish. Each exit
 * path releases WakeLockManager's wake lock, and onDestroy also strips the view tree and
 * listeners.
 */
package com.TelsaTo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TelsaTo.broadcast.WakeLockManager;
import com.TelsaTo.utility.AppState;

import java.util.List;

public class MessagePopup extends Activity implements View.OnClickListener {

	RelativeLayout viewButton, closeButton, rootLayout;
	TextView contentText;
	String message;

	/**
	 * Guards the clearing of view fields in onDestroy and is itself dropped afterwards.
	 */
	Object lock = new Object();

	/**
	 * Walks the view tree depth first, detaching each background drawable's callback and emptying
	 * each ViewGroup after its children are handled. AdapterView is skipped because its
	 * removeAllViews is unsupported. Errors are printed and stop only the view where they occur.
	 */
	private void recycleViews(View v)
	{
		if(v == null)
			return;
		
		try
		{
			if (v.getBackground() != null)
			{
			    v.getBackground().setCallback(null);
			}
			
			if(v instanceof ViewGroup && !(v instanceof AdapterView))
			{
				int size = ((ViewGroup)v).getChildCount();
				for(int i = 0; i < size; ++i)
				{
					recycleViews(((ViewGroup)v).getChildAt(i));
				}
				
				((ViewGroup)v).removeAllViews();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public void onDestroy()
	{
		recycleViews(rootLayout);
		
		WakeLockManager.releaseWakeLock();
		
		WakeLockManager.releaseWakeLock();
		
		synchronized (lock)
		{
			rootLayout = null;
			if( viewButton != null )
			{
				viewButton.setOnClickListener(null);
				viewButton = null;
			}
			
			if( closeButton != null )
			{
				closeButton.setOnClickListener(null);
				closeButton = null;
			}
			
		}
		lock = null;
		super.onDestroy();
	}

	static MessagePopup instance;

	/**
	 * Built on the main thread at construction, so the window flags are set on the UI thread
	 * whatever thread sends the message.
	 */
	Handler wakeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			 getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			AlarmWakeLock.acquire(instance);
			AlarmWakeLock.release();
		}
	};

	/**
	 * A short worker thread only sends an empty message, so the real work happens in wakeHandler;
	 * if starting the thread fails, the popup finishes.
	 */
	public void wakeScreen() {
		try {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Log.d("popup", "wake up!!!!!!!!!!!!!!!!");
					wakeHandler.sendEmptyMessage(0);
				}

			}).start();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		AppState.isForeground = false;

		// Set before wakeScreen so wakeHandler can pass it to AlarmWakeLock.
		instance = this;

		setContentView(R.layout.message_popup_view);

		rootLayout = (RelativeLayout) findViewById(R.id.message_popup_root_layout);
		viewButton = (RelativeLayout) findViewById(R.id.custom_dialog_b_popup_view);
		closeButton = (RelativeLayout) findViewById(R.id.custom_dialog_b_popup_close);
		contentText = (TextView) findViewById(R.id.popup_content);

		final TextView rightButtonText = (TextView) findViewById(R.id.custom_dialog_b_popup_view_text);
		final TextView leftButtonText = (TextView) findViewById(R.id.custom_dialog_b_popup_close_text);

		viewButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		Intent intent = getIntent();

		int id = intent.getIntExtra("action", -1);

		message = intent.getStringExtra("message");

		String topmessage = intent.getStringExtra("topmessage");

		contentText.setText(message);
		wakeScreen();
	}

	@Override
	public void onClick(View v) {

		
		// Close clears popupShowing and pushActive and sets popupClosed. View looks through up to
		// 100 running tasks. With at most one task, or when no later task belongs to this package,
		// it cancels all notifications and starts Intro with push set to true; otherwise it moves
		// the first matching task to the front and sets movedToFront.
		switch (v.getId()) {
		case R.id.custom_dialog_b_popup_close:
			AppState.popupShowing = false;
			finish();
			WakeLockManager.releaseWakeLock();
			AppState.pushActive = false;
			AppState.popupClosed = true;
			break;
		case R.id.custom_dialog_b_popup_view:
			AppState.movedToFront = false;
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);
			if (list.isEmpty() || 1 >= list.size()) {
				Intent i = new Intent(instance, Intro.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("push", true);

				NotificationManager no = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				no.cancelAll();

				startActivity(i);
			} else {
				boolean chk = false;
				int size = list.size();
				// Starts at index 1, skipping the most recent task, since the list is ordered most
				// recent first.
				for (int i = 1; i < size; i++) {
					ActivityManager.RunningTaskInfo info = list.get(i);
					String pkg = info.topActivity.getPackageName();
					if (pkg.equals(this.getPackageName())) {
						activityManager.moveTaskToFront(info.id, 0); // 이미 어플리케이션이
																		// 떠 있다면
																		// 그 어플리케이션 최상위로
																		// 보내라!!
						AppState.movedToFront = true;
						chk = true;
						break;
					}
				}
				if (!chk) {
					Intent i = new Intent(instance, Intro.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("push", true);
					NotificationManager no = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					no.cancelAll();

					startActivity(i);
				}
			}
			finish();
			WakeLockManager.releaseWakeLock();
			break;
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() { 
		
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with no repeat closes the popup and releases the wake lock; every other key,
		// including held-back repeats, is consumed and ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			WakeLockManager.releaseWakeLock();
			AppState.popupShowing = false;
			finish();
			return false;
		}
		return true;
	}


	

}
