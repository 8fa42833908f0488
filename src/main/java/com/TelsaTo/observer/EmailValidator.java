package com.TelsaTo.observer;

import android.content.Context;
import android.content.Intent;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.MessageCustomPopup;
import com.TelsaTo.utility.ProgressLoadingView;

/**
 * Checks the e-mail addresses the user types, and holds the state that the screens, the keyboard
 * and the connection code share under this name: the screen in front (context, isVisible; set by
 * BaseActivity), the keyboard service and its popups, the settings flow and the logo image base.
 */
public class EmailValidator {

	public static boolean isValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	public static boolean isValidEmail(String email) {
		return isValid(email);
	}

	// ---- the screen in front and the application ----
	public static Context context;
	public static Context appContext;
	public static Context activeContext;
	public static Context primary;
	public static Context secondary;
	public static boolean isVisible = false;
	public static boolean visible = false;

	// ---- the keyboard-side connection (used instead of AppState's while isActive) ----
	public static boolean isActive = false;
	public static boolean active = false;
	public static boolean observing = false;
	public static boolean isBusy = false;
	public static boolean isLocked = false;
	public static CertTranHandler certTranHandler;
	public static CertTranHandler currentHandler;
	public static CertTranHandler handler;

	// ---- popups and the loading overlay ----
	public static MessageCustomPopup messagePopup;
	public static MessageCustomPopup popup;
	public static ProgressLoadingView progressView;
	public static View loadingView;
	public static WindowManager windowManager;

	// ---- keyboard and accessibility service ----
	public static InputMethodManager inputMethodManager;
	public static Intent serviceIntent;
	public static Intent alwaysOnTopIntent;
	public static boolean serviceActive = false;
	public static boolean serviceStarted = false;
	public static boolean serviceRunning = false;
	public static boolean restartRequested = false;
	public static boolean keyboardShown = false;
	public static int keyboardState = 0;
	public static boolean hiddenByPush = false;
	public static boolean pushInterrupted = false;
	public static boolean loginRequired = false;
	public static boolean issuing = false;
	public static boolean processing = false;
	public static boolean trackingInput = false;
	public static boolean pauseGuard = false;
	public static int currentMode = 0;
	public static int hideableMode = 1;
	public static String keypadId = "com.TelsaTo/.observer.InputIME";
	public static String[] supportedKeyboards = {
			"com.google.android.inputmethod.latin/com.android.inputmethod.latin.LatinIME",
			"com.android.inputmethod.latin/.LatinIME",
			"com.samsung.android.honeyboard/.service.HoneyBoardService",
			"com.sec.android.inputmethod/.SamsungKeypad"};
	public static String[] excludedKeyboards = new String[0];
	public static String lastFilledText = "";
	public static String activeSource;
	public static String pendingSource;

	// ---- keyboard and accessibility settings flow ----
	public static boolean keyboardSettingOpened = false;
	public static boolean accessibilitySettingOpened = false;
	public static boolean settingsInProgress = false;
	public static int settingsState = 0;

	// ---- names and addresses ----
	public static String normalizedName;
	public static String normalizedFlag;
	public static String targetUrl;
	public static String targetName;
	/** Base of the partner logo images; a logo is this plus the partner's key name. */
	public static String IMAGE_BASE_URL = AppState.webUrl + "/logo/";
	/** Base of the site hint images; a hint is this plus the site's id. */
	public static String imageBaseUrl = AppState.webUrl + "/hint/";
}
