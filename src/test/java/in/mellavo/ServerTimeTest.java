/*
 * Checks that resuming the app syncs the server time into the serverTimePrefs preferences. While
 * replies are incomplete, the app asks again on the next resume. Once synced, the time advances
 * with the clock and is not asked for again.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import in.mellavo.common.PSServerTime;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** On its own: once synced, the server time is not asked again in this process. */
@RunWith(RobolectricTestRunner.class)
public class ServerTimeTest extends AppHarness {

    @Test
    public void resumeSyncsTheServerTimeAndAsksAgainWhileTheReplyLacksIt() throws Exception {
        server.completeReplies = false;
        launch();
        assertTrue(idleUntil(() -> server.pings == 1));
        idleUntil(() -> false);
        SharedPreferences prefs = activity.getSharedPreferences("in.mellavo.wordle.serverTimePrefs", Context.MODE_PRIVATE);
        // The incomplete reply leaves no synced time behind.
        assertFalse(prefs.contains("last_synced_server_time"));

        server.completeReplies = true;
        controller.pause().resume();
        assertTrue(idleUntil(() -> prefs.getLong("last_synced_server_time", 0) > 0));
        long synced = prefs.getLong("last_synced_server_time", 0);

        // Robolectric's SystemClock.sleep moves the test clock on at once. One hundred seconds
        // later, both readings must equal synced + 100 within 1, so the time is kept in seconds.
        SystemClock.sleep(Duration.ofSeconds(100).toMillis());
        assertEquals(synced + 100, PSServerTime.getCurrentTime(), 1);
        assertEquals(synced + 100, ((Number) callFromDart("pspn", "a", "getCurrentServerTime")).longValue(), 1);

        controller.pause().resume();
        idleUntil(() -> false);
        // There are still two pings: the third resume asks nothing once the time is synced.
        assertEquals(2, server.pings);
    }
}
