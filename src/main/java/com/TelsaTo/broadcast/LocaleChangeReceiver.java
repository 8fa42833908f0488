/*
 * On any received broadcast, closes the app's activities through the current BaseActivity, if one
 * is recorded, and then terminates the whole process.
 */
package com.TelsaTo.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.TelsaTo.BaseActivity;
import com.TelsaTo.utility.AppState;

public class LocaleChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
		
		try{
			if (AppState.currentActivity != null) {
				((BaseActivity) AppState.currentActivity).finishActivities(0);
			}
			
			System.exit(0);
		}catch(Exception e){
			
		}
    	
    }
}
