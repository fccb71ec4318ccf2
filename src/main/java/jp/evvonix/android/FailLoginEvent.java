package jp.evvonix.android;

/**
 * Called by GooglePlayGamesManager when no player is signed in after a check or a sign-in.
 */
public interface FailLoginEvent {
    /**
     * Also called when the check or sign-in task itself failed.
     */
    void event();
}
