/*
 * Checks, through the real activity, what native answers when Dart calls its routes and what it
 * sends back to Dart. Each test launches the app and, where needed, sets up device, store or
 * permission state. It then calls a route with callFromDart and checks the answer. It may also
 * check the messages sent to Dart, or the intents, dialogs, toasts and logs that native produced.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.mellavo.common.FacebookWrapper;
import in.mellavo.common.PSUtil;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs on the JVM under Robolectric, whose shadows let the tests set device state and inspect
 * started activities, permissions and the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class DartCallsTest extends AppHarness {

    @Test
    public void psUtilAnswersTheDevicesFactsAndNullForAnUnknownAction() throws Exception {
        launch();
        // Set after launch; the assertions below pass only if psUtil reads these when Dart asks.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
        // The expected width and height come from the activity's default display.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        assertEquals("a1b2c3", callFromDart("psUtil", "a", "getDeviceId"));
        String advertiserId = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        assertEquals(advertiserId, callFromDart("psUtil", "a", "getAdvertiserId"));
        assertEquals(Adjust.getAdid(), callFromDart("psUtil", "a", "getAdjustId"));
        assertEquals("in", callFromDart("psUtil", "a", "getCountry"));
        // Sizes come back as strings, like the other facts.
        assertEquals("" + metrics.widthPixels, callFromDart("psUtil", "a", "getDeviceWidth"));
        assertEquals("" + metrics.heightPixels, callFromDart("psUtil", "a", "getDeviceHeight"));
        assertEquals(Build.VERSION.RELEASE, callFromDart("psUtil", "a", "getOsVersion"));
        assertEquals(Build.MODEL, callFromDart("psUtil", "a", "getDeviceModel"));
        assertEquals("true", callFromDart("psUtil", "a", "isOnline"));
        assertEquals("105", callFromDart("psUtil", "a", "versionCode"));
        assertTrue(Float.parseFloat((String) callFromDart("psUtil", "a", "getDeviceRefreshRate")) > 0);
        assertTrue(Long.parseLong((String) callFromDart("psUtil", "a", "getTotalMemory")) >= 0);
        assertEquals("false", callFromDart("psUtil", "a", "isDarkMode"));
        assertEquals("PP", callFromDart("psUtil", "a", "getShortCutClickType"));
        // A known route with an unknown action answers null, while an unknown route answers
        // NOT_IMPLEMENTED.
        assertNull(callFromDart("psUtil", "a", "noSuchAction"));
        assertEquals(DartExecutor.NOT_IMPLEMENTED, callFromDart("noSuchRoute", "a", "x"));

        // The blockingCalls message arrives later, so the looper runs until it appears; the catch
        // treats a parse error as "not yet".
        assertTrue(idleUntil(() -> {
            try {
                return lastDataToDart("blockingCalls") != null;
            } catch (Exception e) {
                return false;
            }
        }));
        // The advertiser id in that message matches the one Dart received directly.
        assertEquals(advertiserId, lastDataToDart("blockingCalls").getString("advertiserId"));
    }

    @Test
    public void forceUpdateStartsTheImmediateFlowOnlyWhenTheStoreOffersIt() throws Exception {
        launch();
        // With no update offered, the call still answers "forceUpdate" but starts no flow.
        assertEquals("forceUpdate", callFromDart("psUtil", "a", "forceUpdate"));
        assertTrue(AppUpdateManager.startedFlowTypes.isEmpty());

        // An update that allows only the flexible flow starts nothing either.
        AppUpdateManager.offerUpdate(106, AppUpdateType.FLEXIBLE);
        callFromDart("psUtil", "a", "forceUpdate");
        assertTrue(AppUpdateManager.startedFlowTypes.isEmpty());

        // When the immediate type is offered, exactly one flow starts and it is the immediate one,
        // even though flexible is also allowed.
        AppUpdateManager.offerUpdate(106, AppUpdateType.IMMEDIATE, AppUpdateType.FLEXIBLE);
        callFromDart("psUtil", "a", "forceUpdate");
        assertEquals(List.of(AppUpdateType.IMMEDIATE), AppUpdateManager.startedFlowTypes);
        // Withdrawn so the offer and the recorded flows do not carry into later tests.
        AppUpdateManager.withdrawUpdate();
    }

    @Test
    public void notificationPermissionIsAskedAndItsAnswerReachesDart() throws Exception {
        launch();
        // Before any grant: not granted, "Don't allow" not tapped, notifications enabled, and the
        // popup request goes out.
        assertEquals("false", callFromDart("notifPermission", "a", "isNotifPermGrantedAndroid"));
        assertEquals("false", callFromDart("notifPermission", "a", "tappedOnDontAllowOnce"));
        assertEquals("true", callFromDart("notifPermission", "a", "areNotificationsEnabled"));
        assertEquals("true", callFromDart("notifPermission", "a", "requestNotifPermissionPopup"));
        // The request uses code 3225, which the result calls below reuse.
        assertEquals(3225, shadowOf(activity).getLastRequestedPermission().requestCode);

        String[] asked = {Manifest.permission.POST_NOTIFICATIONS};
        // A grant makes native send permStatus "1" on the notifPermission route.
        activity.onRequestPermissionsResult(3225, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("notifPermission", lastDataToDart("callBackOnRequestPermissionResult").getString("route"));
        assertEquals("1", lastDataToDart("callBackOnRequestPermissionResult").getString("permStatus"));
        // An empty grant array reports "0".
        activity.onRequestPermissionsResult(3225, asked, new int[0]);
        assertEquals("0", lastDataToDart("callBackOnRequestPermissionResult").getString("permStatus"));

        // Once the permission is granted, the check answers "true" and no popup is requested.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals("true", callFromDart("notifPermission", "a", "isNotifPermGrantedAndroid"));
        assertEquals("false", callFromDart("notifPermission", "a", "requestNotifPermissionPopup"));
    }

    @Test
    public void shareOnMailOpensAMailChooserWithTheSupportHeader() throws Exception {
        launch();
        // r shows up as UserId in the body and s as the subject; b is sent empty.
        assertEquals("true", callFromDart("gameSpecific", "a", "shareOnMail", "r", "ref-1", "b", "", "s", "Help"));

        // The mail intent is wrapped in a chooser, so it is unpacked from EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // A bare mailto: names no recipient.
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body starts with UserId, Version 1.105.3 and GameId 25 on one line, followed by a
        // newline.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("UserId: ref-1, Version: 1.105.3, GameId: 25\n"));
    }

    @Test
    public void theAnalyticsUserIdComesFromDart() throws Exception {
        launch();
        // The r argument becomes the Firebase Analytics user id, and the call answers "true".
        assertEquals("true", callFromDart("gameSpecific", "a", "setFirebaseAnalyticsUserId", "r", "u-7"));
        assertEquals("u-7", FirebaseAnalytics.getInstance(activity).userId);
    }

    @Test
    public void aSpeechResultHandedToTheActivityIsRead() throws Exception {
        launch();
        // results reach the speech check once Facebook is set up, as its first use does
        FacebookWrapper.get();
        // Request code 100 marks this result when it comes back.
        Intent speech = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        activity.startActivityForResult(speech, 100);
        ArrayList<String> heard = new ArrayList<>(List.of("hello", "yellow"));

        // A log line with "hello", the first of the results, shows that the activity read them.
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));

        assertTrue(ShadowLog.getLogsForTag("Crossword 2.0").stream()
                .anyMatch(log -> "Result of speech input:hello".equals(log.msg)));
    }

    @Test
    public void messagesShowAsAToastAndAnAppCompatAlert() throws Exception {
        launch();
        PSUtil.showMessage("Saved!");
        PSUtil.showAlert("Oops", "No network");
        // The main looper is run so anything PSUtil posted to it happens before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The alert must be an AppCompat dialog, must be showing, and must display the given
        // message.
        assertTrue(dialog instanceof androidx.appcompat.app.AlertDialog);
        assertTrue(dialog.isShowing());
        assertEquals("No network", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
