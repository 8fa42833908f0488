package com.melvivio.nfilter;

import java.util.Locale;

/** Kinds of resource that the keypad looks its layouts, views and images up by name. */
public enum ResourceType {
    DRAWABLE, ID, LAYOUT;

    /** The type name that {@link android.content.res.Resources#getIdentifier} takes. */
    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT);
    }
}
