/*
 * Drives the game-request and link-share dialogs through FacebookWrapper, answers each started
 * dialog screen with a chosen result intent via FacebookTest.answer, and reads back the report
 * sent to Dart via lastToDart. A request answered with recipients reports success 0 with the ids
 * joined by commas. One answered without recipients sends no report and shows a toast instead. A
 * share answered OK reports its post id with success 0, and a cancelled share reports success 1.
 */
package in.mellavo;

import static in.mellavo.FacebookTest.answer;
import static in.mellavo.FacebookTest.lastToDart;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import in.mellavo.common.FacebookWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** On its own: Facebook's dialogs are made once, on the activity of the app's first use. */
@RunWith(RobolectricTestRunner.class)
public class FacebookDialogsTest extends AppHarness {

    @Test
    public void appRequestsAndSharesReportTheirOutcome() throws Exception {
        launch();
        FacebookWrapper.appRequests("{\"message\":\"Play with me\",\"to\":\"11,22\"}");
        // Peeking leaves the started dialog queued, so answer can still take it and check its
        // request code.
        assertEquals("11,22", shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra("to"));
        answer(activity, GameRequestDialog.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("request", "req-1").putStringArrayListExtra("to", new ArrayList<>(List.of("11", "22"))));
        JSONObject request = lastToDart("appRequest");
        assertEquals("req-1", request.getString("request"));
        assertEquals("11,22", request.getString("to"));
        assertEquals(0, request.getInt("success"));

        // Without clearing, lastToDart would still find the first request's report and the null
        // check below would fail.
        dart().callsToDart.clear();
        FacebookWrapper.appRequests("{\"message\":\"Play with me\"}");
        // The result carries a request id but no "to" list, which is the no-friends case.
        answer(activity, GameRequestDialog.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("request", "req-2"));
        assertEquals(null, lastToDart("appRequest"));
        assertEquals("You have not selected any friends. Please select a friend to continue.", ShadowToast.getTextOfLatestToast());

        FacebookWrapper.shareLink("https://games.example/wordy");
        answer(activity, ShareDialog.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("post_id", "post-1"));
        assertEquals("post-1", lastToDart("linkShare").getString("postId"));
        assertEquals(0, lastToDart("linkShare").getInt("success"));

        FacebookWrapper.shareLink("https://games.example/wordy");
        // A cancelled result with no data still produces a linkShare report.
        answer(activity, ShareDialog.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(1, lastToDart("linkShare").getInt("success"));
    }

}
