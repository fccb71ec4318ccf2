// Plain stand-in for Firebase Cloud Messaging's token call: see the class comment below.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Plain stand-in for Firebase Cloud Messaging's token call (firebase-messaging): the served client
 * hands token registration to Google Play services on the device and needs a Firebase project's
 * settings, neither of which is here. getToken() makes a random token once per install, keeps it
 * in the app's SharedPreferences and hands back the same one from then on. It reads the app's
 * Context from the default FirebaseApp, so FirebaseApp.initializeApp(Context) must have run.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging s_instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return s_instance;
    }

    public Task<String> getToken() {
        // Without initializeApp this throws NullPointerException, while Firebase throws
        // IllegalStateException from getInstance.
        Context context = FirebaseApp.getInstance().getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }
}
