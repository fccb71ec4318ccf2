package jp.evvonix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog with a title, a message and one OK button. resId is what getCommonDialogResId hands to the
 * engine: 0 from the time the dialog is requested, the dialog's id once the user presses OK.
 */
public class CommonDialogFragment extends DialogFragment {

    /**
     * Static, so the engine reads it without a reference to the fragment, and it outlives the
     * dialog.
     */
    public static int resId;

    private String m_title;
    private String m_msg;
    private int m_id;
    private DialogFragmentEventListener m_listener;

    // Called on the engine's thread when the dialog is requested, so the engine never reads an
    // earlier dialog's id while this one is on its way to the screen.
    public void SetDialogParam(String title, String msg, int id) {
        m_title = title;
        m_msg = msg;
        m_id = id;
        resId = 0;
    }

    public void SetEventListener(DialogFragmentEventListener listener) {
        m_listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only the button closes it, so the engine always gets the id back.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(m_title)
                .setMessage(m_msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An m_id of 0 would look the same to the engine as a dialog that is still
                        // open.
                        resId = m_id;
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // A fragment restored by the system has no listener.
        if (m_listener != null) {
            // This runs for every dismissal. Only OK can close the dialog, so resId is already set
            // by then.
            m_listener.onDismiss();
        }
    }
}
