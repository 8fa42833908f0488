package com.TelsaTo.observer;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/**
 * One key layout of the keyboard (lower case, upper case or symbols, portrait or landscape), read
 * from its res/xml file. Each key's code is what InputIME.onKey receives.
 */
public class KeyboardLayout extends Keyboard {

	public KeyboardLayout(Context context, int xmlLayoutResId) {
		super(context, xmlLayoutResId);
	}
}
