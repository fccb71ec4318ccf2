/*
 * Calls the renderer's static bridge methods that the engine uses, while the test plays the
 * platform's part by calling the platform* methods on the NetflixGamesHelper singleton. Effects
 * are read back in four places: the private static account-change flag (by reflection),
 * Helpshift's logged-in user, the AppsFlyer customer id, and the helper's list of recorded
 * requests. registerNetflixAccessEvent is called before any platform event in both switch tests,
 * and each test starts the game again because these values are static.
 */
package jp.evvonix.android;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.appsflyer.AppsFlyerProperties;
import com.helpshift.Helpshift;

import jp.evvonix.netflixController.NetflixGamesHelper;
import jp.evvonix.netflixController.NetflixGamesHelper.PlayerAccessEventType;

/** The Netflix games bridge as the engine calls it, with the platform's events from its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetflixTest
{
    private static boolean accountChange() throws Exception
    {
        // The field is static and private, so it is read by reflection with a null receiver.
        Field f = GlTest2Renderer.class.getDeclaredField("m_netflixAccountChange");
        f.setAccessible(true);
        return f.getBoolean(null);
    }

    private static String appsFlyerUser()
    {
        // APP_USER_ID holds the most recent customer id given to AppsFlyer, whether the engine or
        // a player switch set it.
        return AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID);
    }

    /** A player switch returns to the logo scene (the Java steps after ReturnToLogoScene run),
     *  hides the button, logs Helpshift in as the new player and keeps the UI flag for one hide;
     *  the player's facts are the platform's and, without attribution, AppsFlyer is left alone;
     *  losing access takes the same way and clears them. */
    @Test
    public void playerSwitchReturnsToLogo() throws Exception
    {
        GameTestSupport.start();
        NetflixGamesHelper nf = NetflixGamesHelper.getInstance();
        GlTest2Renderer.registerNetflixAccessEvent();
        GlTest2Renderer.showNetflixAccessButton();
        // The show call places the button at BottomRight; both access events below clear it to
        // null.
        assertEquals(NetflixGamesHelper.AccessButtonLocationType.BottomRight, nf.accessButtonLocation);
        GlTest2Renderer.helpshiftLogin("old-id", "Old");
        GlTest2Renderer.appsFlyerSetCustomerUserId("af-before");

        // The UI is shown before the switch: the account-change flag set by the switch stays true
        // until the next platformUiHidden clears it.
        nf.platformUiShown();
        // The arguments are the event, player id, handle, authorization code, language and
        // attribution flag; with false the AppsFlyer id keeps "af-before".
        nf.platformPlayerAccessChanged(PlayerAccessEventType.PLAYER_SWITCHED, "nf-2", "Ken", "auth-2", "ja", false);
        assertNull(nf.accessButtonLocation);
        assertEquals("nf-2", Helpshift.loggedInUser.get("userId"));
        assertEquals("Ken", Helpshift.loggedInUser.get("userName"));
        assertTrue(accountChange());
        nf.platformUiHidden();
        assertFalse(accountChange());

        assertTrue(GlTest2Renderer.isCurrentUserExists());
        assertEquals("nf-2", GlTest2Renderer.CurrentPlayerID());
        assertEquals("Ken", GlTest2Renderer.CurrentHandle());
        assertEquals("auth-2", GlTest2Renderer.PlayerAuthorizationCode());
        assertEquals("ja", GlTest2Renderer.PreferredLanguage());
        assertEquals("af-before", appsFlyerUser());

        // The button is shown again so that hiding it on access loss can be seen.
        GlTest2Renderer.showNetflixAccessButton();
        // Access loss sets the account-change flag even with no UI shown, and the player's facts
        // read back as absent.
        nf.platformPlayerAccessChanged(PlayerAccessEventType.ACCESS_LOST, null, null, null, null, false);
        assertNull(nf.accessButtonLocation);
        assertTrue(accountChange());
        assertFalse(GlTest2Renderer.isCurrentUserExists());
        assertNull(GlTest2Renderer.PlayerAuthorizationCode());
        assertNull(GlTest2Renderer.PreferredLanguage());
    }

    /** A player switch with attribution allowed starts AppsFlyer with that player's id. */
    @Test
    public void playerSwitchWithAttributionReachesAppsFlyer()
    {
        GameTestSupport.start();
        GlTest2Renderer.registerNetflixAccessEvent();
        GlTest2Renderer.appsFlyerSetCustomerUserId("af-before");
        // With the attribution flag true, the player id "nf-3" replaces the earlier customer id.
        NetflixGamesHelper.getInstance().platformPlayerAccessChanged(PlayerAccessEventType.PLAYER_SWITCHED,
                "nf-3", "Ryu", "auth-3", "en", true);
        assertEquals("nf-3", appsFlyerUser());
    }

    @Test
    public void achievementsAndLogsReachTheBridge()
    {
        GameTestSupport.start();
        NetflixGamesHelper nf = NetflixGamesHelper.getInstance();
        // The singleton's request list can hold entries from the launch or from earlier tests, so
        // it is emptied first.
        nf.requests.clear();
        GlTest2Renderer.showNetflixAccessUiIfNecessary();
        GlTest2Renderer.unlockAchievement("ach_1");
        GlTest2Renderer.getAchievements();
        GlTest2Renderer.showAchievementsPanel();
        GlTest2Renderer.logNewGameStart();
        GlTest2Renderer.logFirstTimeUserExperienceStart();
        GlTest2Renderer.logFirstTimeUserExperienceComplete();
        GlTest2Renderer.logFirstTimeUserExperienceStepComplete();
        GlTest2Renderer.logGameComplete();
        GlTest2Renderer.logProgressCheckpointCompleteArcadePlay();
        GlTest2Renderer.logProgressCheckpointComplete(3, "cp", "Stage3", "x");
        GlTest2Renderer.logCustom("evt", "{\"a\":1}");
        // Each call is recorded in call order as its name, followed by a colon and its arguments
        // joined by commas when it has any; for example, logProgressCheckpointComplete(3, "cp",
        // "Stage3", "x") becomes "logProgressCheckpointComplete:3,cp,Stage3,x".
        assertEquals(Arrays.asList("showNetflixAccessUiIfNecessary", "unlockAchievement:ach_1", "getAchievements",
                "showAchievementsPanel", "logNewGameStart", "logFirstTimeUserExperienceStart",
                "logFirstTimeUserExperienceComplete", "logFirstTimeUserExperienceStepComplete", "logGameComplete",
                "logProgressCheckpointCompleteArcadePlay", "logProgressCheckpointComplete:3,cp,Stage3,x",
                "logCustom:evt,{\"a\":1}"), nf.requests);
    }
}
