// Plain stand-in for the Netflix games bridge (jp.evvonix.netflixController.NetflixGamesHelper),
// whose platform SDK can't be had. No player is signed in until the platform side reports one
// through platformPlayerAccessChanged, with that player's authorization code, preferred language
// and whether attribution is allowed; the platform's events reach the registered handler only
// when the platform* methods raise them. Requests are kept in memory so they can be read back;
// nothing is sent anywhere.
package jp.evvonix.netflixController;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class NetflixGamesHelper {
    public enum AccessButtonLocationType { BottomRight }

    public enum PlayerAccessEventType { ACCESS_LOST, PLAYER_SWITCHED }

    public interface PlayerAttributionCallback {
        void onResult(boolean enable);
    }

    private static NetflixGamesHelper s_instance;
    private NetflixEventHandlerHelper handler;
    private String playerId;
    private String handle;
    private String authorizationCode;
    private String preferredLanguage;
    private boolean attributionAllowed;
    /** Where the access button is shown, or null while it is hidden. */
    public AccessButtonLocationType accessButtonLocation;
    /** Each request and log call, in order, e.g. "logCustom:name,data". */
    public final List<String> requests = new ArrayList<>();

    public static NetflixGamesHelper getInstance() {
        if (s_instance == null) {
            s_instance = new NetflixGamesHelper();
        }
        return s_instance;
    }

    // The platform side: its events, handed to the registered handler as they happen.
    public void platformUiShown() {
        handler.onNetflixUiShown();
    }

    public void platformUiHidden() {
        handler.onNetflixUiHidden();
    }

    /** The new player's facts, all null/false when access is lost. */
    public void platformPlayerAccessChanged(PlayerAccessEventType type, String newPlayerId, String newHandle,
            String newAuthorizationCode, String newPreferredLanguage, boolean newAttributionAllowed) {
        playerId = newPlayerId;
        handle = newHandle;
        authorizationCode = newAuthorizationCode;
        preferredLanguage = newPreferredLanguage;
        attributionAllowed = newAttributionAllowed;
        handler.onPlayerAccessChanged(type.ordinal());
    }

    public void registerEventHandler(NetflixEventHandlerHelper eventHandler) {
        handler = eventHandler;
    }

    public void showNetflixAccessUiIfNecessary() {
        requests.add("showNetflixAccessUiIfNecessary");
    }

    public void showNetflixAccessButtonInLocation(Activity activity, AccessButtonLocationType location) {
        accessButtonLocation = location;
    }

    public void hideNetflixAccessButton(Activity activity) {
        accessButtonLocation = null;
    }

    public String CurrentHandle() {
        return handle;
    }

    public String CurrentPlayerID() {
        return playerId;
    }

    public String PlayerAuthorizationCode() {
        return authorizationCode;
    }

    public String PreferredLanguage() {
        return preferredLanguage;
    }

    public boolean isCurrentUserExists() {
        return playerId != null;
    }

    /** Whether the platform last reported attribution as allowed for the current player. */
    public void shouldEnablePlayerAttribution(PlayerAttributionCallback callback) {
        callback.onResult(attributionAllowed);
    }

    public void unlockAchievement(String name, NetflixResultHandlerHelper resultHandler) {
        requests.add("unlockAchievement:" + name);
        resultHandler.OnResult();
    }

    public void getAchievements(NetflixResultHandlerHelper resultHandler) {
        requests.add("getAchievements");
        resultHandler.OnResult();
    }

    public void showAchievementsPanel() {
        requests.add("showAchievementsPanel");
    }

    public void logNewGameStart() {
        requests.add("logNewGameStart");
    }

    public void logFirstTimeUserExperienceStart() {
        requests.add("logFirstTimeUserExperienceStart");
    }

    public void logFirstTimeUserExperienceComplete() {
        requests.add("logFirstTimeUserExperienceComplete");
    }

    public void logFirstTimeUserExperienceStepComplete() {
        requests.add("logFirstTimeUserExperienceStepComplete");
    }

    public void logGameComplete() {
        requests.add("logGameComplete");
    }

    public void logProgressCheckpointCompleteArcadePlay() {
        requests.add("logProgressCheckpointCompleteArcadePlay");
    }

    public void logProgressCheckpointComplete(int progress, String id, String name, String extra) {
        requests.add("logProgressCheckpointComplete:" + progress + "," + id + "," + name + "," + extra);
    }

    public void logCustom(String name, String data) {
        requests.add("logCustom:" + name + "," + data);
    }
}
