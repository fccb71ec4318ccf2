// Plain stand-in for the Upsight Android SDK (com.upsight.android), which is not served here: only
// the members the project calls. It keeps what is recorded and put in memory so that it can be
// read back, and sends nothing anywhere.
package com.upsight.android.analytics.event.milestone;

import com.upsight.android.UpsightContext;

public class UpsightMilestoneEvent {
    public final String scope;

    private UpsightMilestoneEvent(String scope) {
        this.scope = scope;
    }

    public static Builder createBuilder(String scope) {
        return new Builder(scope);
    }

    public static class Builder {
        private final String scope;

        private Builder(String scope) {
            this.scope = scope;
        }

        public UpsightMilestoneEvent record(UpsightContext upsight) {
            UpsightMilestoneEvent event = new UpsightMilestoneEvent(scope);
            upsight.events.add(event);
            return event;
        }
    }
}
