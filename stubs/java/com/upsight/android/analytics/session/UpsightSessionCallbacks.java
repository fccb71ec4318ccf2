// Plain stand-in for the Upsight Android SDK (com.upsight.android), which is not served here: only
// the members the project calls. It keeps what is recorded and put in memory so that it can be
// read back, and sends nothing anywhere.
package com.upsight.android.analytics.session;

import com.upsight.android.UpsightContext;
import com.upsight.android.analytics.provider.UpsightSessionContext;

public interface UpsightSessionCallbacks {
    void onStarted(UpsightContext upsight);

    void onStart(UpsightSessionContext upsight, UpsightSessionInfo previousSessionInfo);

    void onResume(UpsightSessionContext upsight, UpsightSessionInfo previousSessionInfo);

    void onResumed(UpsightContext upsight);
}
