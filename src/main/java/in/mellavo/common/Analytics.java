/*
 * Sends app analytics and crash diagnostics through Firebase. Events and the user id go through a
 * FirebaseAnalytics instance that init must create first; until then logEvent,
 * setFirebaseAnalyticsUserId and fetchFirebaseAppInstanceId do nothing. Exceptions, log lines and
 * device keys go straight to the Crashlytics singleton and do not depend on init. The named event
 * helpers build a Bundle of string or int parameters and pass it to the one private logEvent.
 */
package in.mellavo.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Analytics events through Firebase Analytics; exceptions, reports and device keys through
 * Crashlytics.
 */
public class Analytics {
    /**
     * Null until init runs; every analytics call checks it before use.
     */
    private static FirebaseAnalytics firebaseAnalytics = null;
    /**
     * Stays "" until the asynchronous success listener started by fetchFirebaseAppInstanceId
     * stores the id, so a read right after the fetch may still see "".
     */
    public static String firebaseAppInstanceId = "";

    /**
     * Must run before any event or user id call, or those calls are dropped.
     */
    public static void init(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Logs locally under the app's tag, then records the exception as a non-fatal Crashlytics
     * report.
     */
    public static void logException(Exception e) {
        Log.i("Crossword 2.0", "analytics: exception " + e);
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * The line goes into the Crashlytics log that accompanies a later report; no report is sent by
     * this call.
     */
    public static void sendReport(String line) {
        FirebaseCrashlytics.getInstance().log(line);
    }

    /**
     * Each value is stored as a Crashlytics custom key that later reports carry; calling again
     * overwrites the same seven keys.
     */
    public static void setDeviceInfo(String cpuArch, String width, String height, String model,
                                     String deviceId, String country, String online) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey("cpuArch", cpuArch);
        crashlytics.setCustomKey("width", width);
        crashlytics.setCustomKey("height", height);
        crashlytics.setCustomKey("model", model);
        crashlytics.setCustomKey("deviceId", deviceId);
        crashlytics.setCustomKey("country", country);
        crashlytics.setCustomKey("online", online);
    }

    /**
     * Logs the standard APP_OPEN event with an empty parameter bundle.
     */
    public static void setAppOpen() {
        logEvent(FirebaseAnalytics.Event.APP_OPEN, new Bundle());
    }

    public static void notifSentEventFor(String trackDay, String notifKey, String notifName, String textOrImage) {
        Bundle params = new Bundle();
        params.putString("day", trackDay);
        params.putString("notif", notifKey);
        params.putString("name", notifName);
        params.putString("type", textOrImage);
        logEvent("notif_sent", params);
    }

    public static void invite(String method, String target, int count) {
        Bundle params = new Bundle();
        params.putString("method", method);
        params.putString("target", target);
        params.putInt("count", count);
        logEvent("invite", params);
    }

    public static void setFirebaseAnalyticsUserId(String userId) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setUserId(userId);
        }
    }

    /**
     * Needs init first; the id arrives later and only on success, and a failure leaves the field
     * unchanged.
     */
    public static void fetchFirebaseAppInstanceId() {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.getAppInstanceId().addOnSuccessListener(id -> firebaseAppInstanceId = id);
        }
    }

    /**
     * Shared by all event helpers; events logged before init are lost, not queued.
     */
    private static void logEvent(String name, Bundle params) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(name, params);
        }
    }
}
