// Plain stand-in for the Upsight Android SDK (com.upsight.android), which is not served here: only
// the members the project calls. It keeps what is recorded and put in memory so that it can be
// read back, and sends nothing anywhere.
package com.upsight.android.analytics.provider;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class UpsightSessionContext {
    private final Context context;
    /** The user attributes put through UpsightUserAttributes. */
    public final Map<String, Object> userAttributes = new HashMap<>();

    protected UpsightSessionContext(Context context) {
        this.context = context;
    }

    public Context getApplicationContext() {
        return context.getApplicationContext();
    }
}
