package jp.evvonix.android;

/**
 * Called by GooglePlayGamesManager when a player is signed in, with the player's display name.
 */
public interface SuccessLoginEvent {
    /**
     * A single abstract method, so a lambda can serve as the handler.
     */
    void event(String name);
}
