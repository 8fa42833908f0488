package com.TelsaTo.Browser;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric has no WebView provider behind WebIconDatabase; the test gives the page icons a store that keeps none. */
@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {
    @Implementation
    protected static WebIconDatabase getInstance() {
        return new WebIconDatabase() {
            public void open(String path) {}
            public void close() {}
            public void removeAllIcons() {}
            public void requestIconForPageUrl(String url, IconListener listener) {}
            public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {}
            public void retainIconForPageUrl(String url) {}
            public void releaseIconForPageUrl(String url) {}
        };
    }
}
