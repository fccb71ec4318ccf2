// Plain stand-in for the Upsight Android SDK (com.upsight.android), which is not served here: only
// the members the project calls. It keeps what is recorded and put in memory so that it can be
// read back, and sends nothing anywhere.
package com.upsight.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.upsight.android.analytics.session.UpsightSessionCallbacks;
import com.upsight.android.analytics.session.UpsightSessionInfo;

public class Upsight {
    /** The application meta-data that names the app's session callbacks class. */
    private static final String SESSION_CALLBACKS = "com.upsight.session_callbacks";

    /** Makes the context and starts a session on it: the app's session callbacks hear onStart. */
    public static UpsightContext createContext(Context context) {
        UpsightContext upsight = new UpsightContext(context);
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            String name = meta == null ? null : meta.getString(SESSION_CALLBACKS);
            if (name != null) {
                UpsightSessionCallbacks callbacks = (UpsightSessionCallbacks) Class.forName(name, true,
                        context.getClassLoader()).getDeclaredConstructor().newInstance();
                callbacks.onStart(upsight, new UpsightSessionInfo());
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException("Upsight session callbacks: " + e, e);
        }
        return upsight;
    }
}
