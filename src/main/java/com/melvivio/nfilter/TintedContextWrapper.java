/*
 * A ContextWrapper that can wrap two things: the application context, in another
 * TintedContextWrapper, and system services, through ViewWrapper on Lollipop (API 21) and later.
 * Two flags fixed at construction control these.
 */
package com.melvivio.nfilter;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import com.melvivio.nfilter.util.ViewWrapper;

public class TintedContextWrapper extends ContextWrapper {

    private final boolean wrapApplication;
    private final boolean tintServices;

    public TintedContextWrapper(Context context, boolean wrapApplication) {
        this(context, wrapApplication, false);
    }

    public TintedContextWrapper(Context context, boolean wrapApplication, boolean tintServices) {
        super(context);
        this.wrapApplication = wrapApplication;
        this.tintServices = tintServices;
    }

    @Override
    public Context getApplicationContext() {
        Context applicationContext = super.getApplicationContext();
        if (wrapApplication) {
            // The application wrapper is built with tintServices false, so services fetched
            // through it pass false to ViewWrapper even if this wrapper's flag is true.
            return new TintedContextWrapper(applicationContext, true);
        } else {
            return applicationContext;
        }
    }

    @Override
    public Object getSystemService(String name) {
        // Below API 21 the service is returned as is, whatever the tintServices flag says.
        if (Build.VERSION.SDK_INT >= 21) { // LOLLIPOP
            return ViewWrapper.wrapSystemServiceInternal(super.getSystemService(name), name, tintServices);
        }
        return super.getSystemService(name);
    }
}
