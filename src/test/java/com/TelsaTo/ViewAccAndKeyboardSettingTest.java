package com.TelsaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.TelsaTo.observer.AlwaysOnTopService;
import com.TelsaTo.observer.InputIME;
import com.TelsaTo.observer.SimpleLoginAccessibilityService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;

/** The settings screen for auto-fill (accessibility), the keyboard and the lock time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewAccAndKeyboardSettingTest {

	private ActivityController<ViewAccAndKeyboardSetting> controller;

	@After
	public void closeScreen() {
		// ends the settings watcher thread
		if (controller != null) controller.pause().stop().destroy();
	}

	private static String text(ViewAccAndKeyboardSetting screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void keyboardAndAutoFillRowsFollowTheSystemSettingsAndTheLockTimeIsShown() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowSettings.setCanDrawOverlays(true);
		app.getSharedPreferences("logout_time", Context.MODE_PRIVATE).edit().putString("logout_time", "600").commit();
		controller = Robolectric.buildActivity(ViewAccAndKeyboardSetting.class).setup();
		ViewAccAndKeyboardSetting screen = controller.get();
		assertEquals(app.getString(R.string.off), text(screen, R.id.tv_keyboard_state));
		assertEquals(app.getString(R.string.time_set_10), text(screen, R.id.tv_time_lock_state));

		// keyboard: off, so the row opens the input method settings with the guide on top
		screen.findViewById(R.id.btn_keyboard_setting).performClick();
		assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		assertEquals(AlwaysOnTopService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// the user turns the app's keyboard and its accessibility service on and comes back
		shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(
				Collections.singletonList(new InputMethodInfo(app.getPackageName(), InputIME.class.getName(), "TelsaTo", null)));
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
				app.getPackageName() + "/" + SimpleLoginAccessibilityService.class.getName());
		controller.pause().resume();
		assertEquals(app.getString(R.string.on), text(screen, R.id.tv_keyboard_state));
		assertEquals(app.getString(R.string.on), text(screen, R.id.tv_acc_state));

		// auto-fill on: the row opens the accessibility settings, where it is turned off
		screen.findViewById(R.id.btn_acc_setting).performClick();
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void withoutOverlayPermissionNoSettingsPageOpens() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowSettings.setCanDrawOverlays(false);
		controller = Robolectric.buildActivity(ViewAccAndKeyboardSetting.class).setup();

		controller.get().findViewById(R.id.btn_keyboard_setting).performClick();

		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
