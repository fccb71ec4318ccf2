// Plain stand-in for the Upsight Android SDK (com.upsight.android), which is not served here: only
// the members the project calls. It keeps what is recorded and put in memory so that it can be
// read back, and sends nothing anywhere.
package com.upsight.android;

import android.content.Context;

public class Upsight {
    public static UpsightContext createContext(Context context) {
        return new UpsightContext(context);
    }
}
