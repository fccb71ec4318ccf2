package jp.evvonix.android;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.appsflyer.AppsFlyerProperties;
import com.helpshift.Helpshift;

/** AppsFlyer (real SDK) and Helpshift as the engine calls them through GlTest2Renderer. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest
{
    /** Both starts reach the SDK with the activity as context; its answer comes back through
     *  the renderer's OnRequestListener (which logs it); the customer id is set; events log. */
    @Test
    public void appsFlyerStartsAndLogsEvents()
    {
        GameTestSupport.start();
        ShadowLog.clear();
        // Debug logging lets the listener's answers reach ShadowLog; it is turned off in finally
        // so other tests are not affected.
        DebugLog.setDebugLogging(true);
        try {
            // An empty dev key makes the SDK answer with error 41.
            GlTest2Renderer.appsFlyerStart("");
            GlTest2Renderer.appsFlyerStartAndCustomerUserId("", "af-user-1");
        } finally {
            DebugLog.setDebugLogging(false);
        }
        List<String> answers = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) {
            answers.add(item.msg);
        }
        String noKey = "Start Error code:41, msg:No dev key";
        // One answer for each of the two starts.
        assertEquals(Arrays.asList(noKey, noKey), answers);
        // The second start set the customer id.
        assertEquals("af-user-1", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
        GlTest2Renderer.appsFlyerSetCustomerUserId("af-user-2");
        assertEquals("af-user-2", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));

        GlTest2Renderer.appsFlyerSendEventLogLogin();
        GlTest2Renderer.appsFlyerSendEventLogTutorial();
        // Nothing is asserted for events; they only have to complete without throwing.
        GlTest2Renderer.appsFlyerSendCustomEvent("af_custom");
    }

    /** onCreate installs Helpshift; login/FAQs/logout reach it with the engine's values. */
    @Test
    public void helpshiftLoginFaqsLogout()
    {
        GlTest2Activity activity = GameTestSupport.start();
        assertSame(activity.getApplication(), Helpshift.application);
        // Helpshift's records are static, so the count is taken as a baseline.
        int shown = Helpshift.faqShows.size();

        assertTrue(GlTest2Renderer.helpshiftLogin("hs-id", "Ryu"));
        assertEquals("hs-id", Helpshift.loggedInUser.get("userId"));
        assertEquals("Ryu", Helpshift.loggedInUser.get("userName"));
        // No auth token is passed at login.
        assertNull(Helpshift.loggedInUser.get("userAuthToken"));
        GlTest2Renderer.helpshiftShowFAQs();
        assertEquals(shown + 1, Helpshift.faqShows.size());
        GlTest2Renderer.helpshiftLogout();
        // Logout leaves no logged-in user.
        assertNull(Helpshift.loggedInUser);
    }
}
