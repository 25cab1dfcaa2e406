/*
 * GameSpecific is a static hub between MainActivity, the shared helper modules and the Flutter
 * side. setActivity must run first: it gives every helper the activity, starts Util and Game, and
 * fills the static context and activity that later calls read. Lifecycle hooks send quest-sharing
 * messages to Flutter as JSON through FlutterBridge, and onStop records the background time that
 * shouldGameRestart checks. Intents from local notifications and launcher shortcuts are decoded in
 * handleIntent. Both push-token paths compare against the cached pushToken, so Adjust only hears
 * about a token when it changes.
 */
package in.mellavo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import com.adjust.sdk.Adjust;

import in.mellavo.common.Analytics;
import in.mellavo.common.Controller;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.pspn.XPromoUtil;
import in.mellavo.wordle.MainActivity;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All game specific changes will be done here.
 */

public class GameSpecific {

    /**
     * Holds the result of Game.get() from setActivity, and stays null if that call throws.
     */
    private static Game game;
    /**
     * Set by setActivity or setContext, and read by setupDailyAlarm and both push-token methods;
     * when it is null those methods use the Adjust overload that takes no context.
     */
    private static Context context = null;
    private static MainActivity activity = null;
    /**
     * Starts as "WW" only until the first handleIntent call, which resets it to "PP" and then
     * takes the shortcutIconType extra if one is present.
     */
    private static String shortcutType="WW";

    /**
     * Last token handed to Adjust. It starts empty, so the first token that differs from "" is
     * sent, and an empty token never is.
     */
    public static String pushToken = "";
    private static final String GOOGLE_OAUTH_CLIENT_ID = "";

    /**
     * Every helper receives the activity before Game.get, Util.init and Game.init run, so those
     * calls can rely on it. A failure in Game.get is only logged, and the rest of the setup still
     * runs.
     */
    public static void setActivity(MainActivity act) {
        context = act;
        activity = act;
        XPromoUtil.setActivity(activity);
        Controller.setContext(activity);
        Game.setContext(activity);
        Util.setContext(activity);
        AlarmReceiver.setAppLive(true);
        try {
            game = Game.get();
        } catch (Exception e) {
            Log.d("Crossword 2.0", "game: exception while getting: " + e.getMessage());
        }
        Util.init();
        Game.init(activity);
    }

