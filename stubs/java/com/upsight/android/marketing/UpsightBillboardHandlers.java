// Plain stand-in for the Upsight Android SDK (com.upsight.android), which is not served here: only
// the members the project calls. It keeps what is recorded and put in memory so that it can be
// read back, and sends nothing anywhere.
package com.upsight.android.marketing;

import android.app.Activity;

public class UpsightBillboardHandlers {
    public static UpsightBillboard.Handler forDefault(Activity activity) {
        return new UpsightBillboard.Handler(activity);
    }
}
