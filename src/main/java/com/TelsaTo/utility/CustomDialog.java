package com.TelsaTo.utility;

import android.content.Context;

/**
 * The alert popup under the name the multi-account list uses; it is kept in the screen's
 * AlertPopup field.
 */
public class CustomDialog extends AlertPopup {

	public CustomDialog(Context context) {
		super(context);
	}
}
