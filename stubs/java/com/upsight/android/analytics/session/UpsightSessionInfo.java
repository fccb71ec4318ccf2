// Plain stand-in for the Upsight Android SDK (com.upsight.android), which is not served here: only
// the members the project calls. It keeps what is recorded and put in memory so that it can be
// read back, and sends nothing anywhere.
package com.upsight.android.analytics.session;

/** Facts about a previous session; the project reads none of them. */
public class UpsightSessionInfo {
}
