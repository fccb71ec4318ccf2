package jp.evvonix.android;

/**
 * Called by GooglePlayGamesManager.showAchievementsRequestedLoginCheck with whether a player is
 * signed in.
 */
public interface LoginCheckEvent {
    /**
     * check is also false when the check task itself failed.
     */
    void event(boolean check);
}
