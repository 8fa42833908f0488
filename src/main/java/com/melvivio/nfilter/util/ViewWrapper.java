/*
 * Intercepts system-service lookups by name and may return a replacement object. For the first
 * matched name, it scans the current thread's stack and wraps the WindowManager in
 * SecureWindowManager if any frame's class is KeypadPopupWindow or a subclass of it. For the
 * second name, and only when hookInflate is true, it returns the LayoutInflater cloned onto a
 * TintedContextWrapper. Any other case returns the service unchanged, and wrapSystemService always
 * passes false, so it never replaces the inflater.
 */
package com.melvivio.nfilter.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.melvivio.nfilter.KeypadPopupWindow;
import com.melvivio.nfilter.KeypadStrategy;
import com.melvivio.nfilter.TintedContextWrapper;
import com.melvivio.nfilter.SecureWindowManager;
import com.melvivio.nfilter.NetworkHelper;

public class ViewWrapper {

    public static Object wrapSystemService(Object service, String name) {
        return wrapSystemServiceInternal(service, name, false);
    }

    public static Object wrapSystemServiceInternal(Object service, String name, boolean hookInflate) {
        if (NetworkHelper.xorDecode("").equals(name)) {
            DebugLogger.log(KeypadStrategy.unscramble(""), NetworkHelper.xorDecode(""));
            // 호출 스택에 KeypadPopupWindow 계열 클래스가 있으면 WindowManager를 감싼다.
            boolean isWrap = false;
            StackTraceElement[] threadTrace = Thread.currentThread().getStackTrace();
            for(StackTraceElement element : threadTrace){
                try {
                    String className = element.getClassName();
                    // Frames whose class cannot be loaded by name are skipped instead of failing
                    // the lookup.
                    Class cls =  Class.forName(className);
                    if(KeypadPopupWindow.class.isAssignableFrom(cls)){
                        isWrap = true;
                    }
                } catch (ClassNotFoundException e) {
                }
            }

            if (isWrap) {
                service = new SecureWindowManager((WindowManager) service);
            }
        } else if (KeypadStrategy.unscramble("").equals(name)) {
            if (hookInflate) {
                DebugLogger.log(NetworkHelper.xorDecode(""), KeypadStrategy.unscramble(""));
                LayoutInflater inflater = (LayoutInflater) service;
                Context ctx = new TintedContextWrapper(inflater.getContext(), true, true);
                service = inflater.cloneInContext(ctx);
            }
        }
        return service;
    }
}
