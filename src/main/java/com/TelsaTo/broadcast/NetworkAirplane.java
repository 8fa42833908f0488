/*
 * A broadcast receiver whose onReceive ignores every intent it is given.
 */
package com.TelsaTo.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkAirplane extends BroadcastReceiver {

	@Override
	  public void onReceive(Context context, Intent intent) {
	  }

}
