package jp.evvonix.android;

/**
 * Called when one of the game's dialog fragments is dismissed.
 */
public interface DialogFragmentEventListener {
    /**
     * Runs on every dismissal, whichever way the dialog was closed.
     */
    void onDismiss();
}
