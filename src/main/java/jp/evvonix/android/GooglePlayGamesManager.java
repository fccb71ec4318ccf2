package jp.evvonix.android;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * Google Play Games Services v2: sign-in and achievements. Every answer comes back through the
 * given callbacks on the main thread, after the call that asked for it has returned.
 */
public class GooglePlayGamesManager {
    private Activity m_activity;
    private GamesSignInClient m_signInClient;
    /**
     * Updated by every answer. It is false until the first check returns, so an early login may
     * start a sign-in that turns out to be unneeded.
     */
    private boolean m_loggedIn = false;

    /**
     * clients is the set of API clients asked for (1 = games). v2 has only the games client, so
     * it is not used. Checks at once whether a player is already signed in.
     */
    public GooglePlayGamesManager(Activity activity, int clients, SuccessLoginEvent success, FailLoginEvent fail) {
        m_activity = activity;
        // The SDK is initialized before the first client is taken from it.
        PlayGamesSdk.initialize(activity);
        m_signInClient = PlayGames.getGamesSignInClient(activity);
        // The startup check goes through the same listener as a sign-in, so the fail callback also
        // means "no one signed in yet".
        m_signInClient.isAuthenticated().addOnCompleteListener(new AuthenticationListener(success, fail));
    }

    /** Starts a sign-in; returns false (and starts none) when a player is already signed in. */
    public boolean login(SuccessLoginEvent success, FailLoginEvent fail) {
        // This reflects only the last answer, so a check that is still pending reads as not signed
        // in.
        if (m_loggedIn) {
            return false;
        }
        m_signInClient.signIn().addOnCompleteListener(new AuthenticationListener(success, fail));
        return true;
    }

    public boolean isLoggedIn() {
        return m_loggedIn;
    }

    public void unlockAchievement(String id) {
        // The unlock's result is not looked at, and no callback reports it.
        PlayGames.getAchievementsClient(m_activity).unlock(id);
    }

    /** Reports whether a player is signed in; if one is, opens the achievements screen. */
    public void showAchievementsRequestedLoginCheck(final LoginCheckEvent event) {
        m_signInClient.isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> task) {
                // A failed task counts as signed out. getResult is read only after isSuccessful,
                // since it throws on a failed task.
                m_loggedIn = task.isSuccessful() && task.getResult().isAuthenticated();
                // The event fires before the achievements screen is requested, whether or not that
                // screen then opens.
                event.event(m_loggedIn);
                if (m_loggedIn) {
                    PlayGames.getAchievementsClient(m_activity).getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            // The screen's result comes back to the activity under
                            // GPG_REQUEST_CODE.
                            m_activity.startActivityForResult(intent, GlTest2Activity.GPG_REQUEST_CODE);
                        }
                    });
                }
            }
        });
    }

    // サインイン確認・サインインの結果を受け、成功ならプレイヤー名を取ってから success を呼ぶ
    private class AuthenticationListener implements OnCompleteListener<AuthenticationResult> {
        private final SuccessLoginEvent m_success;
        private final FailLoginEvent m_fail;

        AuthenticationListener(SuccessLoginEvent success, FailLoginEvent fail) {
            m_success = success;
            m_fail = fail;
        }

        @Override
        public void onComplete(Task<AuthenticationResult> task) {
            m_loggedIn = task.isSuccessful() && task.getResult().isAuthenticated();
            if (!m_loggedIn) {
                m_fail.event();
                return;
            }
            PlayGames.getPlayersClient(m_activity).getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
                @Override
                public void onComplete(Task<Player> playerTask) {
                    // Sign-in counts as a success even when the player lookup fails; the name is
                    // then empty.
                    m_success.event(playerTask.isSuccessful() ? playerTask.getResult().getDisplayName() : "");
                }
            });
        }
    }
}
