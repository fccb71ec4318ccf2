/*
 * With nobody signed in, checks that sign-in to Google Play Games ends in FAILED, both for the
 * automatic try at launch and for an explicit GooglePlayGamesSignIn, which shows WAIT until the
 * looper runs. The private connect state is then forced to CONNECT, and the test expects showing
 * achievements to return false, to set the state back to FAILED, and to start no activity.
 */
package jp.evvonix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Google Play Games with nobody signed in (stand-in service). */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest
{
    @Test
    public void signInAndAchievementsEndFailed() throws Exception
    {
        GlTest2Activity activity = GameTestSupport.start();
        // Sign-in results arrive as work posted to the main looper, so the state is only read
        // after idling.
        idleMainLooper();
        assertEquals(GlTest2Activity.GPG_STATE_FAILED, GlTest2Renderer.isGooglePlayGameSignConnect());

        GlTest2Renderer.GooglePlayGamesSignIn();
        // WAIT is set as soon as sign-in is called, before any result arrives.
        assertEquals(GlTest2Activity.GPG_STATE_WAIT, GlTest2Renderer.isGooglePlayGameSignConnect());
        idleMainLooper();
        assertEquals(GlTest2Activity.GPG_STATE_FAILED, GlTest2Renderer.isGooglePlayGameSignConnect());

        // The achievements screen's own login check must report failed, whatever came before.
        Field state = GlTest2Activity.class.getDeclaredField("mConnectState");
        state.setAccessible(true);
        // Forcing CONNECT makes the result depend only on the achievements screen's own login
        // check.
        state.setInt(activity, GlTest2Activity.GPG_STATE_CONNECT);
        GlTest2Renderer.GooglePlayGamesAchievementUnlock("ach_1");
        assertFalse(GlTest2Renderer.GooglePlayGamesShowAchievement());
        idleMainLooper();
        assertEquals(GlTest2Activity.GPG_STATE_FAILED, GlTest2Renderer.isGooglePlayGameSignConnect());
        // With the check failed, no achievements screen is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
