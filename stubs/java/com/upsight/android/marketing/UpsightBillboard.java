// Plain stand-in for the Upsight Android SDK (com.upsight.android), which is not served here: only
// the members the project calls. It keeps what is recorded and put in memory so that it can be
// read back, and sends nothing anywhere.
package com.upsight.android.marketing;

import android.app.Activity;

import com.upsight.android.UpsightContext;

public class UpsightBillboard {
    /** What a billboard shows its content through; here it keeps the activity it was made for. */
    public static class Handler {
        public final Activity activity;

        Handler(Activity activity) {
            this.activity = activity;
        }
    }

    public final String scope;
    public final Handler handler;
    public boolean destroyed;

    private UpsightBillboard(String scope, Handler handler) {
        this.scope = scope;
        this.handler = handler;
    }

    public static UpsightBillboard create(UpsightContext upsight, String scope, Handler handler) {
        UpsightBillboard billboard = new UpsightBillboard(scope, handler);
        upsight.billboards.add(billboard);
        return billboard;
    }

    public void destroy() {
        destroyed = true;
    }
}
