/*
 * An EditText that passes each key event to a listener before the input method handles it, such as
 * back pressed while the soft keyboard is open.
 */
package com.TelsaTo.Browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomEditText extends EditText
{

    public interface KeyImeChangeListener
    {
        void onKey(int keyCode, KeyEvent event);
    }

    private KeyImeChangeListener keyImeListener;

    public CustomEditText(Context context, AttributeSet attr)
    {
        super(context, attr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        if (keyImeListener != null)
            keyImeListener.onKey(keyCode, event);

        // Returning false leaves the event unconsumed, so normal input method and view handling
        // still follow.
        return false;
    }

    public void setKeyImeChangeListener(KeyImeChangeListener listener)
    {
        keyImeListener = listener;
    }

}
