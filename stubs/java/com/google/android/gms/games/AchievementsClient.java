// Plain stand-in for Play Games Services v2's AchievementsClient (play-services-games-v2), which is
// not served here. No player is ever signed in (see GamesSignInClient), so an unlock has no player
// to be recorded for and is dropped, and the achievements screen can't be had: its task fails.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    /**
     * Dropped here, unlike the real unlock.
     */
    public void unlock(String id) {
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forException(new IllegalStateException("No player is signed in"));
    }
}
