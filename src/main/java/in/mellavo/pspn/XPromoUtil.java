/*
 * Writes and reads the cross-game data that each of the publisher's games keeps in its own
 * database. shareDataBetweenGames stores this game's data and quest data with the current server
 * time. gettingSharedData opens the database of each listed game through that game's package
 * context, collects its row, and sends the result to Flutter as one gettingSharedData message.
 * setActivity must run first, since both methods use the stored activity.
 */
package in.mellavo.pspn;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import in.mellavo.GameSpecific;
import in.mellavo.PSPNGameSpecific;
import in.mellavo.common.DBHelper;

import org.json.JSONObject;

/**
 * Data shared between the publisher's games: each game keeps its row in its own PSShareData.db.
 */
public class XPromoUtil {
    private static Activity activity = null;

    public static void setActivity(Activity act) {
        activity = act;
    }

    public static void shareDataBetweenGames(String bundleIds, String gamesData) {
        String questsData = GameSpecific.loadFromLocalStorage(PSPNGameSpecific.QUESTS_DATA);
        // Try-with-resources closes the helper after the write; missing quest data is stored as
        // "".
        try (DBHelper db = new DBHelper(activity)) {
            db.insertContact(gamesData, questsData == null ? "" : questsData, PSPNGameSpecific.getCurrentServerTime());
        }
    }

    /**
     * bundleIds and gameIds are comma-separated and in step. A game that is not installed, or has
     * no row, is left out.
     */
    public static void gettingSharedData(String bundleIds, String gameIds) {
        // Ids are trimmed but package names are not. "x.one,x.two" with "25, 31" pairs x.one with
        // 25 and x.two with 31.
        String[] bundles = bundleIds.split(",");
        String[] games = gameIds.split(",");
        JSONObject sharedData = new JSONObject();
        // Stops at the shorter list, so extra package names or ids are ignored.
        for (int i = 0; i < bundles.length && i < games.length; i++) {
            try {
                // The running game opens its own database directly. Another game's database is
                // reached through createPackageContext, which throws when that package is not
                // installed.
                Context gameContext = bundles[i].equals(activity.getPackageName())
                        ? activity : activity.createPackageContext(bundles[i], 0);
                try (DBHelper db = new DBHelper(gameContext);
                     Cursor row = db.getData(Integer.parseInt(games[i].trim()))) {
                    // An empty cursor means that game has no row with this id, so the game is left
                    // out.
                    if (row.moveToFirst()) {
                        JSONObject game = new JSONObject();
                        game.put(DBHelper.CONTACTS_COLUMN_ALL_GAMES_DATA, row.getString(row.getColumnIndexOrThrow(DBHelper.CONTACTS_COLUMN_ALL_GAMES_DATA)));
                        game.put(DBHelper.CONTACTS_COLUMN_DAILY_QUEST_DATA, row.getString(row.getColumnIndexOrThrow(DBHelper.CONTACTS_COLUMN_DAILY_QUEST_DATA)));
                        game.put(DBHelper.CONTACTS_COLUMN_LAST_UPDATE, row.getLong(row.getColumnIndexOrThrow(DBHelper.CONTACTS_COLUMN_LAST_UPDATE)));
                        sharedData.put(bundles[i], game);
                    }
                }
            } catch (Exception e) {
                // A missing package, an id that is not a number or a failed query skips only this
                // game, and the loop goes on.
                Log.i("Crossword 2.0", "xpromo: no shared data for " + bundles[i] + ": " + e);
            }
        }
        JSONObject msgInfo = new JSONObject();
        try {
            msgInfo.put("route", "pspn");
            msgInfo.put("controller", "quests");
            msgInfo.put("action", "gettingSharedData");
            msgInfo.put("data", sharedData);
        } catch (Exception e) {
            PSPNGameSpecific.logException(e);
        }
        // Sent even when no game had data, with an empty data object.
        PSPNGameSpecific.sendDataToFlutterModule(msgInfo.toString(), true);
    }
}
