/*
 * Holds one lazily created instance that forwards to Helpshift's static API. initialize installs
 * the SDK with a config map whose only entry switches its logging. login passes id, auth token and
 * name as a map, and showFAQs opens the FAQ screen over the given activity.
 */
package jp.evvonix.plugins;

import android.app.Activity;
import android.app.Application;

import com.helpshift.Helpshift;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps the Helpshift SDK: install, user login/logout and the FAQ screen.
 */
public class HelpshiftController {
    private static HelpshiftController s_instance;

    public static HelpshiftController getInstance() {
        if (s_instance == null) {
            s_instance = new HelpshiftController();
        }
        return s_instance;
    }

    public void initialize(Application application, Activity activity, String platformId, String domain,
                           boolean debug) {
        Map<String, Object> config = new HashMap<>();
        config.put("enableLogging", debug);
        Helpshift.install(application, platformId, domain, config);
    }

    public boolean login(String userId, String authToken, String userName) {
        Map<String, String> userData = new HashMap<>();
        userData.put("userId", userId);
        userData.put("userAuthToken", authToken);
        userData.put("userName", userName);
        // The SDK's boolean answer is returned unchanged to the caller.
        return Helpshift.login(userData);
    }

    public void logout() {
        Helpshift.logout();
    }

    public void showFAQs(Activity activity) {
        Helpshift.showFAQs(activity, new HashMap<>());
    }
}
