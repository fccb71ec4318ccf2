// Plain stand-in for Play Games Services v2's PlayGamesSdk (play-services-games-v2), which is not
// served here. There is no Play Games service on this host to set up, so initialize has nothing
// to do.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    public static void initialize(Context context) {
    }
}
