/*
 * Robolectric tests that call the renderer's static dialog and progress-indicator entry points on
 * a started activity, then check the AlertDialog and the views those calls produce. Dialog work is
 * posted to the main looper, so shown() runs the queued tasks before it fetches the newest dialog,
 * and press() does the same after a click so that dismissal and any follow-up dialog have
 * happened. Static state such as CommonDialogFragment.resId and the indicator views can outlive a
 * test, so the tests overwrite or delete it before asserting.
 */
package jp.evvonix.android;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Dialogs (openCommonDialog, openAlertView, connectP2PRelayAlertView, openExitCheckView) and the progress indicator. */
@RunWith(RobolectricTestRunner.class)
public class DialogTest
{
    /**
     * Runs every queued main-looper task before taking ShadowAlertDialog's latest dialog. Without
     * this, a dialog that the renderer posted would not exist yet, and the previous dialog or null
     * would come back.
     */
    private static AlertDialog shown()
    {
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks the button chosen by its DialogInterface constant, then idles the looper so the
     * click's handlers, the dismissal and any dialog shown next have all run.
     */
    private static void press(AlertDialog dialog, int which)
    {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void commonDialogHandsBackItsIdAndItsDismissalResumesTheGame()
    {
        GlTest2Activity activity = GameTestSupport.start();
        CommonDialogFragment.resId = 99;                // an earlier dialog's id
        GlTest2Renderer.openCommonDialog(7, "Title", "Message");
        // openCommonDialog clears the stale 99, so the getter reads 0 until a button is pressed.
        assertEquals(0, GlTest2Renderer.getCommonDialogResId());
        AlertDialog dialog = shown();
        assertTrue(dialog.isShowing());
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Message", shadowOf(dialog).getMessage().toString());

        // The dialog takes the window's focus (ignored), then the window loses it again: the game
        // pauses, and a dialog asked for meanwhile waits for the resume.
        View decor = activity.getWindow().getDecorView();
        decor.dispatchWindowFocusChanged(false);
        decor.dispatchWindowFocusChanged(false);
        GlTest2Renderer.openAlertView("Later", "Waiting");
        // The alert asked for during the pause has not replaced the open dialog.
        assertSame(dialog, shown());

        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        // Pressing the button hands back the id given to openCommonDialog.
        assertEquals(7, GlTest2Renderer.getCommonDialogResId());
        // The dismissal resumed the game, which shows the alert that was held back.
        AlertDialog later = shown();
        assertNotSame(dialog, later);
        assertEquals("Later", shadowOf(later).getTitle().toString());
        assertTrue(later.isShowing());
    }

    @Test
    public void exitCheckYesFinishesTheGameAndAlertsOnlyClose()
    {
        GlTest2Activity activity = GameTestSupport.start();
        GlTest2Renderer.openAlertView("Alert", "Text");
        AlertDialog alert = shown();
        assertEquals("Alert", shadowOf(alert).getTitle().toString());
        // The negative button is hidden, so a plain alert has only a button that closes it.
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        press(alert, DialogInterface.BUTTON_POSITIVE);
        GlTest2Renderer.connectP2PRelayAlertView("Relay", "Lost");
        AlertDialog relay = shown();
        assertEquals("Relay", shadowOf(relay).getTitle().toString());
        press(relay, DialogInterface.BUTTON_POSITIVE);
        assertFalse(alert.isShowing() || relay.isShowing());
        // Neither the alert nor the relay alert ends the activity.
        assertFalse(activity.isFinishing());

        GlTest2Renderer.openExitCheckView("Quit", "Sure?");
        AlertDialog check = shown();
        // The exit check is shown through a DialogFragment that the fragment manager finds under
        // the tag "btError".
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("btError") instanceof DialogFragment);
        press(check, DialogInterface.BUTTON_NEGATIVE);          // No
        assertFalse(check.isShowing());
        assertFalse(activity.isFinishing());
        GlTest2Renderer.openExitCheckView("Quit", "Sure?");
        check = shown();
        press(check, DialogInterface.BUTTON_POSITIVE);          // Yes
        assertFalse(check.isShowing());
        // Only the positive answer finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void indicatorAddsShowsAndRemovesItsViews()
    {
        GameTestSupport.start();
        GlTest2Renderer.deleteIndicator();              // one left by an earlier test
        assertFalse(GlTest2Renderer.isIndicator());
        // The layout is attached to the window's content view with the bar inside it, and the bar
        // stays INVISIBLE until animation starts.
        GlTest2Renderer.createIndicator(2);
        assertTrue(GlTest2Renderer.isIndicator());
        FrameLayout layout = GlTest2Activity.m_progressLayout;
        View bar = GlTest2Activity.m_progressbar;
        ViewGroup content = (ViewGroup) layout.getParent();
        assertSame(content, GlTest2Activity.s_gltest2.findViewById(android.R.id.content));
        assertSame(layout, bar.getParent());
        assertEquals(View.INVISIBLE, bar.getVisibility());
        GlTest2Renderer.startAnimIndicator();
        assertEquals(View.VISIBLE, bar.getVisibility());
        GlTest2Renderer.stopAnimIndicator();
        // Stopping hides the bar with GONE, not INVISIBLE.
        assertEquals(View.GONE, bar.getVisibility());

        // x goes to leftMargin and y to topMargin of the layout's FrameLayout params.
        GlTest2Renderer.setPosIndicator(10, 20);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layout.getLayoutParams();
        assertEquals(10, lp.leftMargin);
        assertEquals(20, lp.topMargin);
        // setFrameIndicator(x, y, w, h) sets the margins and the size: 1 becomes leftMargin, and
        // 30 and 40 become width and height.
        GlTest2Renderer.setFrameIndicator(1, 2, 30, 40);
        lp = (FrameLayout.LayoutParams) layout.getLayoutParams();
        assertEquals(1, lp.leftMargin);
        assertEquals(30, lp.width);
        assertEquals(40, lp.height);
        GlTest2Renderer.createIndicator(0);             // keeps the bar, centers it again
        assertSame(bar, GlTest2Activity.m_progressbar);
        // A second create adds no second child.
        assertEquals(1, layout.getChildCount());

        GlTest2Renderer.deleteIndicator();
        assertFalse(GlTest2Renderer.isIndicator());
        // Deleting the indicator detaches the layout from its parent and empties it, so
        // isIndicator turns false.
        assertNull(layout.getParent());
        assertEquals(0, layout.getChildCount());
    }
}
