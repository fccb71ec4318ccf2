package jp.evvonix.netflixController;

/**
 * Receives the Netflix games platform's events: its UI shown or hidden, and the player's access
 * changing (the type is a NetflixGamesHelper.PlayerAccessEventType ordinal).
 */
public interface NetflixEventHandlerHelper {
    void onNetflixUiShown();

    void onNetflixUiHidden();

    /**
     * The type is an int ordinal, so reordering that enum changes what each value means.
     */
    void onPlayerAccessChanged(int type);
}
