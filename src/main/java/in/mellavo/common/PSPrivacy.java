/*
 * Handles data-privacy requests between native code and Flutter. Three methods send messages on
 * the data_privacy route asking the Dart side to cancel a deletion, refresh request status, or
 * check for a pending deletion on login using refId and gid. sendDataPrivacyStatesToGame carries
 * the Dart side's privacy data back into the game through GameSpecific.
 */
package in.mellavo.common;

import android.util.Log;

import in.mellavo.GameSpecific;
import in.mellavo.common.flutter.FlutterBridge;

import org.json.JSONObject;

public class PSPrivacy {
    private static final String FLUTTER_ROUTE_NAME = "data_privacy";

    public static void triggerCancelDeleteRequestOnDart(){
        JSONObject msgInfo = new JSONObject();
        try {
            msgInfo.put("route", FLUTTER_ROUTE_NAME);
            msgInfo.put("action", "sendCancelDeletionRequest");
        } catch (Exception e) {}
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    public static void triggerStatusUpdateForDataPrivacyRequestsOnDart(){
        JSONObject msgInfo = new JSONObject();
        try {
            msgInfo.put("route", FLUTTER_ROUTE_NAME);
            msgInfo.put("action", "updateDataRequestStatus");
        } catch (Exception e) {}
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    public static void checkAndCancelDeleteRequestOnLogin(String refId, String gid){
        JSONObject msgInfo = new JSONObject();
        try {
            msgInfo.put("route", FLUTTER_ROUTE_NAME);
            msgInfo.put("action", "checkAndSendCancelDeletionRequestOnLogin");
            msgInfo.put("refId", refId);
            msgInfo.put("gid", gid);
        } catch (Exception e) {}
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    public static void sendDataPrivacyStatesToGame(String privacyData) {
        Log.d("Crossword 2.0", "Flutter call back to native:" + privacyData);
        GameSpecific.updateUserPrivacyDataFromDart(privacyData);
    }
}
