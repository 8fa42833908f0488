package com.TelsaTo.observer;

import com.TelsaTo.utility.AppState;

/**
 * Fixed values of the partner lists. The logos are served by the app's own web server, whose
 * address is a setting (AppState.webUrl).
 */
public class ConstantValue {

    // A partner's logo is this base followed by the partner's title.
    public static String logoBaseUrl = AppState.webUrl + "/logo/";
}
