package jp.evvonix.android;

/**
 * Receives the push token that MyMessagingServiceManager.GetTokenId obtains.
 */
public interface OnSuccessListenerHelper {
    /**
     * Called at most once per GetTokenId, and only when the token request succeeds.
     */
    void onSuccess(String token);
}
