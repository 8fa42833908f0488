package com.TelsaTo.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.TelsaTo.BaseActivity;
import com.TelsaTo.utility.AppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/** A change of the system language reaches the app through the manifest's receiver. */
@RunWith(RobolectricTestRunner.class)
public class LocaleChangeReceiverTest {

	private final List<Integer> exits = new ArrayList<Integer>();

	@After
	public void tearDown() {
		System.setSecurityManager(null);
	}

	@Test
	public void localeChangeClosesTheScreensAndEndsTheProcess() {
		BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
		assertEquals(screen, AppState.currentActivity);
		// the receiver ends the process: the exit is recorded and refused here
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit");
			}
		});

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(screen.isFinishing());
		assertEquals(1, exits.size());
		assertEquals(0, (int) exits.get(0));
	}
}
