/*
 * Checks a first launch: the Flutter channels open, GameSpecific records the activity, and the
 * test server sees the first-launch and app-open tracking. Afterwards the test waits until no
 * tracked events remain pending.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import in.mellavo.common.flutter.FlutterBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppHarness {

    @Test
    public void firstLaunchOpensTheChannelAndTracksTheLaunchOnTheServer() throws Exception {
        launch();

        assertTrue(FlutterBridge.isChannelsInitialized());
        assertEquals(activity, GameSpecific.getActivity());
        assertTrue(idleUntil(() -> server.trackedNames().contains("first_launch/start")
                && server.trackedNames().contains("debug/app_open")));
        // the install referrer answered (no Play Store here) before app_open went out with it
        assertTrue(server.trackedNames().contains("install_referrer/not_ok"));
        // An exception while reading pending events counts as not done yet, so idleUntil keeps
        // waiting instead of the test failing.
        assertTrue(idleUntil(() -> {
            try {
                return pendingEvents().isEmpty();
            } catch (Exception e) {
                return false;
            }
        }));
    }
}
