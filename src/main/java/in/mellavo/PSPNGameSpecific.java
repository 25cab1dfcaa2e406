package in.mellavo;

import android.content.Context;

import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.pspn.Quests;
import in.mellavo.pspn.XPromoUtil;

/**
 * Use this class to call core (PSUtil) or flutterBridge native android functions.
 * Do not write any other methods here. If need be, write those in appropriate PSPN modules.
 */

public class PSPNGameSpecific {
    public static final String TAG = "Crossword 2.0";
    /**
     * Must match Constants.GAME_ID, which support mails, help requests and the shared data row carry.
     */
    public static final int GAME_ID = 25;

    public static final String QUESTS_DATA = "wordle_quests.json";
    public static final String QUESTS_NOTIF_DATA = "notif_wordle_quests.json";
    public static final String QUESTS_COME_BACK_NOTIF = "come_back_notif_wordle_quests.json";

    /**
     * Only Track gets this context; other modules get theirs through GameSpecific.setActivity.
     */
    public static void setContext(Context context) {
        Track.setContext(context);
    }

    public static void sendJSCallBack(String functionName, String msg) {
        Util.sendJSCallBack(functionName, msg);
    }

    public static void saveFileAs(String blobData, byte[] dataJSON) {

    }


    public static void showMessage(String text) {
        PSUtil.showMessage(text);
    }

    public static void logException(Exception exception){
        Analytics.logException(exception);
    }

/////////////////////////////////////////////////////////////////////////////
//-- XPROMO methods
////////////////////////////////////


    public static void gettingSharedData(String androidBundleIds, String androidGameIds) {
        XPromoUtil.gettingSharedData(androidBundleIds, androidGameIds);
    }

    public static void shareDataBetweenGames(String androidBundleIds, String androidGamesData) {
        XPromoUtil.shareDataBetweenGames(androidBundleIds, androidGamesData);
    }

    public static void saveNotifData(int notifDay, boolean actionPerformed, boolean notifAllowed){
        Quests.saveNotifData(notifDay, actionPerformed, notifAllowed);
    }

    /**
     * Reads the named file where the Flutter side keeps its files; null when it is absent.
     */
    public static String loadFromLocalStorage(String filename) {
        return GameSpecific.loadFromLocalStorage(filename);
    }

    /**
     * Writes the named file where the Flutter side keeps its files; false when it fails.
     */
    public static boolean saveToLocalStorage(String filename, String data) {
        return GameSpecific.saveToLocalStorage(filename, data);
    }

    public static void sendDataToFlutterModule(String data, boolean isCrossGameData) {
        FlutterBridge.sendDataToFlutterModule(data,isCrossGameData);
    }

    public static long getCurrentServerTime() {
        return PSUtil.getCurrentServerTime();
    }

    public static void sendDataToFlutterModule(String data, boolean isAction, boolean ensureDataIsSaved) {

        FlutterBridge.sendDataToFlutterModule(data,isAction,ensureDataIsSaved);
    }

    /**
     * The reason is read only when sent is 0, and the code stays empty otherwise. A null sent, or
     * a null reason when sent is 0, throws on unboxing. Any other sent value is still tracked with
     * an empty status.
     */
    public static void sendXpromoNotifTracking(String group, String category, Integer sent, Integer reason){
        String status="";
        String code="";
        // 0: not sent, 1: sent, 2: clicked
        switch (sent){
            case 0:
                status="not_sent";
                code=reason.toString();
                break;
            case 1:
                status="sent";
                break;
            case 2:
                status="click";
                break;
        }
        Track.trackCounterNative("XPROMO", group, category, "xpromo_notif",status, code,"", "1","");
    }

}
