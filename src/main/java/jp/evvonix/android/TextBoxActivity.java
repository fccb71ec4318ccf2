package jp.evvonix.android;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

/**
 * The text entry screen that KeyBordBase starts: KeyBordActivity, registered with the renderer
 * while it exists so isTextBoxActivity, finishTextBoxActivity and setKeyboardFocus reach it.
 */
public class TextBoxActivity extends KeyBordActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered only after super.onCreate has run, so the renderer never reaches a half-built
        // screen.
        GlTest2Renderer.setTextBoxActivity(this);
    }

    @Override
    protected void onDestroy() {
        // A text box opened after this one was finished is registered already and stays so.
        if (GlTest2Renderer.m_textBoxActivity == this) {
            GlTest2Renderer.setTextBoxActivity(null);
        }
        // Unregistered before the base teardown so the renderer stops calling into this activity
        // first.
        super.onDestroy();
    }

    // Called from the GL thread (setKeyboardFocus).
    public void setFocus() {
        // Views may only be touched on the UI thread, so the focus and keyboard work is posted
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_edit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT is an implicit request, which the system may decline.
                imm.showSoftInput(m_edit, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
}
