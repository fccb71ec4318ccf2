// Plain stand-in for Play Games Services v2's PlayersClient (play-services-games-v2), which is not
// served here. No player is ever signed in (see GamesSignInClient), so the current player can't
// be had: the task fails.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    public Task<Player> getCurrentPlayer() {
        return Tasks.forException(new IllegalStateException("No player is signed in"));
    }
}
