/*
 * Walks the main activity through its lifecycle with the Robolectric controller and checks what
 * each step sends to Dart and sets up: keep-screen-on, the shared data, the push token handed to
 * Adjust, and the background timestamp. Two tests restart the activity after a long or a short
 * stay in the background. After the long stay the restart must schedule a relaunch alarm and call
 * System.exit, which a temporary SecurityManager turns into a catchable exception.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.view.WindowManager;

import com.adjust.sdk.Adjust;
import com.google.firebase.messaging.FirebaseMessaging;

import in.mellavo.common.PSUtil;
import in.mellavo.wordle.MainActivity;

import io.flutter.plugin.common.MethodCall;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest extends AppHarness {

    private static List<String> statesToDart() {
        List<String> states = new ArrayList<>();
        // Each nativeState call becomes "route:state", such as "psUtil:onResume", in the order
        // sent.
        for (MethodCall call : dart().callsToDart) {
            if (call.method.equals("nativeState")) {
                states.add(call.<String>argument("route") + ":" + call.<String>argument("state"));
            }
        }
        return states;
    }

    private boolean keepsScreenOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void everyLifecycleStepReachesDartAndResumeAndPauseDoTheirWork() throws Exception {
        launch();
        assertTrue(keepsScreenOn());
        assertNotNull(lastDataToDart("gettingSharedData"));
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertTrue(idleUntil(() -> Adjust.pushTokens.contains(token)));
        int tokensSent = Adjust.pushTokens.size();

        // Five minutes and one second of main-looper time clear the flag that the launch set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(1));
        assertFalse(keepsScreenOn());

        controller.pause();
        assertNotNull(lastDataToDart("shareDataBetweenGames"));
        controller.stop();
        // Stopping stores the background time, which must be within one of the current timestamp.
        assertTrue(Math.abs(GameSpecific.getActivityBackgroundTime() - PSUtil.getCurrentTimestamp()) <= 1);
        // Resuming again sets keep-screen-on anew.
        controller.restart().resume();
        assertTrue(keepsScreenOn());
        controller.pause().stop().destroy();

        assertEquals(List.of("psUtil:onStart", "psUtil:onResume", "psUtil:onPause", "psUtil:onStop",
                "psUtil:onRestart", "psUtil:onStart", "psUtil:onResume", "psUtil:onPause", "psUtil:onStop",
                "psUtil:onDestroy"), statesToDart());
        // The condition never holds; the call is there for the idling it does before the
        // push-token count is compared.
        idleUntil(() -> false);
        // the same push token is not handed to Adjust again on the second resume
        assertEquals(tokensSent, Adjust.pushTokens.size());
    }

    /**
     * Marker thrown on System.exit, so the exit can be told apart from any other failure during
     * restart.
     */
    private static class ExitTrapped extends SecurityException {
    }

    private static Throwable restartTrappingExit(Runnable restart) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // The empty check lets every other permission through, including putting the previous
            // manager back in the finally block.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitTrapped();
            }
        });
        try {
            restart.run();
            return null;
        } catch (Throwable t) {
            return t;
        } finally {
            // Putting the previous manager back keeps the exit trap out of later code in the same
            // run.
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void restartAfterMoreThan900SecondsSetsTheRelaunchAlarmAndEndsTheProcess() throws Exception {
        launch();
        controller.pause().stop();
        // 901 seconds in the background, one over the 900 the test's name gives as the limit.
        GameSpecific.setActivityBackgroundTime(PSUtil.getCurrentTimestamp() - 901);

        Throwable thrown = restartTrappingExit(() -> controller.restart());

        // The exit can arrive wrapped in other exceptions raised by the lifecycle call, so the
        // cause chain is walked until it reaches the marker or null.
        while (thrown != null && !(thrown instanceof ExitTrapped)) {
            thrown = thrown.getCause();
        }
        assertNotNull("System.exit was called", thrown);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm relaunch = alarms.getNextScheduledAlarm();
        assertEquals(MainActivity.class.getName(),
                shadowOf(relaunch.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void restartWithin900SecondsResetsTheBackgroundTime() throws Exception {
        launch();
        controller.pause().stop();
        // At 899 seconds, under the limit, there is no exit and the background time goes back to
        // 0.
        GameSpecific.setActivityBackgroundTime(PSUtil.getCurrentTimestamp() - 899);

        assertEquals(null, restartTrappingExit(() -> controller.restart()));
        assertEquals(0, GameSpecific.getActivityBackgroundTime());
    }
}
