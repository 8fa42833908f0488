/*
 * Detects the soft keyboard by watching its own size. On each size change it subtracts its new
 * height from the screen height minus the status bar, and treats a gap of more than 100 px as the
 * keyboard being shown. The keyboardVisible flag makes each listener fire only on a change between
 * hidden and shown. The view must be placed in an Activity, because its context is cast to one.
 */
package com.TelsaTo.Browser;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.Window;

public class SoftKeyboardDectectorView extends View {

    public interface OnHiddenKeyboardListener {

        public void onKeyboardHidden();

    }

    public interface OnShownKeyboardListener {
        public void onKeyboardShown();
    }

    private OnShownKeyboardListener shownListener;
    private OnHiddenKeyboardListener hiddenListener;

    /**
     * Records the last state that was reported, so that repeated size changes in the same state
     * send no further callbacks.
     */
    private boolean				keyboardVisible;

    public SoftKeyboardDectectorView(Context context,  AttributeSet attrs) {
        super(context, attrs);
    }

    public void notifyKeyboardHidden() {
        if (hiddenListener != null) {
            hiddenListener.onKeyboardHidden();
        }
    }

    public void notifyKeyboardShown() {
        if (shownListener != null) {
            shownListener.onKeyboardShown();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        final Activity act = (Activity) getContext();

        Rect rectgle= new Rect();
        Window window= act.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
        // The top of the visible frame is used as the status bar height.
        int statusBarHeight= rectgle.top;
        
        final Display display = act.getWindowManager().getDefaultDisplay();
        int screenHeight = (display.getHeight() - statusBarHeight);
        
        
        
        // Example: display height 1920 and status bar 72 give 1848; a view height of 1100 leaves
        // 748, which counts as shown, and a view height of 1848 leaves 0, which counts as hidden.
        // A gap of exactly 100 changes nothing.
        final int proposedheight = (screenHeight - h);
        
        if (proposedheight > 100 && !keyboardVisible ) {
        	keyboardVisible = true;
            notifyKeyboardShown();
        } else if( proposedheight < 100 && keyboardVisible ) {
        	keyboardVisible = false;
            notifyKeyboardHidden();
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Only one listener of each kind is kept, and setting a new one replaces the old one.
     */
    public void setOnHiddenKeyboard(OnHiddenKeyboardListener l) {
        hiddenListener = l;
    }

    public void setOnShownKeyboard(OnShownKeyboardListener l) {
        shownListener = l;
    }

}
