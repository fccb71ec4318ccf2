/*
 * Follows text entry from the engine to TextBoxActivity and back. KeyBordBase starts the box with
 * its size and limits as intent extras. The box is built from that intent. Pressing its OK button
 * finishes it and makes CharFinishGet, CharNumGet and CharGet return the entered text. The focus
 * test shows that setKeyboardFocusReserve takes effect on the next game frame, and that
 * isTextBoxActivity follows whichever box is still registered.
 */
package jp.evvonix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Text entry: KeyBordBase -> TextBoxActivity -> CharGet/CharNumGet/CharFinishGet and its focus calls. */
@RunWith(RobolectricTestRunner.class)
public class TextEntryTest
{
    private static final String ABC = "abcdefghijklmnopqrstuvwxyz";

    private static Intent started()
    {
        // Takes the next started activity from the application's shadow. Each call consumes one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TextBoxActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the text box as the engine does, types text and presses OK; returns what the engine reads. */
    private static String enter(int id, String typed)
    {
        // The lengths expected in the test come from the id: id 21 yields 40 characters although
        // 12 is passed here.
        GlTest2Renderer.KeyBordBase(id, 1, 2, 300, 40, 12, 0, "old");
        TextBoxActivity box = Robolectric.buildActivity(TextBoxActivity.class, started()).setup().get();
        assertEquals("old", box.m_edit.getText().toString());
        box.m_edit.setText(typed);
        // Before OK is pressed, the engine sees no finished entry.
        assertEquals(0, GlTest2Renderer.CharFinishGet(0));
        ViewGroup ll = (ViewGroup) box.m_edit.getParent();
        ((Button) ll.getChildAt(2)).performClick();
        assertTrue(box.isFinishing());
        assertEquals(1, GlTest2Renderer.CharFinishGet(0));
        StringBuilder sb = new StringBuilder();
        // Each CharGet(i) is one character code, and the loop rebuilds the text up to CharNumGet.
        for (int i = 0; i < GlTest2Renderer.CharNumGet(0); i++) {
            sb.append((char) GlTest2Renderer.CharGet(i));
        }
        return sb.toString();
    }

    @Test
    public void typedTextComesBackToTheEngine()
    {
        GameTestSupport.start();
        // Type 2 (40 characters): newlines and tabs are dropped, a line break follows the 25th.
        assertEquals(ABC.substring(0, 25) + "\n" + "z" + ABC.substring(0, 14),
                enter(21, ABC.substring(0, 12) + "\n\t" + ABC.substring(12) + ABC));
        // Id 3 cuts the 26 letters to 12, and id 10 cuts them to 10.
        assertEquals(ABC.substring(0, 12), enter(3, ABC));          // type 0: 12
        assertEquals(ABC.substring(0, 10), enter(10, ABC));         // type 1: 10
    }

    @Test
    public void focusAndFinishReachTheOpenTextBox()
    {
        GlTest2Activity game = GameTestSupport.start();
        GlTest2Renderer.KeyBordBase(21, 1, 2, 300, 40, 40, 0, "");
        Intent intent = started();
        assertEquals(300, intent.getIntExtra("width", 0));
        assertEquals(40, intent.getIntExtra("charMaxLength", 0));
        ActivityController<TextBoxActivity> controller = Robolectric.buildActivity(TextBoxActivity.class, intent).setup();
        TextBoxActivity box = controller.get();
        assertTrue(GlTest2Renderer.isTextBoxActivity());

        android.view.View ok = ((ViewGroup) box.m_edit.getParent()).getChildAt(2);
        // Focusing the button takes focus from the edit field, and hiding the IME sets up a state
        // the reserve must undo.
        ok.setFocusableInTouchMode(true);
        ok.requestFocus();                              // the focus is elsewhere
        InputMethodManager imm = (InputMethodManager) box.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(box.m_edit.getWindowToken(), 0);
        GlTest2Renderer.setKeyboardFocusReserve();
        // Nothing changes until the game runs a frame.
        assertFalse(box.m_edit.isFocused());
        GameTestSupport.frame(game);
        assertTrue(box.m_edit.isFocused());
        assertTrue(shadowOf(imm).isSoftInputVisible());

        GlTest2Renderer.finishTextBoxActivity();
        assertTrue(box.isFinishing());

        // The engine opens the next box before Android destroys the finished one: it stays registered.
        GlTest2Renderer.KeyBordBase(22, 1, 2, 300, 40, 40, 0, "");
        ActivityController<TextBoxActivity> next = Robolectric.buildActivity(TextBoxActivity.class, started()).setup();
        controller.pause().stop().destroy();
        assertTrue(GlTest2Renderer.isTextBoxActivity());
        GlTest2Renderer.finishTextBoxActivity();
        assertTrue(next.get().isFinishing());
        next.pause().stop().destroy();
        // Destroying the current box is what clears the registration.
        assertFalse(GlTest2Renderer.isTextBoxActivity());

        // With the text box gone, a focus request opens it again with the same extras.
        GlTest2Renderer.setKeyboardFocusReserve();
        GameTestSupport.frame(game);
        assertEquals(300, started().getIntExtra("width", 0));
    }
}
