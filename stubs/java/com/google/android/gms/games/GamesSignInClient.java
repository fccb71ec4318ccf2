// Plain stand-in for Play Games Services v2's GamesSignInClient (play-services-games-v2), which is
// not served here. This host has no Play Games app and no Google account, so no player is signed
// in and a sign-in attempt ends without one: both answer an AuthenticationResult that is not
// authenticated, as the real client does when the player is not signed in.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    /**
     * Always unauthenticated here, unlike the real client.
     */
    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(false));
    }

    public Task<AuthenticationResult> signIn() {
        return Tasks.forResult(new AuthenticationResult(false));
    }
}
