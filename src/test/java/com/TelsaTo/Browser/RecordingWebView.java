package com.TelsaTo.Browser;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.List;

/**
 * A WebView that keeps every URL and script it is given, in order (Robolectric's own shadow keeps
 * only the last), and takes the space its layout gives it, as a device's does, so the page can be
 * captured for the tab and bookmark thumbnails.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    static final List<String> loaded = new ArrayList<>();

    @RealObject
    WebView real;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loaded.add(url);
        super.loadUrl(url);
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) throws Throwable {
        MethodHandle viewSetFrame = MethodHandles.privateLookupIn(View.class, MethodHandles.lookup()).findSpecial(View.class,
                "setFrame", MethodType.methodType(boolean.class, int.class, int.class, int.class, int.class), View.class);
        return (boolean) viewSetFrame.invoke(real, left, top, right, bottom);
    }

    @Implementation
    protected void onMeasure(int widthSpec, int heightSpec) {
        ReflectionHelpers.callInstanceMethod(View.class, real, "setMeasuredDimension",
                ClassParameter.from(int.class, View.MeasureSpec.getSize(widthSpec)),
                ClassParameter.from(int.class, View.MeasureSpec.getSize(heightSpec)));
    }
}
