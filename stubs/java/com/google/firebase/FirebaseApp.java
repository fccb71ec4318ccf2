// Plain stand-in for Firebase's FirebaseApp: see the class comment below.
package com.google.firebase;

import android.content.Context;

/**
 * Plain stand-in for Firebase's FirebaseApp (firebase-common), which comes with the Firebase Cloud
 * Messaging client that can't be used here (see messaging/FirebaseMessaging.java). Only the default
 * app's initialisation from a Context: it keeps the application context that the FirebaseMessaging
 * stand-in stores its token with. A process has one application context, so binding it again on
 * each call is the same as keeping the first.
 */
public class FirebaseApp {
    private static FirebaseApp s_default = null;
    private final Context m_context;

    private FirebaseApp(Context context) {
        m_context = context;
    }

    public static FirebaseApp initializeApp(Context context) {
        s_default = new FirebaseApp(context.getApplicationContext());
        return s_default;
    }

    /**
     * This stub gives null before initializeApp; Firebase throws IllegalStateException instead.
     */
    public static FirebaseApp getInstance() {
        return s_default;
    }

    public Context getApplicationContext() {
        return m_context;
    }
}
