/*
 * Checks, through the test harness and its local game server, how tracked events and the help
 * message leave the app. One test shows that an alarm event raised while the app is in front waits
 * locally until an immediate counter carries it out, and that an incomplete reply reaches
 * FirebaseCrashlytics as a JSONException. The other checks the helpCenter message that contactUs
 * sends to Dart.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerTest extends AppHarness {

    @Test
    public void pendingCountersGoOutWithTheNextImmediateOneAndBadRepliesAreReported() throws Exception {
        launch();
        // Waits for the launch's app_open counter to arrive, so the name checks below start after
        // the launch traffic.
        assertTrue(idleUntil(() -> server.trackedNames().contains("debug/app_open")));
        // an alarm while the app is in front is only tracked
        activity.sendBroadcast(new Intent(activity, AlarmReceiver.class).putExtra("info", "{\"type\":1}"));
        // The condition never holds, so this only idles for the whole wait while the broadcast is
        // handled; the result is ignored.
        idleUntil(() -> false);
        assertTrue(pendingEvents().contains("local/alarm_received"));
        assertFalse(server.trackedNames().contains("local/alarm_received"));

        server.completeReplies = false;
        // The count is taken before sending, so get(reported) below is the first exception raised
        // by this send.
        int reported = FirebaseCrashlytics.getInstance().exceptions.size();
        // The alarm event queued above must reach the server together with this immediate counter.
        Track.trackCounterImmediate("debug", "check", "", "", "", "", "", "", "");

        assertTrue(idleUntil(() -> server.trackedNames().contains("local/alarm_received")
                && server.trackedNames().contains("debug/check")));
        assertTrue(idleUntil(() -> FirebaseCrashlytics.getInstance().exceptions.size() > reported));
        assertTrue(FirebaseCrashlytics.getInstance().exceptions.get(reported) instanceof JSONException);
        assertTrue(pendingEvents().isEmpty());
    }

    @Test
    public void contactUsSendsTheHelpCentreTheUsersDetails() throws Exception {
        writeFlutterFile(Constants.USER_DATA_FILE, new JSONObject().put("pi", "ps-9").put("tr", "tr-9")
                .put("cn", "Ann").put("ce", "ann@mail.example").put("gi", "h9").put("createdAt", "1700000000")
                .put("email", "ann@mail.example").toString());
        JSONArray jsTracking = new JSONArray();
        // Writes twelve events, event0 to event11. The message keeps the last ten, event2 to
        // event11, so index 9 is event11.
        for (int i = 0; i < 12; i++) {
            jsTracking.put("event" + i);
        }
        writeFlutterFile(Constants.JS_TRACK_FILE, jsTracking.toString());
        launch();

        PSUtil.contactUs("ref-9", "billing", "subject", "dark", "1", "42");

        JSONObject help = null;
        // The last helpCenter message wins. If none is sent, help stays null and the first
        // getString fails the test with a NullPointerException.
        for (JSONObject message : dataToDart()) {
            if (message.optString("route").equals("helpCenter")) {
                help = message;
            }
        }
        assertEquals("ps-9", help.getString("pi"));
        assertEquals("tr-9", help.getString("tr"));
        assertEquals("Ann", help.getString("cn"));
        assertEquals("h9", help.getString("gi"));
        assertEquals("1700000000", help.getString("createdAt"));
        assertEquals("105", help.getString("v"));
        // p joins the literal PuzzlesSolved and contactUs's last argument, 42, with a caret.
        assertEquals("PuzzlesSolved^42", help.getString("p"));
        JSONArray last = new JSONArray(help.getString("t"));
        assertEquals(10, last.length());
        assertEquals("event11", last.getString(9));
    }
}
