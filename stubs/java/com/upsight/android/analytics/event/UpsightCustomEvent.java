// Plain stand-in for the Upsight Android SDK (com.upsight.android), which is not served here: only
// the members the project calls. It keeps what is recorded and put in memory so that it can be
// read back, and sends nothing anywhere.
package com.upsight.android.analytics.event;

import com.upsight.android.UpsightContext;

import java.util.LinkedHashMap;
import java.util.Map;

public class UpsightCustomEvent {
    public final String name;
    public final Map<String, Object> values = new LinkedHashMap<>();

    private UpsightCustomEvent(String name) {
        this.name = name;
    }

    public static Builder createBuilder(String name) {
        return new Builder(name);
    }

    public static class Builder {
        private final UpsightCustomEvent event;

        private Builder(String name) {
            event = new UpsightCustomEvent(name);
        }

        public Builder put(String key, Object value) {
            event.values.put(key, value);
            return this;
        }

        public UpsightCustomEvent record(UpsightContext upsight) {
            upsight.events.add(event);
            return event;
        }
    }
}
