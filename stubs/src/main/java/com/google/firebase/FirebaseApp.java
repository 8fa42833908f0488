/*
 * Stand-in for Firebase's com.google.firebase.FirebaseApp (firebase-common), which Intro starts
 * (the first commit calls it under its shrunk name b.c.c.b_2.f). There is no Firebase project
 * here; the app object only holds the application context.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }
}