    public static MainActivity getActivity() {
        return activity;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * Any missing key or wrong value type makes the JSON calls throw, and the exception goes to
     * Analytics. For example, {"s":true,"c":"quests","a":"x","d":{}} passes validation but logs an
     * unknown controller, because only "track" is silent.
     */
    public static void processResponse(String response) {
        try {
            Log.i("Crossword 2.0", "Got response:" + response);
            JSONObject res = new JSONObject(response);
            // fields are read only to validate the response shape
            res.getBoolean("s");
            String controller = res.getString("c");
            res.getString("a");
            res.getJSONObject("d");
            if (!controller.equals("track")) {
                Log.i("Crossword 2.0", "Unknown controller received from server:" + response);
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public static int getPushNotifLayout(boolean isSmall) {
        return 0;
    }

    public static int getPushNotifImage(boolean isSmall) {
        return 0;
    }

    public static String getPushNotifChannelName() {
        return null;
    }

    /**
     * The token is passed on to updateAdjustPushToken, which skips Adjust when the token equals
     * the cached pushToken.
     */
    public static void saveUpdatedFirebaseToken(String token) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        updateAdjustPushToken(token);
    }

    public static String getGoogleSignInClient() {
        return GOOGLE_OAUTH_CLIENT_ID;
    }

    public static boolean initLocalStorage(Context c) {
        return false;
   }

    /**
     * Reads the named file where the Flutter side keeps its files; null when it is absent.
     */
    public static String loadFromLocalStorage(String fileName) {
        // Try-with-resources closes the stream. Any failure while opening or reading, not only a
        // missing file, returns null.
        try (FileInputStream in = new FileInputStream(Util.getFlutterFilePath(fileName))) {
            return Util.convertStreamToString(in);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parent folders are created before the stream opens. The stream does not append, so existing
     * content is replaced with the UTF-8 bytes of data, and any failure is logged and returns
     * false.
     */
    public static boolean saveToLocalStorage(String fileName, String data) {
        File file = new File(Util.getFlutterFilePath(fileName));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            Analytics.logException(e);
            return false;
        }
    }

    /**
     * Both overloads ignore the function name, always send the message with isAction false and
     * ensureDataIsSaved true, and always return true.
     */
    public static boolean sendCallBack(String functionName, String msg) {
        FlutterBridge.sendDataToFlutterModule(msg,false,true);
        return true;
    }

    public static boolean sendCallBack(String jsParms) {
        FlutterBridge.sendDataToFlutterModule(jsParms,false,true);
        return true;
    }

    public static void downloadFile(String localFileName, String url, String callbackParam, String callbackFun, String errorCallbackFun) {
    }

    /**
     * The Util context is refreshed first, so the alarm is scheduled with the context this class
     * holds now.
     */
    public static void setupDailyAlarm() {
        Util.setContext(context);
        Util.setupDailyAlarm();
    }

    public static boolean platformInitCompleted() {
        return FlutterBridge.isChannelsInitialized();
    }

    public static void onCreate() {
    }

    public static void onStart() {
    }

    /**
     * Pairs with onResume: pausing asks the Flutter quests controller for shareDataBetweenGames,
     * and resuming asks for gettingSharedData. The message is sent even if building the JSON
     * fails.
     */
    public static void onPause() {
        JSONObject msgInfo = new JSONObject();
        try{
            msgInfo.put("route", "pspn");
            msgInfo.put("controller", "quests");
            msgInfo.put("action", "shareDataBetweenGames");
        }catch(Exception e){

        }

        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);

    }

    /**
     * The paused flag is cleared and the push token re-synced before Flutter is asked for the
     * shared data.
     */
    public static void onResume() {
        AlarmReceiver.setAppPaused(false);
        setAdjustPushToken();
        JSONObject msgInfo = new JSONObject();
        try{
            msgInfo.put("route", "pspn");
            msgInfo.put("controller", "quests");
            msgInfo.put("action", "gettingSharedData");

        }catch(Exception e){

        }


        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }
    public static void onRestart(Context context) {
     }

    /**
     * The timestamp saved here is what shouldGameRestart later compares with the current time.
     */
    public static void onStop() {
        long backgroundTimestamp = PSUtil.getCurrentTimestamp();

        setActivityBackgroundTime(backgroundTimestamp);
        AlarmReceiver.setAppPaused(true);
    }

    public static void onDestroy() {

    }

    public static void onBackPressed() {

    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * shortcutType is reset on every intent, so a plain launch does not keep the type from an
     * earlier shortcut. A shortcut also marks the Flutter channels uninitialized, which makes
     * platformInitCompleted false and holds back notification tracking until the flag is set
     * again.
     */
    public static void handleIntent(Intent intent) {
        //-- default short cut type
        shortcutType="PP";

        Bundle extras = intent.getExtras();

        if (extras != null) {
            String from = extras.getString("from");

            if (from != null && from.equals("local")) {
                handleNotifClick(extras);
            }
            String intentType = extras.getString("shortcutIconType");
            if (intentType != null) {
                shortcutType = intentType;
                FlutterBridge.setChannelsInitialized(false);
                Log.d("Crossword 2.0", "click shortcut type "+shortcutType);
            }
        }
    }

    public static String getShortCutClickType(){
        Log.d("Crossword 2.0", "click shortcut type 1.1"+shortcutType);
        return shortcutType;
    }

    /**
     * The extras are copied into finals so the timer callbacks can read them, and any that are
     * absent reach Track as null.
     */
    public static void handleNotifClick(Bundle b) {
        final String from = b.getString("from");
        final String trackDay = b.getString("day");
        final String notifTrackingName = b.getString("notifName");
        final String textOrImage = b.getString("textOrImage");
        final String userType = b.getString("UserType");
        final String timeType = b.getString("timeType");

        // Polls every 2000 ms for up to 20000 ms until the Flutter channels are ready, then tracks
        // the click once and cancels. onFinish makes one last attempt, and if the channels never
        // become ready the click is not tracked.
        new CountDownTimer(20000, 2000) {
            // Guards against tracking a second time from a tick that arrives in the same check
            // cycle.
            boolean trackingDone = false;

            @Override
            public void onTick(long millisUntilFinished) {
                tryToTrack();
            }

            @Override
            public void onFinish() {
                tryToTrack();
            }

            private void tryToTrack() {
                if (!trackingDone && FlutterBridge.isChannelsInitialized()) {
                    Log.i("Crossword 2.0", "notif: Tracking notif click:" + notifTrackingName);
                    Track.trackCounter(from, "click", trackDay, notifTrackingName, userType, textOrImage, timeType, "1","");
                    trackingDone = true;
                    this.cancel();
                }
            }
        }.start();
    }

    public static void chatMessageReceived(String from, String body, String stanzaId) {
        Log.i("Crossword 2.0", "chat: message received - " + from + " - " + body + " - " + stanzaId);

    }

    public static void chatUserConnectedCallback(boolean userConnected) {
        Log.i("Crossword 2.0", "chat: user connected - " + userConnected);
    }

    public static void setActivityBackgroundTime(long value) {
        MainActivity.setBackGroundTime(value);
    }

    public static long getActivityBackgroundTime() {
        return MainActivity.getBackGroundTime();
    }

    /**
     * A stored value of 0 means the app was never backgrounded. Example: backgrounded at 1000,
     * then 1901 gives 901 > 900 and restarts, while 1900 does not.
     */
    public static boolean shouldGameRestart() {
        long currentTime = PSUtil.getCurrentTimestamp();
        long backGroundTime = getActivityBackgroundTime();
        return backGroundTime != 0 && (currentTime - backGroundTime) > 900;
    }

    /**
     * Schedules the app's launch intent on an RTC alarm 100 ms ahead, then ends the process with
     * status 2, so the alarm relaunches the app afresh. The PendingIntent flags are chosen by SDK
     * level.
     */
    public static void restartGame(Context context) {
        int restartDelayMS = 100;
        Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        PendingIntent mPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mPendingIntent = PendingIntent.getActivity(context, 0, mStartActivity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }else {
            mPendingIntent = PendingIntent.getActivity(context, 0, mStartActivity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, PSUtil.getCurrentTimestampMs() + restartDelayMS, mPendingIntent);
        System.exit(2);

    }

    /**
     * Forwards the privacy data unchanged to the JS callback
     * gameSpecificObj.updateUserPrivacyDataFromDart.
     */
    public static void updateUserPrivacyDataFromDart(String userPrivacyLocalDB) {
        Util.sendJSCallBack("gameSpecificObj.updateUserPrivacyDataFromDart", userPrivacyLocalDB);
    }

    //-- all remote config defaults

    /**
     * returns XML resource id if defaults are returned via XML or -1 if defaults are returned via array
     */
    public static int getRemoteConfigsXMLDefaults() {
        return -1;
    }

    /**
     * returns contents of remote config defaults as map<string><object>
     */
    public static Map<String, Object> getRemoteConfigsMapDefaults() {
        // A new empty map on each call, so no defaults are supplied through this path.
        return new HashMap<String, Object>();
    }

    public static void remoteConfigFetchOnSuccess() {

    }

    public static void remoteConfigFetchOnFailure() {

    }

    public static void updateUserChosenConsentStatusToGame(boolean hasUserOptedOut, String hasUserChosenConsentReason) {
        Log.d("Crossword 2.0", "CCPA: DATA_PRIVACY: CONSENT: sending consent data to game " + hasUserOptedOut + ":" + hasUserChosenConsentReason);
        // The flag becomes 1 or 0 before the reason. For example, true with "user" sends "1:user".
        Util.sendJSCallBack("psPrivacyObj.updateUserChosenConsentStatusToGame", (hasUserOptedOut ? 1 : 0) + ":" + hasUserChosenConsentReason);
    }

    public static void updateCurrentConsentStatusToGame(boolean current_consent_status) {
        Log.d("Crossword 2.0", "CCPA: DATA_PRIVACY: CONSENT: sending consent status to game" + current_consent_status);
        // Sends "1" or "0"; the empty string only turns the int into text.
        Util.sendJSCallBack("psPrivacyObj.setCurrentConsentStatus", (current_consent_status ? 1 : 0) + "");
    }

    /**
     * Dispatches on argument "a". The four known actions return "true" and any other action
     * returns null. For shareOnMail, r, b and s become refId, message and subject.
     */
    public static String handleDartCall(MethodCall call) {
        String rv = null;
        String action = call.argument("a");
        Log.i("Crossword 2.0", "flutter GameSpecific handle Dart Call - action:" + action);
        switch (action) {
            case "setupDailyAlarm":
                Util.setupDailyAlarm();
                rv = "true";
                break;
            case "sendTestNotif":
                Util.sendTestNotif();
                rv = "true";
                break;
            case "shareOnMail":
                shareOnMail(call.argument("r"), call.argument("b"), call.argument("s"));
                rv = "true";
                break;
            case "setFirebaseAnalyticsUserId":
                Analytics.setFirebaseAnalyticsUserId(call.argument("r"));
                rv = "true";
                break;
        }
        return rv;
    }

    public static boolean getIsFlutterGame() {
        return true;
    }

    public static String getForceUpdateString() {
        return "2";
    }

    public static void setCallsPostPSUtilInit() {
        PSUtil.fetchAdvId();
        Analytics.fetchFirebaseAppInstanceId();
    }
    /**
     * The status text is one of the two strings the caller passes. A null permissionStatus throws
     * on unboxing inside the inner try, so the message is then sent without permStatus.
     */
    public static void callBackOnRequestPermissionResult(final Boolean permissionStatus,final  String PERMISSION_GRANTED, final String PERMISSION_DENIED) {
        try {
            JSONObject msgInfo = new JSONObject();
            try {
                msgInfo.put("route", "notifPermission");
                msgInfo.put("action", "callBackOnRequestPermissionResult");
                msgInfo.put("permStatus", permissionStatus ? PERMISSION_GRANTED : PERMISSION_DENIED);


            } catch (Exception e) {
                Log.d("Crossword 2.0", "call back request permission issue -> "+e);
            }

            FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);


        } catch (Exception e) {
            Analytics.logException(e);
        }
    }
    
    /**
     * Returns false without doing anything when setActivity has not run.
     */
    public static boolean shareOnMail(String refId, String message, String subject)
    {
        if(activity == null) {
            Log.i("Crossword 2.0", "Activity not set in contactUs");
            return false;
        }

        // Stays "0" if the package lookup throws.
        String versionName="0";
        try{
            versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        }catch(Exception e) {
        }

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // The body is rebuilt here: a line with the user, version and game ids, a device line,
        // then a divider under which the user types.
        message = "UserId: " + refId + ", Version: " + versionName + ", GameId: " + Constants.GAME_ID + "\n";
        message = message + "DeviceId: " + PSUtil.getDeviceId() + ",OS:" + Build.VERSION.RELEASE + ",Model: " + PSUtil.getDeviceModel() + ",ClientId: " + Constants.CLIENT + ", Country:" + PSUtil.getCountry() +"\n";
        message = message + "-------------------------------------\nPlease write below this line\n-------------------------------------\n";
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // The recipient is a fixed single-address array; the mailto: data limits the chooser to
        // mail apps.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"});


        // A null title lets the system use its default chooser title.
        Intent mailer = Intent.createChooser(intent, null);
        activity.startActivity(mailer);
        return true;
    }
    /**
     * Reads the id from Util.getParseId and sends it only when it differs from the cached token.
     * The cache is updated before the call to Adjust.
     */
    public static void setAdjustPushToken()
    {
        String parseInstId = Util.getParseId();
        if(!parseInstId.equals(pushToken)){
            pushToken = parseInstId;
            if(context != null)
                Adjust.setPushToken(parseInstId, context);
            else
                Adjust.setPushToken(parseInstId);
        }
    }
    /**
     * Shares pushToken with setAdjustPushToken, so whichever path sees a new token first sends it
     * and the other then skips the same value.
     */
    public static void updateAdjustPushToken(String parseInstData)
    {

        if(!parseInstData.equals(pushToken)){
            pushToken = parseInstData;
            if(context != null)
                Adjust.setPushToken(parseInstData, context);
            else
                Adjust.setPushToken(parseInstData);
        }
    }
}
