/*
 * Sets up process-wide state when the app starts: AppState.activityList is created, or emptied if
 * it already exists, so activity tracking begins from an empty list. broadcastListener is a
 * RemoteCallback stub whose notifyEvent ignores every event.
 */
package com.TelsaTo;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;

import com.TelsaTo.broadcast.RemoteCallback;
import com.TelsaTo.utility.AppState;

import java.util.LinkedList;

public class LoginApplication extends Application {

	RemoteCallback broadcastListener = new RemoteCallback.Stub() {
		@Override
		public void notifyEvent(long eventType) {
		}
	};

	@Override
	public void onCreate() {
	
		super.onCreate();
		
		if( AppState.activityList == null )
		{
			AppState.activityList = new LinkedList<Activity>();
		}else{
			AppState.activityList.clear();
		}
		
		
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
