// Plain stand-in for Play Games Services v2's Player (play-services-games-v2), which is not served
// here: the signed-in player.
package com.google.android.gms.games;

public interface Player {
    String getDisplayName();
}
