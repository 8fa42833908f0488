/*
 * Receives Firebase push messages and turns them into notifications after reacting to app state. A
 * type-0 message may cancel an in-progress issuing flow, be handled inside the app when the app is
 * in front, or hide the input window through hideHandler. Types 0, 2 and 3 take the shared wake
 * lock. Messages that get past these checks show a notification, block for five seconds and
 * release the wake lock.
 */
package com.TelsaTo.broadcast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.TelsaTo.BaseActivity;
import com.TelsaTo.CertTranHandler;
import com.TelsaTo.Intro;
import com.TelsaTo.Notifier;
import com.TelsaTo.R;
import com.TelsaTo.ViewPinCheck;
import com.TelsaTo.database.AppInfoDbHelper;
import com.TelsaTo.database.LoginInfoDbHelper;
import com.TelsaTo.net.ServerConnection;
import com.TelsaTo.observer.ActivityNavigator;
import com.TelsaTo.observer.EmailValidator;
import com.TelsaTo.observer.ImeState;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.utility.AppState;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class fcmService extends FirebaseMessagingService {

	/**
	 * Set during a type-0 message when the push interrupted issuing or arrived with the screen
	 * off. While it is false and the app is in front, the message is handled in the app instead of
	 * notified.
	 */
	public boolean pushHandled = false;

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		Log.d("FCM-TEST", "fcm token received");
	}

	/**
	 * 버전 대응 알림 해주는 메서드
	 * @param message
	 * @param title
	 */
	private void showNotification(String message, String title) {
		// Everything is inside this check, so on older versions the method does nothing.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			String channelId = "TELSATO_PUSH";
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			//NOTIFICATION_CHANNEL_ID == chnnelID 는 유일한 값이어야 함
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				CharSequence name = "TELSATO_PUSH";
				String description = "TELSATO_PUSH";
				int importance = NotificationManager.IMPORTANCE_HIGH;
				NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
				long[] vibrationPattern = {100, 200, 300, 400, 500};//진동주기
				mChannel.setVibrationPattern(vibrationPattern);
				mChannel.enableVibration(true);
				notificationManager.createNotificationChannel(mChannel);
			}
			Intent pushIntent = new Intent(this, Intro.class);
			pushIntent.putExtra("push", true);

			// FLAG_CANCEL_CURRENT replaces the earlier pending intent, so only the newest push
			// extras are delivered; from Android 12 a pending intent must say it is immutable.
			PendingIntent pushPendingIntent = PendingIntent.getActivity(this, 0, pushIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			Notification.Builder notificationBuilder = new Notification.Builder(this, channelId);
			notificationBuilder.setSmallIcon(R.drawable.ic_logo_telsato);
			notificationBuilder.setLargeIcon(Icon.createWithResource(this, R.drawable.icon));
			notificationBuilder.setContentText(message);
			notificationBuilder.setContentTitle(title);
			notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
			notificationBuilder.setAutoCancel(true);
			notificationBuilder.setContentIntent(pushPendingIntent);
			notificationBuilder.setWhen(System.currentTimeMillis());
			notificationBuilder.setShowWhen(true);
			// Every notification uses AppState.notificationId, so a new one replaces the one shown
			// before.
			notificationManager.notify(AppState.notificationId , notificationBuilder.build());
		}
	}

    /**
     * called when message received.
     *
     * @param message
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
    	super.onMessageReceived(message);
    	// Messages without a data payload skip all processing, including the notification.
    	if (message.getData().size() > 0) {
    		Map<String, String> payload = message.getData();
    		String data = payload.get("message");			//FCM 메세지
    		String title = payload.get("title");			//FCM 타이틀
    		String msgType = payload.get("msg_type");		//msg_type
			String msgImageUrl = payload.get("img_url");	//image url
			String msgUrlLink = payload.get("url_link");	//url link
    		// A type-0 message with a missing or empty body is dropped without notifying.
    		if(msgType != null && (msgType.equals("0"))) {
				if(data == null || data.equals(""))
					return ;

				pushHandled = false;
				// A push during an active issuing step aborts it: flags are set for the issuing
				// flow and the main activity's stack is finished with -1.
				if(AppState.issueStep > 0 && (EmailValidator.issuing|| EmailValidator.processing)){
					pushHandled = true;

					AppState.issueCancelled = true;
					EmailValidator.pushInterrupted = true;
					if(ImeState.ime != null)
						EmailValidator.keyboardShown = false;
					((BaseActivity)AppState.mainActivity).finishActivities(-1);
				}
				PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
				// With the screen off, the in-app branch is skipped and the message goes on to a
				// notification. The screen-off flag is also recorded when the top package is this
				// app.
				if(!powerManager.isScreenOn()) {
					pushHandled = true;
					if(ActivityNavigator.getTopPackage(getApplicationContext()).equals("com.TelsaTo"))
						AppState.pushWhileScreenOff = true;
				}
				// 앱이 화면 앞에 있으면 알림 대신 앱 안에서 처리
				if(!pushHandled && (ActivityNavigator.getTopPackage(getApplicationContext()) != null && ActivityNavigator.getTopPackage(getApplicationContext()).equals("com.TelsaTo"))) {

					// The in-app branch returns without any notification. It refreshes state only
					// when there is a session token and CertTranHandler is not in mode two.
					if(AppState.sessionToken != null && !CertTranHandler.isModeTwo()){
						// With a login id and a DialogManager.lock.dekIsNull() result other than
						// 1, the databases are reopened and the views are marked for refresh.
						// Otherwise the user is sent to the PIN check and the main stack is
						// finished.
						if((AppState.loginId != null && !AppState.loginId.equals("")) && DialogManager.lock.dekIsNull() != 1){
							AppState.loginInfoDb 		= new LoginInfoDbHelper(this);
							AppState.appInfoDb 		= new AppInfoDbHelper(this);

							AppState.appInfoList = AppState.appInfoDb.getAll();
							AppState.refreshCerts =
									AppState.refreshApps =
											AppState.refreshView = true;
							EmailValidator.loginRequired = false;
							ServerConnection.resetReconnect();
						}else{
							startActivity(new Intent(AppState.mainActivity, ViewPinCheck.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
							((BaseActivity)AppState.mainActivity).finishActivities(1);
						}
					}
					return;
				}

				try{
					// Posting to hideHandler runs the hiding on the thread whose looper the
					// handler was created with, not on the messaging worker thread.
					Message msg = hideHandler.obtainMessage();
					hideHandler.sendMessage(msg);
				}catch(Exception e) { }

				try {
					// Waits 100 ms before taking the wake lock; an interrupt is only logged and
					// the flow continues.
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}


				WakeLockManager.acquireWakeLock(this);
    		} else if(msgType != null && (msgType.equals("2") || msgType.equals("3"))) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				// Types 2 and 3 skip the app-state checks and only wake the screen before
				// notifying. Other types notify without the wake lock.
				WakeLockManager.acquireWakeLock(this);
    		}

			// Android 10 and later use this service's own channel. Older versions pass the image
			// URL and link on to Notifier as well.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				showNotification(data, title);
			} else {
				Notifier.showNotification(this.getApplicationContext(), data, title, msgType, msgImageUrl, msgUrlLink);
			}

			try {
				// Holds the wake lock for five seconds before releasing it. The lock uses
				// ON_AFTER_RELEASE, so the screen stays on briefly afterwards.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			WakeLockManager.releaseWakeLock();
        }
    }

	public Handler hideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(ImeState.ime != null) {
				// Hides the input window only when the keyboard is in the hideable mode, and
				// records that the push hid it.
				if(EmailValidator.currentMode == EmailValidator.hideableMode){
					EmailValidator.hiddenByPush = true;
					ImeState.ime.hideWindow();
				}
			}
		}
	};
}
