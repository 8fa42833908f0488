package com.TelsaTo.observer;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Auto-fill through accessibility (turned on and off in ViewAccAndKeyboardSetting). When a
 * password field of another app gets the focus, the PIN check (IntroWeb) opens for that app's
 * domain (its package name, keyed as the keyboard keys it); after the check, IntroWeb hands the
 * decrypted login to fillCredentials, which types it into the app's ID and password fields.
 */
public class SimpleLoginAccessibilityService extends AccessibilityService {

	private final Handler handler = new Handler(Looper.getMainLooper());
	/** App whose login the PIN check was last opened for; cleared when another app comes in front. */
	private String requestedPackage = null;

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		ServiceState.accessibilityIntent = new Intent(this, SimpleLoginAccessibilityService.class);
		ServiceState.accessibilityService = this;
		ServiceState.serviceRunning = true;
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		CharSequence pkgName = event.getPackageName();
		if (pkgName == null || pkgName.toString().equals(getPackageName())) return;
		String pkg = pkgName.toString();
		if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
			if (!pkg.equals(requestedPackage)) requestedPackage = null;
			return;
		}
		AccessibilityNodeInfo source = event.getSource();
		if (event.getEventType() != AccessibilityEvent.TYPE_VIEW_FOCUSED || source == null
				|| !source.isPassword() || pkg.equals(requestedPackage) || ServiceState.pinScreenActive) {
			return;
		}
		requestedPackage = pkg;
		ServiceState.currentDomain = ActivityNavigator.extractDomain(pkg);
		ServiceState.loginRequested = true;
		Intent in = new Intent(this, IntroWeb.class);
		in.putExtra("autofill", true);
		in.putExtra("domain", ServiceState.currentDomain);
		in.putExtra("stateUrl", pkg);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(in);
	}

	/**
	 * After delayMs, types id into the editable field before the first password field of the
	 * window in front and pw into that password field. A window without a password field gets
	 * nothing.
	 */
	public void fillCredentials(final String id, final String pw, int delayMs) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				fill(getRootInActiveWindow(), id, pw);
			}
		}, delayMs);
	}

	static void fill(AccessibilityNodeInfo root, String id, String pw) {
		if (root == null) return;
		List<AccessibilityNodeInfo> fields = new ArrayList<AccessibilityNodeInfo>();
		collectEditable(root, fields);
		AccessibilityNodeInfo idField = null;
		for (AccessibilityNodeInfo field : fields) {
			if (field.isPassword()) {
				if (idField != null) setText(idField, id);
				setText(field, pw);
				return;
			}
			idField = field;
		}
	}

	private static void collectEditable(AccessibilityNodeInfo node, List<AccessibilityNodeInfo> out) {
		if (node.isEditable()) out.add(node);
		for (int i = 0; i < node.getChildCount(); i++) {
			AccessibilityNodeInfo child = node.getChild(i);
			if (child != null) collectEditable(child, out);
		}
	}

	private static void setText(AccessibilityNodeInfo field, String text) {
		Bundle args = new Bundle();
		args.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, text);
		field.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, args);
	}

	/** Switches back to the keyboard that was in use before the app's own (saved by Intro). */
	public void restoreInputMethod() {
		String previous = getSharedPreferences("defaultKeyboard", MODE_PRIVATE).getString("defaultKeyboard", null);
		if (previous != null && !previous.equals("") && Build.VERSION.SDK_INT >= 30) {
			getSoftKeyboardController().switchToInputMethod(previous);
		}
	}

	@Override
	public void onInterrupt() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (ServiceState.accessibilityService == this) {
			ServiceState.accessibilityService = null;
		}
		ServiceState.serviceRunning = false;
	}
}
