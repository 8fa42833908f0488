package com.TelsaTo.observer;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.TelsaTo.BaseActivity;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

import java.util.List;
import java.util.Locale;

/**
 * Opens pages in the app's login browser, tells which app is in front and whether the app's
 * keyboard, accessibility service and time lock are on, and turns URLs into the domain keys and
 * site names the screens store and show. Several methods stand under more than one name: the
 * names the screens call.
 */
public class ActivityNavigator {

	/** Set when the login input comes from a web page rather than an app. */
	public static boolean webMode = false;

	private static final String LOGIN_BROWSER = "com.TelsaTo.Browser.LoginWebView";

	// ---- opening the login browser ----
	public static void openUrl(Context context, String url, String activityName, boolean spClick) {
		Intent intent = new Intent();
		intent.setClassName(context, LOGIN_BROWSER);
		intent.putExtra("url", url);
		intent.putExtra("activity_name", activityName);
		intent.putExtra("sp_click", spClick);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void openUrl(Context context, String url, String activityName) {
		openUrl(context, url, activityName, false);
	}

	public static void navigate(Context context, String url, String activityName) { openUrl(context, url, activityName); }
	public static void navigateTo(Context context, String url, String activityName) { openUrl(context, url, activityName); }
	public static void openView(Context context, String url, String activityName) { openUrl(context, url, activityName); }

	/** The main screen registers itself; the keyboard and push code close the screens through it. */
	public static void register(Activity activity) {
		if (activity instanceof BaseActivity) {
			AppState.mainActivity = (BaseActivity) activity;
		}
	}

	// ---- the device's state ----
	/** Package of the app in front, or "" when it cannot be told. */
	public static String getTopPackage(Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
				return tasks.get(0).topActivity.getPackageName();
			}
		} catch (Exception e) {
		}
		return AppState.foregroundCount > 0 ? context.getPackageName() : "";
	}

	public static String getTopPackageName(Context context) { return getTopPackage(context); }

	/** Whether the app's keyboard is among the enabled input methods. */
	public static boolean isKeyboardEnabled(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) return false;
		for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
			if (info.getPackageName().equals(context.getPackageName())) return true;
		}
		return false;
	}

	/** Whether one of the app's accessibility services is enabled. */
	public static boolean isAccessibilityEnabled(Context context) {
		String services = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		return services != null && services.contains(context.getPackageName() + "/");
	}

	/** The user came back from the accessibility setting: the settings flow is over. */
	public static void onAccessibilityChanged(Context context) {
		EmailValidator.accessibilitySettingOpened = false;
		EmailValidator.settingsInProgress = false;
	}

	/** A lock time has been chosen or given its default. */
	public static boolean isTimeLockAvailable(Context context) {
		return context.getSharedPreferences("logout_time", Context.MODE_PRIVATE).getString("logout_time", null) != null;
	}

	/** The lock time is not "no lock" (999999999). */
	public static boolean isTimeLockEnabled(Context context) {
		return !"999999999".equals(AppUtils.getLogoutTime(context));
	}

	// ---- URLs, domains and names ----
	/** Host of a URL, lower case, without scheme, user, port, path and a leading "www.". */
	public static String extractDomain(String url) {
		if (url == null) return "";
		String s = url.trim().toLowerCase(Locale.US);
		int i = s.indexOf("://");
		if (i >= 0) s = s.substring(i + 3);
		for (char c : new char[]{'/', '?', '#'}) {
			i = s.indexOf(c);
			if (i >= 0) s = s.substring(0, i);
		}
		i = s.lastIndexOf('@');
		if (i >= 0) s = s.substring(i + 1);
		i = s.indexOf(':');
		if (i >= 0) s = s.substring(0, i);
		return s.startsWith("www.") ? s.substring(4) : s;
	}

	public static String getDomain(String url) { return extractDomain(url); }
	public static String normalize(String url) { return extractDomain(url); }
	public static String normalizeDomain(String url) { return extractDomain(url); }
	/** The key a site's accounts are stored under: its domain. */
	public static String hashDomain(String url) { return extractDomain(url); }
	public static String getPartnerHash(String url) { return extractDomain(url); }

	/** The site's own label: "naver" for m.naver.com, "amazon" for www.amazon.co.uk. */
	public static String getSiteName(String url) {
		String[] labels = extractDomain(url).split("\\.");
		int n = labels.length;
		if (n < 2) return labels[0];
		boolean secondLevel = n >= 3 && labels[n - 1].length() == 2 && labels[n - 2].length() <= 3;
		return labels[secondLevel ? n - 3 : n - 2];
	}

	public static String resolveSiteName(String url) { return getSiteName(url); }
	public static String getKeyName(String url) { return getSiteName(url); }
	public static String resolveName(String url) { return getSiteName(url); }
	public static String getAppName(String domain) { return getSiteName(domain); }
	public static String getDisplayName(String domain) { return getSiteName(domain); }

	/** Title for a page with none: its domain. */
	public static String getTitleFromUrl(String url) { return extractDomain(url); }
	public static String titleFromUrl(String url) { return extractDomain(url); }

	/** Name a new PC session gets when the user gave none. */
	public static String defaultAliasFor(String sessionId) {
		if (sessionId == null || sessionId.length() == 0) return "PC";
		return "PC-" + sessionId.substring(Math.max(0, sessionId.length() - 4));
	}
}
