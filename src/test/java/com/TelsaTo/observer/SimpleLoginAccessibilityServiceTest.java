package com.TelsaTo.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Auto-fill through the accessibility service: the PIN check it opens and the login it types. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpleLoginAccessibilityServiceTest {

	private static AccessibilityNodeInfo field(boolean password) {
		AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
		node.setEditable(true);
		node.setPassword(password);
		return node;
	}

	private static CharSequence typed(AccessibilityNodeInfo node) {
		if (shadowOf(node).getPerformedActionsWithArgs().isEmpty()) return null;
		assertEquals(AccessibilityNodeInfo.ACTION_SET_TEXT, (int) shadowOf(node).getPerformedActionsWithArgs().get(0).first);
		return shadowOf(node).getPerformedActionsWithArgs().get(0).second
				.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE);
	}

	private static AccessibilityEvent focus(String packageName, AccessibilityNodeInfo source) {
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED);
		event.setPackageName(packageName);
		shadowOf(event).setSourceNode(source);
		return event;
	}

	@Test
	public void passwordFieldOfAnAppOpensThePinCheckForItOnce() {
		SimpleLoginAccessibilityService service = Robolectric.setupService(SimpleLoginAccessibilityService.class);
		ServiceState.pinScreenActive = false;

		service.onAccessibilityEvent(focus("com.example.shop", field(false)));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		service.onAccessibilityEvent(focus("com.example.shop", field(true)));
		Intent pinCheck = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(IntroWeb.class.getName(), pinCheck.getComponent().getClassName());
		assertTrue(pinCheck.getBooleanExtra("autofill", false));
		assertEquals("com.example.shop", pinCheck.getStringExtra("domain"));

		// the same app's field again (e.g. back from the PIN check) does not reopen it
		service.onAccessibilityEvent(focus("com.example.shop", field(true)));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void theCheckedLoginIsTypedIntoTheIdAndPasswordFields() {
		SimpleLoginAccessibilityService service = Robolectric.setupService(SimpleLoginAccessibilityService.class);
		service.onServiceConnected(); // as the system does once it has bound the service
		// IntroWeb hands the checked login to the service it finds here
		assertEquals(service, ServiceState.accessibilityService);
		AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
		AccessibilityNodeInfo search = field(false), id = field(false), pw = field(true);
		shadowOf(root).addChild(search);
		shadowOf(root).addChild(id);
		shadowOf(root).addChild(pw);
		shadowOf(service).setRootInActiveWindow(root);

		service.fillCredentials("user1", "s3cret!", 1000);
		ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
		assertNull(typed(pw));
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);

		assertNull(typed(search));
		assertEquals("user1", typed(id).toString());
		assertEquals("s3cret!", typed(pw).toString());
	}

	@Test
	public void aWindowWithoutPasswordFieldGetsNothing() {
		SimpleLoginAccessibilityService service = Robolectric.setupService(SimpleLoginAccessibilityService.class);
		AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
		AccessibilityNodeInfo text = field(false);
		shadowOf(root).addChild(text);
		shadowOf(service).setRootInActiveWindow(root);

		service.fillCredentials("user1", "s3cret!", 0);
		ShadowLooper.idleMainLooper();

		assertNull(typed(text));
	}
}
