package com.TelsaTo.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The ID and password fields of the account screens. The screens watch what is typed or pasted
 * into it through their own listeners (strength bar, masking, the secure keypad).
 */
public class MonitoringEditText extends EditText {

    public MonitoringEditText(Context context) {
        super(context);
    }

    public MonitoringEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonitoringEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
