package com.melvivio.nfilter;

import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.melvivio.nfilter.util.DebugLogger;

/**
 * Wraps another WindowManager and passes its calls through, adding FLAG_SECURE to the layout
 * params on addView and updateViewLayout. The platform then keeps those windows out of screenshots
 * and non-secure displays. Removal, display and keyboard-shortcut calls go to the delegate
 * unchanged. applySecureFlag edits the caller's params object in place, and only when it is a
 * WindowManager.LayoutParams. Any other LayoutParams passes through untouched.
 */
public class SecureWindowManager implements WindowManager {
    private final WindowManager delegate;

    public SecureWindowManager(WindowManager delegate) {
        this.delegate = delegate;
    }

    @Override
    public void addView(View view, android.view.ViewGroup.LayoutParams params) {
        delegate.addView(view, applySecureFlag(params));
    }

    @Override
    public void updateViewLayout(View view, android.view.ViewGroup.LayoutParams params) {
        delegate.updateViewLayout(view, applySecureFlag(params));
    }

    @Override
    public void removeView(View view) {
        delegate.removeView(view);
    }

    @Override
    public Display getDefaultDisplay() {
        return delegate.getDefaultDisplay();
    }

    @Override
    public void removeViewImmediate(View view) {
        delegate.removeViewImmediate(view);
    }

    @Override
    public void requestAppKeyboardShortcuts(WindowManager.KeyboardShortcutsReceiver receiver, int deviceId) {
        delegate.requestAppKeyboardShortcuts(receiver, deviceId);
    }

    public android.graphics.Region getCurrentImeTouchRegion() {
        return delegate.getCurrentImeTouchRegion();
    }

    /**
     * Logs the flags before and after the change, so the second log shows what the window
     * receives. For example, flags 0x100 become 0x2100.
     */
    private ViewGroup.LayoutParams applySecureFlag(ViewGroup.LayoutParams params) {
        if (params instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams wlp = (WindowManager.LayoutParams) params;
            DebugLogger.log(InputLayoutManager.decodeString(""), KeyboardHelper.xorString(""));
            DebugLogger.log(InputLayoutManager.decodeString(""), KeyboardHelper.xorString("") + wlp.flags);
            // FLAG_SECURE
            wlp.flags |= 8192;
            DebugLogger.log(InputLayoutManager.decodeString(""), KeyboardHelper.xorString("") + wlp.flags);
        }
        return params;
    }
}
