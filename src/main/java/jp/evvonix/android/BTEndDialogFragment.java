/*
 * Builds the end-of-game alert for Bluetooth play from values set before it is shown, and tells a
 * listener when it closes. SetDialogParam and SetEventListener must be called before the fragment
 * is shown, because onCreateDialog reads the fields only then. They live only in fields, so a
 * fragment the system recreates shows a null title and message with type 0.
 */
package jp.evvonix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Type 0 and 2: an alert with one OK button. Type 1: asks to quit; Yes finishes the game
 * activity, No only closes.
 */
public class BTEndDialogFragment extends DialogFragment {

    private String m_title;
    private String m_msg;
    private int m_type;
    private DialogFragmentEventListener m_listener;

    public void SetDialogParam(String title, String msg, int type) {
        m_title = title;
        m_msg = msg;
        m_type = type;
    }

    public void SetEventListener(DialogFragmentEventListener listener) {
        m_listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(m_title)
                .setMessage(m_msg);
        // Any type other than 1, including unknown values, gets the single OK button.
        if (m_type == 1) {
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GlTest2Activity.s_gltest2.selfFinish();     // アプリ終了
                }
            });
            // A null listener makes No just close the dialog, and onDismiss still runs.
            builder.setNegativeButton("No", null);
        } else {
            builder.setPositiveButton("OK", null);
        }
        return builder.create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // A fragment restored by the system has no listener.
        if (m_listener != null) {
            m_listener.onDismiss();
        }
    }
}
