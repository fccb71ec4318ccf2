package jp.evvonix.netflixController;

/**
 * Called once a Netflix games request (achievement unlock or list) has been answered.
 */
public interface NetflixResultHandlerHelper {
    /**
     * Carries no data or success flag, only that an answer came.
     */
    void OnResult();
}
