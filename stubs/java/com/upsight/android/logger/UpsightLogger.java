// Plain stand-in for the Upsight Android SDK (com.upsight.android), which is not served here: only
// the members the project calls. It keeps what is recorded and put in memory so that it can be
// read back, and sends nothing anywhere.
package com.upsight.android.logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UpsightLogger {
    public enum Level { VERBOSE, DEBUG, INFO, WARN, ERROR }

    /** The levels enabled for each tag. */
    public final Map<String, Set<Level>> levels = new HashMap<>();

    public void setLogLevel(String tag, Set<Level> enabled) {
        levels.put(tag, enabled);
    }
}
