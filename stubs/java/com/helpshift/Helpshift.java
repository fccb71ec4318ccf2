// Plain stand-in for Helpshift's SDK X entry class (com.helpshift.Helpshift: install, login,
// logout, showFAQs), which is not served here. It keeps what it is given in memory so that it can
// be read back, and sends nothing anywhere.
package com.helpshift;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Helpshift {
    public static Application application;
    public static String platformId;
    public static String domain;
    public static Map<String, Object> installConfig;
    /** The logged-in user's data, or null when no user is logged in. */
    public static Map<String, String> loggedInUser;
    /** The config of each FAQ screen shown, in order. */
    public static final List<Map<String, Object>> faqShows = new ArrayList<>();

    public static void install(Application app, String id, String dom, Map<String, Object> config) {
        application = app;
        platformId = id;
        domain = dom;
        installConfig = config;
    }

    /** A login is taken only once the SDK is installed. */
    public static boolean login(Map<String, String> userData) {
        if (application == null) {
            return false;
        }
        loggedInUser = userData;
        return true;
    }

    public static void logout() {
        loggedInUser = null;
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        faqShows.add(config);
    }
}
