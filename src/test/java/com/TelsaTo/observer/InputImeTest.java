package com.TelsaTo.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.utility.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The keyboard in another app's field: it asks for the PIN before it offers that app's logins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputImeTest {

	private static final int APP_UID = 10123;

	/** Creates the keyboard, binds it to a field of the app and starts input there, as the system does. */
	private static InputIME startKeyboardIn(String packageName, EditText field) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(APP_UID, packageName);
		InputIME ime = Robolectric.buildService(InputIME.class).create().get();
		EditorInfo info = new EditorInfo();
		info.packageName = packageName;
		info.inputType = InputType.TYPE_CLASS_TEXT;
		InputConnection ic = field.onCreateInputConnection(info);
		InputMethod im = (InputMethod) ime.onCreateInputMethodInterface();
		im.bindInput(new InputBinding(ic, null, APP_UID, 0));
		im.startInput(ic, info);
		return ime;
	}

	@Test
	public void withoutASessionTheKeyboardOpensThePinCheckForTheAppInFront() {
		Application app = RuntimeEnvironment.getApplication();
		AppState.sessionToken = null;

		startKeyboardIn("com.example.shop", new EditText(app));

		Intent pinCheck = shadowOf(app).getNextStartedActivity();
		assertEquals(IntroWeb.class.getName(), pinCheck.getComponent().getClassName());
		assertEquals("com.example.shop", pinCheck.getStringExtra("domain"));
		assertEquals("com.example.shop", ImeState.domain);
	}

	@Test
	public void aWrongPinFillsNothing() {
		Application app = RuntimeEnvironment.getApplication();
		AppState.sessionToken = null;
		EditText field = new EditText(app);
		startKeyboardIn("com.example.shop", field);
		Intent pinCheck = shadowOf(app).getNextStartedActivity();
		ActivityController<IntroWeb> screen = Robolectric.buildActivity(IntroWeb.class, pinCheck).setup();

		// the server's answer to a wrong PIN: 103/5304 with the tries left
		CertTranHandler.getInstance().postMessageWithExtra(103, 5304, 4);
		ShadowLooper.idleMainLooper();

		assertFalse(screen.get().isFinishing());
		assertFalse(ImeState.certInProgress);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("", field.getText().toString());
		screen.pause().stop().destroy();
	}
}
