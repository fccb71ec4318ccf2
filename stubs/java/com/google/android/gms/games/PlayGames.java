// Plain stand-in for Play Games Services v2's PlayGames (play-services-games-v2), which is not
// served here: it hands out the stand-in clients, which work as a Play Games service with no
// signed-in player.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    /**
     * The activity is ignored here, unlike the library's activity-bound clients.
     */
    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }
}
