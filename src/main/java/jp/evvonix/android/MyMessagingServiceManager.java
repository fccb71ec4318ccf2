package jp.evvonix.android;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Asks Firebase Cloud Messaging for this install's push token. The helper is called on the main
 * thread once the token is there, and not at all when the request fails.
 */
public class MyMessagingServiceManager {
    /**
     * Created lazily on first use, and kept for the life of the process.
     */
    private static MyMessagingServiceManager s_instance = null;

    public static MyMessagingServiceManager getInstance() {
        if (s_instance == null) {
            s_instance = new MyMessagingServiceManager();
        }
        return s_instance;
    }

    public void GetTokenId(Context context, final OnSuccessListenerHelper helper) {
        // 既定の FirebaseApp を初期化（トークン取得の前に必要）
        FirebaseApp.initializeApp(context);
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                // Runs on the main thread, after GetTokenId has returned.
                helper.onSuccess(token);
            }
        });
    }
}
