package com.melvivio.nfilter;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.melvivio.nfilter.command.view.CommandData;

import java.util.HashMap;

/**
 * Base of the keypads that are built into a layout of their own (the text keypad and the number keypads):
 * the options that the keypad's state gives them and the helpers that they share.
 */
public abstract class KeypadController extends AnimationPresenter {
	protected View contentView = null;          // layout the keypad's views are looked up in; null: the activity's
	protected View rootView = null;
	protected boolean changeLocale = false;     // vibrate on a key press
	protected long delay = 0L;                  // length of that vibration
	protected boolean showThirdButton;
	protected boolean showCancel;
	protected boolean attachedToActivity;       // the keypad lies in the activity's own layout
	protected HashMap<Integer, String> labelMap;
	protected String keyBackgroundName;

	public KeypadController(Context context, FilterState state) {
		this(context, "", state);
	}

	public KeypadController(Context context, String packageName, FilterState state) {
		super(context, state);
		if (packageName != null && !packageName.equals("")) {
			this.packageName = packageName;
		}
		showThirdButton = state.isLocked();
		showCancel = state.isTrusted();
		attachedToActivity = state.isResizable();
		rootView = state.getRootView();
		labelMap = state.getLabels();
		keyBackgroundName = state.getDescription();
		VibrationManager.getInstance().init(context);
	}

	/** Tells the listeners that the keypad could not be shown. */
	protected void notifyError(int code) {
		for (int i = 0; listeners != null && i < listeners.size(); i++) {
			CommandData data = new CommandData();
			data.setCode(code);
			listeners.elementAt(i).onResult(data);
		}
	}

	protected boolean isTalkbackEnabled() {
		AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
	}

	protected void vibrate(long millis) {
		VibrationManager.getInstance().vibrate(millis);
	}

	protected void vibrateOneShot(long millis, int amplitude) {
		VibrationManager.getInstance().vibrateOneShot(millis, amplitude);
	}
}
