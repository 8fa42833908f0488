/*
 * Gallery that turns each fling into a one-item step by simulating a d-pad key press, so a swipe
 * never scrolls past the next item.
 */
package com.TelsaTo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class SlideOnePageGallery extends Gallery {
	
	public SlideOnePageGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SlideOnePageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean isSwipeRight(MotionEvent e1, MotionEvent e2) {
		  return (e2.getX() > e1.getX());
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A rightward swipe (end x greater than start x) maps to DPAD_LEFT, stepping to the
		// previous item.
		onKeyDown(isSwipeRight(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		// super.onFling is never called, so Gallery's momentum scrolling does not run.
		return true;
	}

}
