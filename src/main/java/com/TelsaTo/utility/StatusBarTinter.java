package com.TelsaTo.utility;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Status bar colour for systems without Window.setStatusBarColor (before API 21): the status bar
 * is made translucent and a view of its height, in the tint colour, is laid under it.
 */
public class StatusBarTinter {

    private final Activity activity;
    private View tintView;

    public StatusBarTinter(Activity activity) {
        this.activity = activity;
    }

    public void setTintEnabled(boolean enabled) {
        if (enabled && tintView == null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int height = 0;
            int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resId > 0) {
                height = activity.getResources().getDimensionPixelSize(resId);
            }
            tintView = new View(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            params.gravity = Gravity.TOP;
            ((ViewGroup) activity.getWindow().getDecorView()).addView(tintView, params);
        }
        if (tintView != null) {
            tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setTintColor(int color) {
        if (tintView != null) {
            tintView.setBackgroundColor(color);
        }
    }
}
