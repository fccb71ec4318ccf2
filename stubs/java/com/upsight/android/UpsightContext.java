// Plain stand-in for the Upsight Android SDK (com.upsight.android), which is not served here: only
// the members the project calls. It keeps what is recorded and put in memory so that it can be
// read back, and sends nothing anywhere.
package com.upsight.android;

import android.content.Context;

import com.upsight.android.analytics.provider.UpsightSessionContext;
import com.upsight.android.logger.UpsightLogger;
import com.upsight.android.marketing.UpsightBillboard;

import java.util.ArrayList;
import java.util.List;

public class UpsightContext extends UpsightSessionContext {
    private final UpsightLogger logger = new UpsightLogger();
    /** The recorded events (UpsightMilestoneEvent, UpsightCustomEvent), in order. */
    public final List<Object> events = new ArrayList<>();
    /** The billboards created for this context, in order. */
    public final List<UpsightBillboard> billboards = new ArrayList<>();

    UpsightContext(Context context) {
        super(context);
    }

    public UpsightLogger getLogger() {
        return logger;
    }
}
