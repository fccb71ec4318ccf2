package jp.evvonix.android;

import android.util.Log;

/**
 * Debug logging that can be switched on and off as a whole (GlTest2Activity.DEBUG).
 */
public class DebugLog
{
    /**
     * Off until setDebugLogging(true), so nothing is logged by default.
     */
    private static boolean s_enabled = false;

    public static void setDebugLogging(boolean enable)
    {
        s_enabled = enable;
    }

    // msg may be null (callers pass e.getMessage())
    public static void d(String tag, String msg)
    {
        if (s_enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
