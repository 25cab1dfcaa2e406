/*
 * Covers the app's bridges to Dart and its local stores: mini-game calls and messages, data shared
 * between games in the DBHelper table, and quest notification saves. It also covers promo
 * tracking, privacy messages, and the experiment, runtime and local storage files. Each test
 * launches the app, then reads back what reached Dart, or what landed in files, the database or
 * the pending event queue.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import in.mellavo.common.DBHelper;
import in.mellavo.common.Experiment;
import in.mellavo.common.PSMiniGames;
import in.mellavo.common.PSPrivacy;
import in.mellavo.common.PSRuntime;
import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.plugin.common.MethodCall;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageTest extends AppHarness {

    /**
     * Returns the most recent call the app made to Dart. With none recorded, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static MethodCall lastCallToDart() {
        List<MethodCall> calls = dart().callsToDart;
        return calls.get(calls.size() - 1);
    }

    @Test
    public void miniGameCallsFromDartAreRelayed() throws Exception {
        launch();
        // Only score and wordsSolved are passed on; the unknown key other is dropped.
        assertEquals(true, callFromDart("LetterRush", "a", "handleMiniGamesData", "score", 120, "wordsSolved", 7, "other", 1));
        JSONObject data = new JSONObject(lastRawDataToDart());
        assertEquals(120, data.getInt("score"));
        assertEquals(7, data.getInt("wordsSolved"));
        assertFalse(data.has("other"));

        callFromDart("Boggle", "a", "closeGame", "ticketsLeft", 2);
        assertEquals(2, new JSONObject(lastRawDataToDart()).getInt("ticketsLeft"));
        // initComplete sends the game name as a bare string, not JSON.
        callFromDart("WordSearch", "a", "initComplete", "gameName", "WordSearch");
        assertEquals("WordSearch", lastRawDataToDart());
        // startRewardedVideo sends the channel's own game name.
        callFromDart("LetterHunt", "a", "startRewardedVideo");
        assertEquals("LetterHunt", lastRawDataToDart());
        callFromDart("LetterHunt", "a", "objectRevealed", "objectIndex", 3);
        assertEquals(3, new JSONObject(lastRawDataToDart()).getInt("objectIndex"));
        // The Java literal is a, backslash, n, b. Dart gets a, two backslashes, n, b, so the
        // backslash is doubled on the way.
        callFromDart("LetterRush", "a", "respHandler", "resp", "a\\nb");
        assertEquals("a\\\\nb", lastRawDataToDart());
        // playInterstitial's content is not checked, only that it adds exactly one message.
        int sent = rawDataToDart().size();
        callFromDart("LetterRush", "a", "playInterstitial");
        assertEquals(sent + 1, rawDataToDart().size());
    }

    @Test
    public void miniGameMessagesReachDart() throws Exception {
        launch();
        // The three names in the list yield the flags anagram, boggle and word_search, each set to
        // 1.
        PSMiniGames.initPSContent("LetterRush:Boggle:WordSearch");
        JSONObject content = lastDataToDart("init");
        assertEquals("PSContent", content.getString("route"));
        assertEquals(1, content.getInt("anagram"));
        assertEquals(1, content.getInt("boggle"));
        assertEquals(1, content.getInt("word_search"));

        // Boggle's config string is split at colons into named fields: Cup is the second field and
        // 5 the last.
        PSMiniGames.configData("Boggle", "t-3:Cup:50:3600:5");
        JSONObject config = lastDataToDart("config");
        assertEquals(3, config.getInt("ticketsRequiredToPlay"));
        assertEquals("Cup", config.getString("tournamentName"));
        assertEquals(5, config.getInt("ftuePlayDelay"));
        // LetterHunt's config is not mapped to names; its pieces go as a JSON array under config.
        PSMiniGames.configData("LetterHunt", "a:b:c");
        assertEquals("[\"a\",\"b\",\"c\"]", lastDataToDart("config").getJSONArray("config").toString());

        // The first field, 4, becomes currentTickets and the last becomes puzzleTheme. The call
        // also carries bannerPositionTop and isActivity as true.
        PSMiniGames.playGame("WordSearch", "4:1700000000:e1:animals");
        JSONObject open = lastDataToDart("open");
        assertEquals(4, open.getInt("currentTickets"));
        assertEquals("animals", open.getString("puzzleTheme"));
        assertEquals(true, lastCallToDart().argument("bannerPositionTop"));
        assertEquals(true, lastCallToDart().argument("isActivity"));
        // LetterHunt's data is passed unsplit under info, with bannerPositionTop false.
        PSMiniGames.playGame("LetterHunt", "raw");
        assertEquals("raw", lastDataToDart("open").getString("info"));
        assertEquals(false, lastCallToDart().argument("bannerPositionTop"));

        // curCoins is 150, the third field.
        PSMiniGames.sendIconForOutro("Boggle:2:150");
        assertEquals(150, lastDataToDart("update_data").getInt("curCoins"));
        PSMiniGames.updatePlayAnotherStatus("Boggle", "TRUE:x");
        assertTrue(lastDataToDart("updatePlayAnotherStatus").getBoolean("enablePlayAnother"));
        // The fetch request is routed to LetterRush, though no game is named.
        PSMiniGames.sendRequestDataToFlutterForFetch("f");
        assertEquals("LetterRush", lastDataToDart("fetchRequest").getString("route"));
        PSMiniGames.sendRequestDataToFlutterForRefresh("r", "/refresh");
        assertEquals("/refresh", lastDataToDart("refreshRequest").getString("refreshEndPoint"));
        PSMiniGames.checkAndShowLBLiteOnFlutter("Boggle", "lb");
        assertEquals("lb", lastDataToDart("lbLite").getString("data"));
        PSMiniGames.showTicketGrantToasterOnFlutter("Boggle", "2");
        assertEquals("2", lastDataToDart("showToaster").getString("data"));
        PSMiniGames.initLetterHunt("cfg");
        assertEquals("cfg", lastDataToDart("init").getString("config"));
        PSMiniGames.onRewardVideoComplete("Boggle");
        assertEquals("Boggle", lastDataToDart("onreward_complete").getString("route"));
        // The latest init message routes to Boggle, the last name in the list.
        PSMiniGames.initMiniGames("LetterRush:Boggle");
        assertEquals("Boggle", lastDataToDart("init").getString("route"));
    }

    @Test
    public void gamesShareTheirDataAndQuestNotificationsAreSaved() throws Exception {
        launch();
        // Written after launch. The text, trailing newline included, comes back unchanged as
        // dqData.
        writeFlutterFile(PSPNGameSpecific.QUESTS_DATA, "{\"q1\":2}\n");
        assertEquals(true, callFromDart("pspn", "a", "shareDataBetweenGames",
                "androidBundleIds", "in.mellavo.wordle", "androidGamesData", "{\"coins\":5}"));
        // The shared data lands in the row with id 25, the id paired with this package in the
        // lookup below. Try-with-resources closes both the cursor and the helper.
        try (DBHelper db = new DBHelper(activity); Cursor row = db.getData(25)) {
            assertTrue(row.moveToFirst());
            assertEquals("{\"coins\":5}", row.getString(row.getColumnIndexOrThrow("allGamesData")));
        }

        // Ids pair with packages by position: 25 with this package and 31 with the other. The
        // other package stored nothing and is left out of data.
        callFromDart("pspn", "a", "gettingSharedData",
                "androidBundleIds", "in.mellavo.wordle,com.example.other", "androidGameIds", "25,31");
        JSONObject shared = lastDataToDart("gettingSharedData");
        assertEquals("pspn", shared.getString("route"));
        JSONObject games = shared.getJSONObject("data");
        assertEquals("{\"coins\":5}", games.getJSONObject("in.mellavo.wordle").getString("allGamesData"));
        assertEquals("{\"q1\":2}\n", games.getJSONObject("in.mellavo.wordle").getString("dqData"));
        assertFalse(games.has("com.example.other"));

        // Saves for days 3 and 4 build up in one JSON object keyed by day; the second save does
        // not replace the first.
        callFromDart("pspn", "a", "saveNotifData", "notifDay", 3, "actionPerformed", true, "notifAllowed", false);
        callFromDart("pspn", "a", "saveNotifData", "notifDay", 4, "actionPerformed", false, "notifAllowed", true);
        JSONObject quests = new JSONObject(GameSpecific.loadFromLocalStorage(PSPNGameSpecific.QUESTS_NOTIF_DATA));
        assertTrue(quests.getJSONObject("3").getBoolean("actionPerformed"));
        assertTrue(quests.getJSONObject("4").getBoolean("notifAllowed"));

        // a raised schema version drops the shared table and makes it anew
        try (DBHelper db = new DBHelper(activity)) {
            db.onUpgrade(db.getWritableDatabase(), 1, 2);
            // Zero rows shows that the row written above is gone.
            assertEquals(0, db.numberOfRows());
        }
    }

    @Test
    public void xpromoNotificationsAreTrackedByOutcome() throws Exception {
        launch();
        // sent values 0, 1 and 2 become not_sent, sent and click in field 4 of each event. A
        // reason of 4 becomes the string 4 in field 5, and a null reason becomes an empty string.
        callFromDart("pspn", "a", "sendXpromoNotifTracking", "group", "g1", "category", "c1", "sent", 0, "reason", 4);
        callFromDart("pspn", "a", "sendXpromoNotifTracking", "group", "g1", "category", "c1", "sent", 1, "reason", null);
        callFromDart("pspn", "a", "sendXpromoNotifTracking", "group", "g1", "category", "c1", "sent", 2, "reason", null);

        // The three events come back in send order, so indexes 0 to 2 follow the three calls.
        List<JSONArray> tracked = pendingEventsNamed("g1");
        assertEquals(List.of("not_sent", "sent", "click"),
                List.of(tracked.get(0).getString(4), tracked.get(1).getString(4), tracked.get(2).getString(4)));
        assertEquals("4", tracked.get(0).getString(5));
        assertEquals("", tracked.get(1).getString(5));
    }

    @Test
    public void privacyStatesAndRequestsReachDart() throws Exception {
        launch();
        // The privacy JSON reaches Dart unchanged.
        assertEquals(true, callFromDart("data_privacy", "a", "sendDataPrivacyStatesToGame", "privacyData", "{\"optOut\":1}"));
        assertEquals("{\"optOut\":1}", lastRawDataToDart());
        // The choice and the law name are joined as 1:ccpa; a current status of false is sent as
        // 0.
        GameSpecific.updateUserChosenConsentStatusToGame(true, "ccpa");
        assertEquals("1:ccpa", lastRawDataToDart());
        GameSpecific.updateCurrentConsentStatusToGame(false);
        assertEquals("0", lastRawDataToDart());

        PSPrivacy.triggerCancelDeleteRequestOnDart();
        assertEquals("data_privacy", lastDataToDart("sendCancelDeletionRequest").getString("route"));
        PSPrivacy.triggerStatusUpdateForDataPrivacyRequestsOnDart();
        assertEquals("data_privacy", lastDataToDart("updateDataRequestStatus").getString("route"));
        // The reference id reaches Dart as refId.
        PSPrivacy.checkAndCancelDeleteRequestOnLogin("ref-1", "g-1");
        assertEquals("ref-1", lastDataToDart("checkAndSendCancelDeletionRequestOnLogin").getString("refId"));
    }

    @Test
    public void experimentsAndRuntimeConfigAreReadFromTheFlutterFiles() throws Exception {
        // Both files are written before launch, and a variant is looked up by expName among the
        // entries of arr.
        writeFlutterFile(Constants.EXPERIMENTS_FILE, "{\"arr\":[{\"expName\":\"hints\",\"chosenVariant\":\"2\"}]}");
        writeFlutterFile(Constants.RUNTIME_CONFIG_FILE, "{\"notifHour\":\"9\",\"maxLives\":5}");
        launch();

        assertEquals("2", Experiment.getChosenVariant("hints"));
        // An unknown experiment gives the text 0.
        assertEquals("0", Experiment.getChosenVariant("unknown"));
        // notifHour is stored as text and read back as text; maxLives is stored as a number and
        // read as an int.
        assertEquals("9", PSRuntime.getRawRuntimeString("notifHour"));
        assertEquals(5, PSRuntime.getRawRuntimeInt("maxLives"));
        // A missing runtime key gives 0.
        assertEquals(0, PSRuntime.getRawRuntimeInt("missing"));
    }

    @Test
    public void localStorageReadsAndWritesTheFlutterFiles() throws Exception {
        launch();
        // A missing file gives null, not an exception.
        assertNull(GameSpecific.loadFromLocalStorage("absent.json"));
        assertTrue(GameSpecific.saveToLocalStorage("saved.json", "{\"a\":1}"));
        assertTrue(flutterFile("saved.json").exists());
        // PSPNGameSpecific reads the same file that GameSpecific wrote.
        assertEquals(1, new JSONObject(PSPNGameSpecific.loadFromLocalStorage("saved.json")).getInt("a"));
    }
}
