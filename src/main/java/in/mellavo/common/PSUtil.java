/*
 * A static hub that an Android activity drives. init stores the activity as the shared Activity
 * and Context, passes it to the analytics, experiment, tracking, user and Flutter bridge helpers,
 * and reports device details. The lifecycle methods then send each event both to GameSpecific and
 * to Flutter under the psUtil route. The readers use the stored references, so init or setContext
 * must run first, and some return 0, false or empty when a reference is null. handleDartCall maps
 * Dart action names onto those readers, and forceUpdate runs a Play in-app update kept in static
 * fields.
 */
package in.mellavo.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.adjust.sdk.Adjust;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.facebook.CallbackManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import in.mellavo.Constants;
import in.mellavo.GameSpecific;
import in.mellavo.common.experimental.AdIntelligence;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.common.flutter.FlutterViewActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PSUtil {

    /**
     * Route name under which every lifecycle event and this class's state messages are sent to the
     * Flutter module.
     */
    public static final String FLUTTER_ROUTE_NAME = "psUtil";

    /**
     * Set only by init. The UI-facing methods read it: toasts, dialogs, display metrics, battery
     * and the update flow. Methods that do not check it for null need init to have run first.
     */
    private static Activity activity = null;
    /**
     * Set by init to the same activity, or replaced through setContext. The file, package,
     * network, settings and memory readers use it.
     */
    private static Context context = null;
    /**
     * True from onPause until the next onResume. Read through getAppPaused.
     */
    private static boolean appPaused = false;
    private static RequestQueue mRequestQueue = null;
    /**
     * Set true in onResume and false in onStop. It is combined with
     * FlutterViewActivity.isMovingToFlutter to tell a switch between the app's own screens from a
     * real return to the app.
     */
    private static boolean isMovingToGame = false;
    /**
     * Milliseconds, used as both the duration and the tick interval of the timer started in init.
     */
    private static int delayedInitTime = 1500;
    /**
     * Created anew by each forceUpdate call. The Install button of popupSnackbarForCompleteUpdate
     * also reads it, so it must outlive the call that made it.
     */
    private static AppUpdateManager appUpdateManager = null;
    private static InstallStateUpdatedListener installStateUpdatedListener = null;
    /**
     * Version code the store offers, recorded by forceUpdate when an update is available.
     */
    private static int versionNumberToUpdate = 0;
    /**
     * Seconds since the epoch of the last real connectivity query. With userIsNetworkConnected it
     * forms the short cache that hasNetworkConnectivity reads.
     */
    private static long lastNetworkCheck = 0;
    /**
     * Cached answer of the last connectivity query. It is true before any query has run.
     */
    private static boolean userIsNetworkConnected = true;

    /**
     * Must run before most other methods, because it stores the activity they read. Every helper
     * gets the activity before Experiment.get and Track.get run. Device info is reported last, so
     * getDeviceWidth, getCountry and the rest already see a set activity.
     */
    public static void init(Activity act, FlutterEngine flutterEngine) {
        activity = act;
        context = act;
        AdIntelligence.init(activity);
        Analytics.init(activity);
        Controller.setContext(activity);
        FacebookWrapper.setActivity(activity);
        Experiment.setContext(activity);
        Track.setContext(activity);
        User.setContext(activity);

        PSRuntime.init(activity);
        PSServerTime.init(activity);

        FlutterBridge.setActivity(activity, flutterEngine);

        // The game hooks run only once the shared helpers and the Flutter bridge have their
        // activity.
        GameSpecific.setCallsPostPSUtilInit();
        PSNotifPermAndroid.init();

        new CountDownTimer(delayedInitTime, delayedInitTime) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
            }
        }.start();

        // A failure in either fetch is printed and swallowed, so the device info below is still
        // reported.
        try {
            Experiment.get();
            Track.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Numbers and the online flag become strings by concatenation with an empty string. Since
        // lastNetworkCheck starts at zero, isOnline here makes a real connectivity query rather
        // than using the cache.
        Analytics.setDeviceInfo(PSUtil.getCpuArch(), "" + PSUtil.getDeviceWidth(), "" + PSUtil.getDeviceHeight(), PSUtil.getDeviceModel(), PSUtil.getDeviceId(), PSUtil.getCountry(), "" + PSUtil.isOnline());


    }

    /**
     * Only affects the timer of an init call made after it.
     */
    public static void setDelayedInitTime(int val) {
        delayedInitTime = val;
    }


    public static void onCreate(Bundle savedInstanceState) {
        GameSpecific.onCreate();
    }

    public static void onStart() {
        Log.d("Crossword 2.0", "activity starting");
        FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onStart");
        GameSpecific.onStart();
    }

    /**
     * Before Flutter and the game hooks are told, this either restarts the game when GameSpecific
     * asks for it, or clears the recorded background time.
     */
    public static void onRestart(Context context) {
        Log.d("Crossword 2.0", "activity re-starting");
        if (GameSpecific.shouldGameRestart()) {
            GameSpecific.restartGame(context);
        } else {
            GameSpecific.setActivityBackgroundTime(0);
        }
        FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onRestart");
        GameSpecific.onRestart(context);
    }

    /**
     * Clears the paused flag and sets isMovingToGame before the resume check, so isActualAppResume
     * here reduces to the negation of FlutterViewActivity.isMovingToFlutter. App-open analytics, a
     * server time fetch and the game's resume hook run only in that case. The resume report is
     * sent every time.
     */
    public static void onResume() {
        Log.d("Crossword 2.0", "activity resuming");
        appPaused = false;
        isMovingToGame = true;
        FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onResume");
        if (isActualAppResume()) {
            Analytics.setAppOpen();
            PSServerTime.fetchServerTime();
            GameSpecific.onResume();
        }
        Analytics.sendReport("App resumed");

    }

    public static void onPause() {
        // Set before the hooks run, so code they call already sees the app as paused.
        appPaused = true;
        FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onPause");
        GameSpecific.onPause();
        Analytics.sendReport("App paused");

    }

    public static void onStop() {
        // Clearing the flag here lets the next onResume count as a real resume unless the Flutter
        // flag says otherwise.
        isMovingToGame = false;
        FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onStop");
        GameSpecific.onStop();
    }

    public static void onDestroy() {
        FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onDestroy");
        GameSpecific.onDestroy();
    }

    public static void onBackPressed() {
        FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onBackPressed");
        GameSpecific.onBackPressed();
    }

    /**
     * The result is offered down a chain: first the game hook, then the Facebook callback manager.
     * Only when neither claims it, and the callback manager exists, is request code 100 read as
     * speech input, logging the first recognised phrase.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = GameSpecific.onActivityResult(requestCode, resultCode, data);

        CallbackManager fbCallbackManager = FacebookWrapper.getCallbackManager();
        if (!handled && fbCallbackManager != null && !fbCallbackManager.onActivityResult(requestCode, resultCode, data)) {
            // Result of a speech input request
            if (requestCode == 100) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    Log.i("Crossword 2.0", "Result of speech input:" + result.get(0));
                }
            }
        }
    }

    /**
     * Replaces only the Context. activity stays as init set it, so the UI methods keep using the
     * original activity.
     */
    public static void setContext(Context con) {
        context = con;
    }

    public static void handleNotifClick(Bundle b) {
        GameSpecific.handleNotifClick(b);
    }

    public static String getFilesDirPath() {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Parent of the cache directory, which is the app's private data directory.
     */
    public static String getBaseDirPath() {
        return context.getCacheDir().getParent();
    }

    public static String getCacheDirPath() {
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * Returns null when external storage is unavailable: getExternalCacheDir then gives null, and
     * the exception from calling getParent on it is swallowed.
     */
    public static String getExternalBaseDirPath() {
        String dir = null;
        try {
            dir = context.getExternalCacheDir().getParent();
        } catch (Exception e) {
        }
        return dir;
    }

    public static boolean getAppPaused() {
        return appPaused;
    }

    /**
     * From Lollipop on, the capacity percentage is read directly from BatteryManager. Older
     * versions read the sticky battery-changed intent, registered with a null receiver, and scale
     * its level. For example, level 45 of scale 50 gives 45*100/50 = 90.
     */
    public static int getBatteryLevel() {
        int batteryLevel = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager bm = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
            batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            Intent intent = new ContextWrapper(activity.getApplicationContext()).registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            batteryLevel = (intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100) / intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }

        return batteryLevel;
    }

    public static String getAndroidId() {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i("Crossword 2.0", "Android id for user:" + androidId);
        return androidId;
    }

    public static boolean isTablet() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels / metrics.densityDpi;
        int height = metrics.heightPixels / metrics.densityDpi;

        double screenDiagonal = Math.sqrt(width * width + height * height);
        return screenDiagonal >= 5.7;
    }

    /**
     * Builds the Volley queue on first use, on the application context with a HurlStack, and
     * returns the same queue on later calls.
     */
    public static RequestQueue getmRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(activity.getApplicationContext(), new HurlStack());
        }

        return mRequestQueue;
    }

    /**
     * Passes the intent's data URI to Adjust so it can attribute the deep link. The log line
     * prints the same URI as a string.
     */
    public static void handleNewIntent(Intent intent) {
        String appLinkData = intent.getDataString();
        Log.d("Crossword 2.0", "Adjust log: the deeplinkg parameters: " + appLinkData);
        Adjust.appWillOpenUrl(intent.getData(), context);
    }

    public static boolean isOnline() {
        return hasNetworkConnectivity();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getCpuArch() {
        return Build.CPU_ABI;
    }

    /**
     * Results are cached for under five whole seconds. After a query at second 996, a call at 1000
     * returns the cached flag, while one at 1001 queries again. Without a context it returns false
     * and leaves the cache untouched. Any active network info counts as connected, whatever state
     * it reports.
     */
    public static boolean hasNetworkConnectivity() {
        long curTimestamp = getCurrentTimestamp();
        if ((curTimestamp - lastNetworkCheck) < 5) {
            return userIsNetworkConnected;
        }

        if (context == null) {
            Log.i("Crossword 2.0", "Context not set in hasNetworkConnectivity");
            return false;
        }
        lastNetworkCheck = curTimestamp;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        userIsNetworkConnected = ni != null;
        return userIsNetworkConnected;
    }

    /**
     * Result lies in [min, max). For min 3 and max 7, Math.random() in [0,1) times 4 truncates to
     * 0..3, giving 3..6.
     */
    public static int getRandomIntInRange(int min, int max) {
        return (int) (Math.random() * (max - min)) + min;
    }

    public static long getCurrentTimestampMs() {
        return System.currentTimeMillis();
    }

    /**
     * Whole seconds since the epoch, truncated from milliseconds.
     */
    public static long getCurrentTimestamp() {
        return getCurrentTimestampMs() / 1000;
    }

    /**
     * Seconds since boot, counting deep sleep, cast to int.
     */
    public static int getSystemUpTime() {
        long upTime = SystemClock.elapsedRealtime();
        return (int) (upTime/1000);
    }

    /**
     * Silent and vibrate modes give false and normal mode gives true. Any other mode, or a failure
     * while reading, keeps the default true, and the exception is sent to Analytics.
     */
    public static boolean isSoundPlayable() {
        boolean isSoundPlayable = true;
        try {
            AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

            switch (am.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    isSoundPlayable = false;
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    isSoundPlayable = false;
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    isSoundPlayable = true;
                    break;
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return isSoundPlayable;
    }

    /**
     * Walks every installed application returned by the package manager and matches the package
     * name exactly.
     */
    public static boolean isAppInstalled(String pkgName) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(pkgName)) return true;
        }
        return false;
    }

    /**
     * When no activity is set or it is finishing, this only logs. Otherwise it posts to the UI
     * thread, so callers on any thread can use it, and shows a short centred toast.
     */
    public static void showMessage(String msg) {
        if (activity == null || activity.isFinishing()) {
            Log.i("Crossword 2.0", "Activity not set in showMessage");
            return;
        }

        activity.runOnUiThread(() -> {
            Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);

            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        });
    }

    /**
     * Same ANDROID_ID setting as getAndroidId, but read through the context and guarded so a null
     * context gives an empty string.
     */
    public static String getDeviceId() {
        if (context == null) {
            Log.i("Crossword 2.0", "Context not set in getDeviceId");
            return "";
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 0 when the context is missing or the package lookup throws.
     */
    public static int getVersionCode() {
        if (context == null) {
            Log.i("Crossword 2.0", "Context not set in getVersionCode");
            return 0;
        }
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * The advertising id library refuses calls on the main thread, and any exception here leaves
     * the empty default. fetchAdvId does the same lookup on a background thread.
     */
    public static String getAdvertiserId() {
        String advertiserId = "";
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            advertiserId = adInfo.getId();
        } catch (Exception e) {
        }
        return advertiserId;
    }

    public static String getAdjustId() {
        return Adjust.getAdid();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getOsCode() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 0 when no activity is set. Otherwise the pixel width of the default display's metrics.
     */
    public static int getDeviceWidth() {
        if (activity == null) {
            Log.i("Crossword 2.0", "Activity not set in getDeviceWidth");
            return 0;
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getDeviceHeight() {
        if (activity == null) {
            Log.i("Crossword 2.0", "Activity not set in getDeviceHeight");
            return 0;
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Returns versionName, not versionCode. It stays "0" when there is no activity or the lookup
     * throws.
     */
    public static String getBuildVersion() {
        String version = "0";
        if (activity == null) {
            Log.i("Crossword 2.0", "Activity not set in contactUs");
            return version;
        }

        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * Posted to the UI thread. The dialog closes through OK or the back key, but not by a touch
     * outside it.
     */
    public static void showAlert(String title, String msg) {
        if (activity == null || activity.isFinishing()) {
            Log.i("Crossword 2.0", "Activity not set in showAlert");
            return;
        }
        Log.i("Crossword 2.0", "Showing Alert " + title + msg);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(msg).setTitle(title).setCancelable(true).setPositiveButton("OK", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }

    /**
     * SIM country code from TelephonyManager. It stays empty without an activity, and when the
     * lookup throws the exception goes to Analytics.
     */
    public static String getCountry() {
        String country = "";
        if (activity == null) {
            Log.i("Crossword 2.0", "Activity not set in getCountry");
            return country;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            country = telephonyManager.getSimCountryIso();
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return country;
    }

    /**
     * 0 when the display lookup throws, with the exception sent to Analytics.
     */
    public static float getDeviceRefreshRate() {
        float refreshRate = 0;
        try {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            refreshRate = display.getRefreshRate();
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return refreshRate;
    }

    /**
     * Total RAM in mebibytes: bytes divided by 1048576, so 4294967296 bytes gives 4096.
     */
    public static long getTotalMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return mi.totalMem / 1048576L;
    }

    // return true if previous activity was another activity of the app
    public static boolean isOnAnyAppActivity() {
        // True when this side or the Flutter screen has flagged a switch between the app's
        // activities.
        return isMovingToGame || FlutterViewActivity.isMovingToFlutter;
    }

    // return true if this resume is not a switch between the app's own activities
    public static boolean isActualAppResume() {
        // False only when isMovingToGame and FlutterViewActivity.isMovingToFlutter are both true.
        return !isMovingToGame || !FlutterViewActivity.isMovingToFlutter;
    }

    // return true if game successfully launched
    public static boolean launchAnotherGame(String pkgName) {
        // Returns false when the package manager has no launch intent for the package.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
            return true;
        }
        return false;
    }

    /**
     * Gathers user, device and game facts into a JSON message with route helpCenter and hands it
     * to Flutter. A failed user lookup leaves the tracking id empty. Any exception while filling
     * stops at that key, and the keys put so far are still sent.
     */
    public static void contactUs(String refId, String issueTag, String subjectIssue, String theme, String isPayer, String puzzlesSolved) {
        User user = null;
        String trackingRefId = "";

        try {
            user = User.get();
            trackingRefId = user.getTrackingRefId();
        } catch (Exception e) {
        }

        JSONObject helpBotInfo = new JSONObject();
        try {
            helpBotInfo.put("route", "helpCenter");
            helpBotInfo.put("theme", theme);
            helpBotInfo.put("r", refId);
            helpBotInfo.put("pi", user.getPsId());
            helpBotInfo.put("tr", trackingRefId);
            helpBotInfo.put("g", "" + Constants.GAME_ID);
            helpBotInfo.put("c", "" + Constants.CLIENT);
            helpBotInfo.put("v", "" + getVersionCode());
            helpBotInfo.put("o", "" + getOsVersion());
            helpBotInfo.put("a", "");
            helpBotInfo.put("cc", getCountry());
            helpBotInfo.put("m", getDeviceModel());
            helpBotInfo.put("cn", user.getChosenName());
            helpBotInfo.put("ce", user.getChosenEmail());
            helpBotInfo.put("issue", issueTag);
            helpBotInfo.put("t", Track.getLastNJsTracking());
            helpBotInfo.put("gi", user.getGameUserInfoHash());
            helpBotInfo.put("createdAt", user.getCreated());
            helpBotInfo.put("email", user.getEmail());
            helpBotInfo.put("pnp", isPayer);
            helpBotInfo.put("p", "PuzzlesSolved" + "^" + puzzlesSolved);
        } catch (Exception e) {
        }

        FlutterBridge.sendDataToFlutterModule(helpBotInfo.toString(), true);
    }

    /**
     * Runs the advertising id lookup in the AsyncTask's background step, then sends the id and
     * limit-tracking flag to Flutter from onPostExecute. The task's two fields carry the values
     * between the steps, so on failure the empty id and false are sent.
     */
    public static void fetchAdvId() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            String advertiserId = "";
            boolean isLimitAdTracking = false;

            @Override
            protected Void doInBackground(Void... params) {
                Log.i("Crossword 2.0", "advid: trying to retrieve adv id:");
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    advertiserId = adInfo.getId();
                    isLimitAdTracking = adInfo.isLimitAdTrackingEnabled();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void a) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("route", "native");
                    jsonObject.put("action", "blockingCalls");
                    jsonObject.put("advertiserId", advertiserId);
                    jsonObject.put("isLimitAdTracking", isLimitAdTracking);
                    FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        task.execute();
    }

    /**
     * Dispatches on the argument a. Every answer is a string, with numbers and booleans converted
     * by concatenation, and an unknown action gives null. A missing a argument makes the switch on
     * a null string throw.
     */
    public static String handleDartCall(MethodCall call) {
        String result;
        String action = call.argument("a");
        Log.i("Crossword 2.0", "flutter handle Dart Call - action:" + action);
        switch (action) {
            case "getDeviceId":
                result = getDeviceId();
                break;
            case "getAdvertiserId":
                result = getAdvertiserId();
                break;
            case "getAdjustId":
                result = getAdjustId();
                break;
            case "getCountry":
                result = getCountry();
                break;
            case "getDeviceWidth":
                result = "" + getDeviceWidth();
                break;
            case "getDeviceHeight":
                result = "" + getDeviceHeight();
                break;
            case "getOsVersion":
                result = getOsVersion();
                break;
            case "getDeviceModel":
                result = getDeviceModel();
                break;
            case "isOnline":
                result = "" + isOnline();
                break;
            case "versionCode":
                result = "" + getVersionCode();
                break;
            case "forceUpdate":
                // Only starts the update check. The answer is the fixed string, not the outcome.
                result = "forceUpdate";
                forceUpdate();
                break;
            case "getDeviceRefreshRate":
                result = "" + getDeviceRefreshRate();
                break;
            case "getTotalMemory":
                result = "" + getTotalMemory();
                break;
            case "isDarkMode":
                result = "" + isDarkTheme();
                break;
            case "getShortCutClickType":
                result = getShortCutClickType();
                break;
            default:
                result = null;
                break;
        }

        return result;
    }

    /**
     * Mode string from GameSpecific. With 0 nothing happens. With 1 a flexible update is
     * requested, and on download the install dialog is shown. With 2 an immediate update is
     * requested. With any other value no flow starts, but a finished download is installed
     * directly by the listener.
     */
    public static void forceUpdate() {
        final String forceUpdateString = GameSpecific.getForceUpdateString();
        if ("0".equals(forceUpdateString)) {
            return;
        }
        // A new manager replaces the static one on each call; the listener of the previous call is
        // unregistered first, so one listener is registered at a time.
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(installStateUpdatedListener);
        }
        appUpdateManager = AppUpdateManagerFactory.create(context);
        // The listener reads the mode captured from its own call, but reads the static manager at
        // callback time.
        installStateUpdatedListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState state) {

                Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
                Log.i("Crossword 2.0", "force update install start");

                if (state.installStatus() == InstallStatus.DOWNLOADED && !"0".equals(forceUpdateString)) {

                    try {
                        if ("1".equals(forceUpdateString)) {
                            popupSnackbarForCompleteUpdate();
                        } else {
                            appUpdateManager.completeUpdate();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        Log.i("Crossword 2.0", "this is force update v " + forceUpdateString);
        // Registered before the update check starts, so it is in place when a started flow reports
        // its install state.
        appUpdateManager.registerListener(installStateUpdatedListener);

        // Checks for app updates:
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            try {

                Log.i("Crossword 2.0", "force update start " + appUpdateInfo.updateAvailability());
                // Any other availability state ends the flow here without starting an update.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    Log.i("Crossword 2.0", "force update available");
                    //update available
                    versionNumberToUpdate = appUpdateInfo.availableVersionCode();
                    if (!"0".equals(forceUpdateString)) {
                        // Each update type starts only when the store allows it for this update
                        // and the mode matches. Request code 1 is passed for both types.
                        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) && "1".equals(forceUpdateString)) {
                            Log.i("Crossword 2.0", "force update flexible");

                            //flexible update
                            appUpdateManager.startUpdateFlowForResult(
                                    // The info returned by 'getAppUpdateInfo()'.
                                    appUpdateInfo,
                                    AppUpdateType.FLEXIBLE,
                                    // The current activity making the update request.
                                    activity,
                                    // Request code to later monitor this update request.
                                    1);
                        } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) && "2".equals(forceUpdateString)) {
                            Log.i("Crossword 2.0", "force update immediate");

                            appUpdateManager.startUpdateFlowForResult(
                                    // The info returned by 'getAppUpdateInfo()'.
                                    appUpdateInfo,
                                    AppUpdateType.IMMEDIATE,
                                    // The current activity making the update request.
                                    activity,
                                    // Request code to later monitor this update request.
                                    1);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).addOnFailureListener(e -> {
            Log.i("Crossword 2.0", "force update failed");
            e.printStackTrace();
        });
    }

    // Shows a dialog offering to install the downloaded update.
    public static void popupSnackbarForCompleteUpdate() {
        activity.runOnUiThread(() -> {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
            builder.setMessage("New update is ready!").setTitle("Download Completed");
            builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User clicked Install button
                    if (appUpdateManager != null) {
                        appUpdateManager.completeUpdate();
                    }
                }
            });

            android.app.AlertDialog dialog = builder.create();
            dialog.show();
        });
    }

    public static long getCurrentServerTime() {
        // Delegates to PSServerTime, which onResume refreshes through fetchServerTime on each real
        // resume.
        return PSServerTime.getCurrentTime();
    }

    public static boolean isDarkTheme() {
        // Masks the night bits of the current configuration's uiMode and compares them with the
        // night-yes value.
        return (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static String getShortCutClickType() {
        // Answers the Dart action getShortCutClickType by delegating to GameSpecific.
        return GameSpecific.getShortCutClickType();
    }
}
