package com.TelsaTo.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;

import com.TelsaTo.Intro;
import com.TelsaTo.MessagePopup;
import com.TelsaTo.Notifier;
import com.TelsaTo.R;
import com.TelsaTo.utility.AppState;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

/** Push messages: the messaging service, the notification or popup, the wake locks and the alarm service. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

	private Application app;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppState.foregroundCount = 0;
		AppState.currentActivity = null;
	}

	private static Bundle push(String type, String message, String title) {
		Bundle b = new Bundle();
		b.putString("msg_type", type);
		b.putString("message", message);
		b.putString("title", title);
		b.putString("from", "sender-1");
		return b;
	}

	private List<Notification> posted() {
		return shadowOf(notifications).getAllNotifications();
	}

	@Test
	public void pushBecomesANotificationThatOpensTheApp() throws Exception {
		Robolectric.buildService(fcmService.class,
				new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(push("2", "New login notice", "TelsaTo")))
				.create().startCommand(0, 1);
		for (int i = 0; i < 300 && posted().isEmpty(); i++)
			Thread.sleep(20);
		assertEquals(1, posted().size());
		Notification n = posted().get(0);
		assertEquals("TelsaTo", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("New login notice", n.extras.getString(Notification.EXTRA_TEXT));
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue("the screen is woken for the push", lock.isHeld());

		n.contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intro.class.getName(), opened.getComponent().getClassName());
		assertTrue(opened.getBooleanExtra("push", false));

		for (int i = 0; i < 400 && lock.isHeld(); i++)
			Thread.sleep(20);
		assertFalse("the wake lock is let go after the push", lock.isHeld());
	}

	@Test
	public void typeZeroPushWithoutTextOrWhileTheAppIsInFrontShowsNoNotification() {
		fcmService service = Robolectric.buildService(fcmService.class).create().get();
		service.onMessageReceived(new RemoteMessage(push("0", "", "TelsaTo")));
		AppState.foregroundCount = 1;
		service.onMessageReceived(new RemoteMessage(push("0", "Notice", "TelsaTo")));
		assertTrue(posted().isEmpty());
	}

	@Test
	public void typeZeroPushWhileTheAppIsInFrontWithoutTheDataKeyAsksForThePin() {
		AppState.mainActivity = Robolectric.buildActivity(com.TelsaTo.ViewHelp.class).setup().get();
		AppState.foregroundCount = 1;
		AppState.sessionToken = "session-1";
		AppState.loginId = "";
		try {
			Robolectric.buildService(fcmService.class).create().get()
					.onMessageReceived(new RemoteMessage(push("0", "Notice", "TelsaTo")));
		} finally {
			AppState.sessionToken = null;
		}
		Intent pin = shadowOf(app).getNextStartedActivity();
		assertEquals(com.TelsaTo.ViewPinCheck.class.getName(), pin.getComponent().getClassName());
	}

	@Test
	public void notifierShowsTheMessagePopupWhichBringsTheAppForward() throws Exception {
		// the route below Android 10: a type "0" push without a picture
		Notifier.showNotification(app, "Backup finished", "TelsaTo", "0", "", "");
		assertEquals(1, posted().size());
		Intent popupIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(MessagePopup.class.getName(), popupIntent.getComponent().getClassName());
		assertEquals("Backup finished", popupIntent.getStringExtra("message"));

		ActivityController<MessagePopup> popup = Robolectric.buildActivity(MessagePopup.class, popupIntent).setup();
		ShadowLooper.idleMainLooper();
		popup.get().findViewById(R.id.custom_dialog_b_popup_view).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intro.class.getName(), opened.getComponent().getClassName());
		assertTrue(opened.getBooleanExtra("push", false));
		assertTrue(popup.get().isFinishing());
	}

	@Test
	public void alarmServiceLetsGoOfThePushWakeLock() throws Exception {
		WakeLockManager.acquireWakeLock(app);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertNotNull(lock);
		Robolectric.buildService(PushAlarmManager.class, new Intent(app, PushAlarmManager.class)).create().startCommand(0, 1);
		for (int i = 0; i < 250 && lock.isHeld(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertFalse(lock.isHeld());
	}
}
