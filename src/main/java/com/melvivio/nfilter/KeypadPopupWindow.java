/*
 * A PopupWindow subclass that only passes its constructor arguments through to PopupWindow, adding
 * no behaviour of its own.
 */
package com.melvivio.nfilter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

public class KeypadPopupWindow extends PopupWindow {

    public KeypadPopupWindow() {
    }

    /**
     * Passes false as PopupWindow's focusable flag, so this popup does not take input focus.
     */
    public KeypadPopupWindow(View contentView, int width, int height) {
        super(contentView,width,height, false);
    }

    public KeypadPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeypadPopupWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
