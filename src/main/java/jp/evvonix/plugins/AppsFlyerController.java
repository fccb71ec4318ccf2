package jp.evvonix.plugins;

import android.app.Activity;

import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;

/**
 * Wraps the AppsFlyer SDK. initialize keeps the activity that start and the events use as their
 * context.
 */
public class AppsFlyerController {
    private static AppsFlyerController s_instance;
    private Activity m_activity;

    /** Carries the SDK's answer to a start. */
    public interface OnRequestListener {
        void onSuccess();

        void onError(int code, String msg);
    }

    /**
     * Made on the first call; every later caller gets the same instance.
     */
    public static AppsFlyerController getInstance() {
        if (s_instance == null) {
            s_instance = new AppsFlyerController();
        }
        return s_instance;
    }

    /**
     * Must run before start or any event, because they all use the activity kept here.
     */
    public void initialize(Activity activity, boolean debug) {
        m_activity = activity;
        AppsFlyerLib.getInstance().setDebugLog(debug);
    }

    public void start(String key, OnRequestListener listener) {
        // init comes before start and uses the same key; the null means no conversion listener.
        AppsFlyerLib.getInstance().init(key, null, m_activity);
        // The SDK's two callbacks are passed on unchanged; listener must not be null.
        AppsFlyerLib.getInstance().start(m_activity, key, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                listener.onSuccess();
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }

    // The customer user ID is set before the start so that the start already carries it.
    public void startAndCustomerUserId(String key, String userId, OnRequestListener listener) {
        setCustomerUserId(userId);
        start(key, listener);
    }

    public void setCustomerUserId(String userId) {
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
    }

    public void sendLogEventLogin() {
        sendLogEventCustomEvent(AFInAppEventType.LOGIN);
    }

    public void sendLogEventTutorial() {
        sendLogEventCustomEvent(AFInAppEventType.TUTORIAL_COMPLETION);
    }

    public void sendLogEventCustomEvent(String name) {
        // An empty value map, so only the event name is logged.
        AppsFlyerLib.getInstance().logEvent(m_activity, name, new HashMap<>());
    }
}
