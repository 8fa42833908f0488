/*
 * An empty activity that adds nothing beyond the platform's default creation.
 */
package com.TelsaTo.broadcast;

import android.app.Activity;
import android.os.Bundle;

public class ADBAlertDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
