/*
 * Tests login, logout, token refresh and the playing-friends fetch by calling the "facebook" route
 * as Dart would, answering the login screen through the activity's shadow, and reading the reports
 * from the messages sent to Dart. Canned replies registered for "/me" and "/me/friends" decide
 * whether the profile and friend lookups succeed. FacebookDialogsTest also uses the static helpers
 * lastToDart and answer. Each test starts from the launch done in the @Before method.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;

import in.mellavo.common.FacebookWrapper;
import in.mellavo.common.Friends;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest extends AppHarness {
    @Before
    public void launchTheGame() {
        launch();
    }

    /** Facebook's last report to Dart of this type. */
    static JSONObject lastToDart(String type) throws Exception {
        JSONObject found = null;
        // Every message is scanned and found is overwritten on each match, so the last match wins,
        // and null comes back when nothing matches; optString gives an empty string for a missing
        // key, so messages without a route or type are skipped rather than throwing.
        for (JSONObject message : dataToDart()) {
            if (message.optString("route").equals("facebook") && message.optString("type").equals(type)) {
                found = message;
            }
        }
        return found;
    }

    /** Facebook's screen answers, and the activity hands the result on as MainActivity does. */
    static void answer(Activity activity, int requestCode, int resultCode, Intent result) {
        // Takes and removes the next activity started for a result, so a dialog must have been
        // started beforehand; the request-code check catches a result handed to the wrong screen.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, result);
        // Idling runs what was posted while the result was handled, so the report to Dart is there
        // when the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The result the login screen gives on success: the user id, and the granted permissions as a
     * string-list extra.
     */
    private static Intent signedIn(String userId, String... permissions) {
        return new Intent().putExtra("user_id", userId)
                .putStringArrayListExtra("permissions", new ArrayList<>(List.of(permissions)));
    }

    @Test
    public void loginReportsTheTokenAndProfileAndLogoutEndsIt() throws Exception {
        GraphRequest.registerResponse("/me", new JSONObject().put("id", "fb-1").put("name", "Ann").put("email", "ann@mail.example"));
        assertFalse((Boolean) callFromDart("facebook", "a", "isLoggedIn"));

        // Permissions go as one comma-separated string; these read permissions start the login
        // screen with "publish" false.
        assertEquals(true, callFromDart("facebook", "a", "login", "p", "email,public_profile"));
        assertFalse(shadowOf(activity).peekNextStartedActivityForResult().intent.getBooleanExtra("publish", true));
        answer(activity, LoginManager.REQUEST_CODE, Activity.RESULT_OK, signedIn("fb-1", "email", "public_profile"));

        JSONObject login = lastToDart("login");
        assertEquals(0, login.getInt("success"));
        // The reported token is the one current after the result is handled, and the permissions
        // come back joined by commas.
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), login.getString("accessToken"));
        assertEquals("email,public_profile", login.getString("permissions"));
        assertEquals("Ann", login.getString("name"));
        assertEquals(true, callFromDart("facebook", "a", "isLoggedIn"));

        callFromDart("facebook", "a", "logout");
        assertEquals(false, callFromDart("facebook", "a", "isLoggedIn"));
    }

    @Test
    public void aCancelledOrFailedLoginReportsFailure() throws Exception {
        // Asking for publish_actions starts the login screen with "publish" true.
        callFromDart("facebook", "a", "login", "p", "publish_actions");
        assertTrue(shadowOf(activity).peekNextStartedActivityForResult().intent.getBooleanExtra("publish", false));
        answer(activity, LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(-1, lastToDart("login").getInt("success"));
        assertFalse(FacebookWrapper.isFacebookLoggedIn());

        // Cleared so each failure check below reads only its own attempt's report.
        dart().callsToDart.clear();
        callFromDart("facebook", "a", "login", "p", "email");
        // An OK result that carries an error extra still counts as a failed login.
        answer(activity, LoginManager.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("error", "network"));
        assertEquals(-1, lastToDart("login").getInt("success"));

        // signed in, but the profile request fails
        GraphRequest.registerResponse("/me", new JSONObject().put("error", new JSONObject().put("message", "denied")));
        dart().callsToDart.clear();
        callFromDart("facebook", "a", "login", "p", "email");
        answer(activity, LoginManager.REQUEST_CODE, Activity.RESULT_OK, signedIn("fb-2", "email"));
        // Sign-in itself went through, yet the report is -1 because the profile could not be
        // fetched.
        assertEquals(-1, lastToDart("login").getInt("success"));
    }

    @Test
    public void refreshTokenSendsAValidTokenAndRenewsAnExpiredOne() throws Exception {
        // A token valid for another hour is sent unchanged, with its permission set in the
        // permissions field.
        AccessToken.setCurrentAccessToken(new AccessToken("t-valid", "fb-1", Set.of("email"),
                new Date(System.currentTimeMillis() + 3600_000)));
        callFromDart("facebook", "a", "refreshToken");
        assertEquals("t-valid", lastToDart("refreshToken").getString("accessToken"));
        assertEquals("email", lastToDart("refreshToken").getString("permissions"));

        // Expired one second ago, so refreshToken renews it; the idle lets the renewal finish, and
        // the renewed token must also be the new current one.
        AccessToken.setCurrentAccessToken(new AccessToken("t-old", "fb-1", Set.of("email"),
                new Date(System.currentTimeMillis() - 1000)));
        callFromDart("facebook", "a", "refreshToken");
        shadowOf(Looper.getMainLooper()).idle();
        String renewed = lastToDart("refreshToken").getString("accessToken");
        assertNotEquals("t-old", renewed);
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), renewed);
    }

    @Test
    public void playingFriendsAreKeptAndTheirFileNamedToDart() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("t-1", "fb-1", Set.of("user_friends"),
                new Date(System.currentTimeMillis() + 3600_000)));
        GraphRequest.registerResponse("/me/friends", new JSONObject("{\"data\":[{\"id\":\"7\",\"name\":\"Bo\"}]}"));

        FacebookWrapper.getPlayingFriends();
        // The idle lets the friends reply be handled before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Bo", Friends.playingFriends.getJSONObject(0).getString("name"));
        // Dart is told only the file name and apiId 1; the friend data itself is kept in
        // Friends.playingFriends and saved to that file in Flutter's files.
        JSONObject api = lastToDart("api");
        assertEquals("friendsData1.json", api.getString("data"));
        assertEquals(1, api.getInt("apiId"));
        String saved = new String(Files.readAllBytes(flutterFile("friendsData1.json").toPath()), StandardCharsets.UTF_8);
        assertEquals("Bo", new JSONObject(saved).getJSONArray("data").getJSONObject(0).getString("name"));
    }
}
