package com.TelsaTo.observer;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.TelsaTo.utility.AppState;

/**
 * What the keyboard (InputIME) asks about its surroundings: whether the login it fills belongs to
 * an app rather than a web page, and whether one of the app's services is running.
 */
public class ImeUtils {

	/** True while the field in front belongs to an app (not a web page): the domain is its package. */
	public static boolean appMode = false;

	private static Context context() {
		return ImeState.ime != null ? ImeState.ime : AppState.appContext;
	}

	/** Whether a service of this class is running in this app's process list. */
	public static boolean isServiceRunning(Class<?> service) {
		Context context = context();
		if (service == null || context == null) return false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (service.getName().equals(info.service.getClassName())) return true;
		}
		return false;
	}

	/** Stops the running service of this class. */
	public static void stopRunningService(Class<?> service) {
		Context context = context();
		if (service != null && context != null) {
			context.stopService(new Intent(context, service));
		}
	}
}
