/*
 * Connects native code and the Flutter engine over one MethodChannel. setActivity opens the
 * channel on the engine's Dart executor, routes incoming calls to onMethodCall, and delivers any
 * messages queued while the channel was closed. Native data goes to Dart as "nativeData" calls and
 * lifecycle states as "nativeState" calls. Before the channel exists, data is queued only when the
 * caller asks, and states are dropped. Incoming calls are dispatched by method name to the handler
 * for that route, and its return value, or an error, becomes the Dart call's result.
 */
package in.mellavo.common.flutter;

import android.app.Activity;
import android.util.Log;

import in.mellavo.GameSpecific;
import in.mellavo.PSPNGameSpecific;
import in.mellavo.common.FacebookWrapper;
import in.mellavo.common.PSMiniGames;
import in.mellavo.common.PSNotifPermAndroid;
import in.mellavo.common.PSPrivacy;
import in.mellavo.common.PSUtil;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The native end of the method channel to Dart. Dart calls in with its route as the method name
 * and its action in argument "a"; native sends data and lifecycle states to Dart.
 */
public class FlutterBridge {
    public static final String CHANNEL = "in.mellavo.wordle/bridge";

    /**
     * Public so other code, such as the test harness, can reach the engine's Dart executor.
     */
    public static FlutterEngine flutterEngine = null;
    private static MethodChannel channel = null;
    /**
     * Set true by setActivity and by every call from Dart; the public setter lets other code mark
     * it false.
     */
    private static boolean channelsInitialized = false;
    /**
     * Copied into each data message when it is built, so queued messages keep the value from queue
     * time.
     */
    private static boolean flutterBannerPositionTop = false;
    // Messages sent with ensureDataIsSaved before the channel is open
    private static final List<Map<String, Object>> pendingData = new ArrayList<>();

    /**
     * The channel is created before the flush so the queued messages have a target. They are
     * delivered in the order they were added, then cleared so a later setActivity does not resend
     * them.
     */
    public static void setActivity(Activity act, FlutterEngine engine) {
        flutterEngine = engine;
        channel = new MethodChannel(engine.getDartExecutor(), CHANNEL);
        channel.setMethodCallHandler(FlutterBridge::onMethodCall);
        setChannelsInitialized(true);
        for (Map<String, Object> data : pendingData) {
            channel.invokeMethod("nativeData", data);
        }
        pendingData.clear();
    }

    public static boolean isChannelsInitialized() {
        return channelsInitialized;
    }

    public static void setChannelsInitialized(boolean initialized) {
        channelsInitialized = initialized;
    }

    public static void setFlutterBannerPositionTop(boolean top) {
        flutterBannerPositionTop = top;
    }

    /**
     * Here the second flag is isActivity, and isAction and ensureDataIsSaved are false, so the
     * message is dropped if the channel is not open.
     */
    public static void sendDataToFlutterModule(String data, boolean isActivity) {
        sendDataToFlutterModule(data, isActivity, false, false);
    }

    /**
     * Here the second flag is isAction and isActivity is false. The two same-typed overloads
     * differ only in argument count.
     */
    public static void sendDataToFlutterModule(String data, boolean isAction, boolean ensureDataIsSaved) {
        sendDataToFlutterModule(data, false, isAction, ensureDataIsSaved);
    }

    public static void sendDataToFlutterModule(String data, boolean isActivity, boolean isAction,
                                               boolean ensureDataIsSaved) {
        Map<String, Object> message = new HashMap<>();
        message.put("data", data);
        message.put("isActivity", isActivity);
        message.put("isAction", isAction);
        message.put("bannerPositionTop", flutterBannerPositionTop);
        // Once the channel exists it is used directly, so ensureDataIsSaved only matters before
        // setActivity.
        if (channel != null) {
            channel.invokeMethod("nativeData", message);
        } else if (ensureDataIsSaved) {
            pendingData.add(message);
        } else {
            Log.i("Crossword 2.0", "flutter: channel not ready, dropping " + data);
        }
    }

    /**
     * States are never queued, so one sent before setActivity is lost.
     */
    public static void sendStateToFlutterModule(String route, String state) {
        if (channel == null) {
            return;
        }
        Map<String, Object> message = new HashMap<>();
        message.put("route", route);
        message.put("state", state);
        channel.invokeMethod("nativeState", message);
    }

    /**
     * Every exception from a route handler comes back to Dart as an error with code "native"
     * instead of escaping. This includes a missing "a" argument in a pspn call.
     */
    private static void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // A call from Dart shows the Flutter side is up again, e.g. after a shortcut launch
        setChannelsInitialized(true);
        try {
            switch (call.method) {
                case PSUtil.FLUTTER_ROUTE_NAME:
                    result.success(PSUtil.handleDartCall(call));
                    break;
                case "gameSpecific":
                    result.success(GameSpecific.handleDartCall(call));
                    break;
                case "notifPermission":
                    result.success(PSNotifPermAndroid.handleDartCall(call));
                    break;
                case "facebook":
                    result.success(FacebookWrapper.handleDartCall(call));
                    break;
                // All four mini-game routes share one handler, which receives the whole call,
                // including its method name.
                case PSMiniGames.LETTER_RUSH:
                case PSMiniGames.LETTER_HUNT:
                case PSMiniGames.BOGGLE:
                case PSMiniGames.WORD_SEARCH:
                    result.success(PSMiniGames.handleDartCall(call));
                    break;
                case "pspn":
                    result.success(handlePspnCall(call));
                    break;
                case "data_privacy":
                    // The privacyData argument is passed on as is, and the call always answers
                    // true.
                    PSPrivacy.sendDataPrivacyStatesToGame(call.argument("privacyData"));
                    result.success(true);
                    break;
                // An unknown route answers notImplemented, which Dart sees differently from a null
                // success.
                default:
                    result.notImplemented();
            }
        } catch (Exception e) {
            result.error("native", e.toString(), null);
        }
    }

    private static Object handlePspnCall(MethodCall call) {
        // A missing "a" makes the switch on a null String throw NullPointerException, which
        // onMethodCall turns into a "native" error.
        String action = call.argument("a");
        switch (action) {
            case "gettingSharedData":
                PSPNGameSpecific.gettingSharedData(call.argument("androidBundleIds"), call.argument("androidGameIds"));
                return true;
            case "shareDataBetweenGames":
                PSPNGameSpecific.shareDataBetweenGames(call.argument("androidBundleIds"), call.argument("androidGamesData"));
                return true;
            case "saveNotifData":
                // The casts unbox the arguments, so notifDay must arrive as an int and both flags
                // as booleans; a missing one fails the call.
                PSPNGameSpecific.saveNotifData((Integer) call.argument("notifDay"),
                        (Boolean) call.argument("actionPerformed"), (Boolean) call.argument("notifAllowed"));
                return true;
            case "getCurrentServerTime":
                // The only pspn action that returns data. The others answer true once their work
                // is done, and an unknown action answers null.
                return PSPNGameSpecific.getCurrentServerTime();
            case "sendXpromoNotifTracking":
                PSPNGameSpecific.sendXpromoNotifTracking(call.argument("group"), call.argument("category"),
                        call.argument("sent"), call.argument("reason"));
                return true;
            default:
                return null;
        }
    }
}
