package com.TelsaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.TelsaTo.utility.AppUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the screen tests share: waiting on the main looper, taps, the next screen, and the texts views show. */
public class TestScreens {

	/** Runs the main looper until the condition holds, for up to ten seconds. */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Runs the main looper until the view shows this text. */
	public static void awaitText(Activity screen, int id, String text) throws Exception {
		await("\"" + text + "\"", () -> text.equals(((TextView) screen.findViewById(id)).getText().toString()));
	}

	/** Lets taps through the screens' double-tap guard, which remembers the last tap across tests. */
	public static void clearTapGuard() throws Exception {
		for (String name : new String[] { "lastTapTime", "lastTapTimeAlt" }) {
			Field field = AppUtils.class.getDeclaredField(name);
			field.setAccessible(true);
			field.setLong(null, -10000L);
		}
	}

	/** A tap, a second after the last one (the screens drop taps closer than that). */
	public static void tap(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen that this one started, checked and created from its intent. */
	public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) throws Exception {
		Intent[] started = new Intent[1];
		await(screen.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(screen, started[0]).setup();
	}

	/** Every text the latest dialog shows, one a line. */
	public static String dialogText() {
		StringBuilder all = new StringBuilder();
		collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), all);
		return all.toString();
	}

	private static void collect(View view, StringBuilder all) {
		if (view instanceof TextView)
			all.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), all);
	}

	/** The shown views under view whose text is this. */
	public static List<TextView> withText(View view, String text) {
		List<TextView> found = new ArrayList<TextView>();
		if (view.getVisibility() != View.VISIBLE)
			return found;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			found.add((TextView) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(withText(((ViewGroup) view).getChildAt(i), text));
		return found;
	}

	/** Whether a view under view has a text that contains this. */
	public static boolean containsText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (containsText(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}
}
