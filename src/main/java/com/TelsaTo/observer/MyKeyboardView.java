package com.TelsaTo.observer;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The view that draws a KeyboardLayout and hands the pressed keys to its listener (InputIME).
 */
public class MyKeyboardView extends KeyboardView {

	public MyKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
