/*
 * Runs the app once under the harness and prints what it does instead of asserting. It prints the
 * answers to a few Dart calls, the method calls sent to Dart and the names the game server
 * received.
 */
package in.mellavo;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start command (README): launches the app with the stand-ins and prints what it does. */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppHarness {

    @Test
    public void start() throws Exception {
        // Sends android.util.Log output to standard out, so the app's logs appear among the
        // prints.
        ShadowLog.stream = System.out;
        System.out.println("game server stand-in at " + server.url());
        launch();
        for (String action : new String[] {"getDeviceId", "getDeviceModel", "getOsVersion", "versionCode", "isOnline"}) {
            System.out.println("Dart psUtil " + action + " -> " + callFromDart("psUtil", "a", action));
        }
        System.out.println("Dart gameSpecific setupDailyAlarm -> " + callFromDart("gameSpecific", "a", "setupDailyAlarm"));
        controller.pause().stop().restart().resume();
        // The result is not checked, so the prints below happen even if app_open never arrives.
        idleUntil(() -> server.trackedNames().contains("debug/app_open"));
        for (MethodCall call : dart().callsToDart) {
            System.out.println("to Dart: " + call.method + " " + call.arguments);
        }
        System.out.println("game server received: " + server.trackedNames());
    }
}
