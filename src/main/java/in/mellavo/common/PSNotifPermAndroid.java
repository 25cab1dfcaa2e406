/*
 * Answers notification-permission queries from Flutter on Android. init must run first to capture
 * the game activity. Until then, the permission checks return false, as they do when a check
 * throws, and the exception is logged. handleDartCall turns each boolean result into the string
 * "true" or "false" and returns null for an unknown action. areNotificationsEnabled reads
 * Track.context instead of the captured activity.
 */
package in.mellavo.common;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import in.mellavo.GameSpecific;
import in.mellavo.wordle.MainActivity;

import io.flutter.plugin.common.MethodCall;

import java.util.List;

public class PSNotifPermAndroid extends AppCompatActivity {
    /**
     * These tokens are handed to GameSpecific to encode the permission result.
     */
    private static final String PERMISSION_GRANTED = "1";
    private static final String PERMISSION_DENIED = "0";
    private static MainActivity activity = null;

    public static void init() {
        try {
          activity = GameSpecific.getActivity();
        } catch (Exception e) {
          Analytics.logException(e);
        }
    }

    public static boolean isNotifPermGrantedAndroid() {
        try {
            if (activity == null) {
                return false;
            }
            int notificationPermission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.POST_NOTIFICATIONS);
            return notificationPermission == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return false;
    }

    /**
     * Returns true only when a system request was actually made. It returns false when permission
     * is already granted, when there is no activity, or when the request throws.
     */
    public static boolean requestNotifPermissionPopup() {
        if (isNotifPermGrantedAndroid()) return false;
        try {
            if (activity == null) {
                return false;
            }
            int NOTIFICATION_REQUEST_CODE = 3225;
            ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.POST_NOTIFICATIONS },
                    NOTIFICATION_REQUEST_CODE);
            return true;
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return false;
    }

    /**
     * Android's rationale check returns true after the user has denied the permission once without
     * blocking further prompts.
     */
    public static boolean tappedOnDontAllowOnce() {
        try {
            if (activity == null) {
                return false;
            }
            return ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.POST_NOTIFICATIONS);
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return false;
    }

    public static void callBackOnRequestPermissionResult(boolean permissionStatus) {
        GameSpecific.callBackOnRequestPermissionResult(permissionStatus, PERMISSION_GRANTED, PERMISSION_DENIED);
    }

    /**
     * On API 26 and later, one channel set to IMPORTANCE_NONE is enough to return false even when
     * the app-level switch is on. With no channels, only the app-level switch decides. Older
     * versions use the compat check alone.
     */
    public static boolean areNotificationsEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) Track.context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            if (!notificationManager.areNotificationsEnabled()) {
                return false;
            }

            List<NotificationChannel> channels = notificationManager.getNotificationChannels();
            for (NotificationChannel channel : channels) {
                if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    return false;
                }
            }

            return true;
        }
        return NotificationManagerCompat.from(Track.context).areNotificationsEnabled();
    }

    public static String handleDartCall(@NonNull MethodCall call) {
        String action = call.argument("a");
        Log.i("Crossword 2.0", "flutter handle Dart Call - action:" + action);

        String result = null;
        switch (action) {
            case "isNotifPermGrantedAndroid":
                result = "" + isNotifPermGrantedAndroid();
                break;
            case "requestNotifPermissionPopup":
                result = "" + requestNotifPermissionPopup();
                break;
            case "tappedOnDontAllowOnce":
                result = "" + tappedOnDontAllowOnce();
                break;
            case "areNotificationsEnabled":
                result = "" + areNotificationsEnabled();
                break;
        }
        return result;
    }
}
