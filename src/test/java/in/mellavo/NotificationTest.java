/*
 * Tests local notifications end to end. It schedules the daily and early-cohort alarms when Dart
 * asks, fires an alarm as its PendingIntent would, and checks which notification AlarmReceiver
 * posts, with which extras and tracked events. Before each case writeGameState writes the game
 * state: an install time in seconds, the day of year of the last login, and extra state. The
 * message chosen depends on days since install, the streak fields, the weekday and whether the app
 * is in the background. Taps are checked by relaunching the game with the posted notification's
 * content intent.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.mellavo.wordle.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends AppHarness {
    /**
     * Seconds in a day; times here are epoch seconds, except alarm trigger times, which are
     * milliseconds.
     */
    private static final long DAY = 86400;

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static int curDay() {
        // DAY_OF_YEAR starts at 1, so curDay is 0 on January 1 and 364 on December 31 of a common
        // year.
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 1;
    }

    private static long startOfToday() {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        // The millisecond field is not reset, but dividing by 1000 drops it, which leaves local
        // midnight in whole seconds.
        return midnight.getTimeInMillis() / 1000;
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm(int code) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Alarms are told apart by their PendingIntent request code, which these tests use as
            // the alarm type; null when none matches.
            if (shadowOf(alarm.operation).getRequestCode() == code) {
                return alarm;
            }
        }
        return null;
    }

    private static List<Integer> alarmCodes() {
        List<Integer> codes = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            codes.add(shadowOf(alarm.operation).getRequestCode());
        }
        // Natural-order sorting makes the comparison independent of the order in which alarms were
        // scheduled.
        codes.sort(null);
        return codes;
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static int hourOf(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /** The app is in the background, as after onStop: AlarmReceiver posts and keeps the process. */
    private static void inBackground() {
        AlarmReceiver.setAppLive(true);
        AlarmReceiver.setAppPaused(true);
    }

    /** Fires an alarm of this type as its PendingIntent does; the notification's extras, or null. */
    private static Bundle fire(int type) throws Exception {
        // Cleared first, so a null return means this firing posted nothing.
        AlarmReceiver.lastNotifBundle = null;
        Util.setContext(app());
        // If no alarm of this type is scheduled yet, one is set at hour 10 so there is a
        // PendingIntent to send.
        if (alarm(type) == null) {
            Util.setSlotNotifAlarm(type, 10, 0, 0);
        }
        alarm(type).operation.send();
        // Idling the main looper delivers the broadcast before the bundle is read.
        shadowOf(Looper.getMainLooper()).idle();
        return AlarmReceiver.lastNotifBundle;
    }

    @Test
    public void dartSetsTheDailyAlarmsAndTheEarlyCohortOnesInTheFirstTwoDays() throws Exception {
        // Installed an hour ago and last seen today, within the first two days.
        writeGameState(now() - 3600, curDay(), new JSONObject().put("notifRuntime", "60:1:2:19").put("nextNotif", now()));
        launch();

        assertEquals("true", callFromDart("gameSpecific", "a", "setupDailyAlarm"));

        // Types 1 and 2 are the daily morning and evening alarms, and types 7 to 10 are the early
        // ones, left out later by the next test; each of the six tracks one notifSet event.
        assertEquals(Arrays.asList(1, 2, 7, 8, 9, 10), alarmCodes());
        assertEquals(10, hourOf(alarm(1).triggerAtTime));
        assertEquals(20, hourOf(alarm(2).triggerAtTime));
        // The evening alarm repeats daily.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm(2).interval);
        assertEquals(6, pendingEventsNamed("notifSet").size());
        // the first early alarm comes notifRuntime's 60 s after now
        assertEquals((now() + 60) * 1000, alarm(7).triggerAtTime, 2000);
    }

    @Test
    public void afterTwoDaysOnlyTheDailyAlarmsAreSetAndTheTestAlarmComesInFiveSeconds() throws Exception {
        // Three days after install, so the early alarms are not set.
        writeGameState(now() - 3 * DAY, curDay(), new JSONObject().put("notifRuntime", "60:1:2:19"));
        launch();

        callFromDart("gameSpecific", "a", "setupDailyAlarm");
        assertEquals(Arrays.asList(1, 2), alarmCodes());

        assertEquals("true", callFromDart("gameSpecific", "a", "sendTestNotif"));
        // The test alarm comes about five seconds from now, within 1.5 s, and has interval 0, so
        // it does not repeat.
        assertEquals(System.currentTimeMillis() + 5000, alarm(5).triggerAtTime, 1500);
        assertEquals(0, alarm(5).interval);
    }

    @Test
    public void theMorningAlarmPostsTheNotificationThatOpensTheGameAndItsClickIsTrackedOnce() throws Exception {
        writeGameState(now() - 3 * DAY, curDay() - 1, new JSONObject());
        launch();
        // Pausing and stopping puts the app in the background, where AlarmReceiver posts.
        controller.pause().stop();
        callFromDart("gameSpecific", "a", "setupDailyAlarm");

        Bundle extras = fire(1);

        // 10022 is the id the notification is posted under; its channel and both icons are checked
        // as set.
        Notification posted = notifications().getNotification(10022);
        assertNotNull(posted);
        assertEquals("Crossword", posted.getChannelId());
        assertEquals(R.mipmap.icon_notif, posted.getSmallIcon().getResId());
        assertNotNull(posted.getLargeIcon());
        String title = posted.extras.getString(Notification.EXTRA_TITLE);
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // The title follows the weekday: fixed headers on Sunday and Saturday, and on other days
        // one of week one's headers with the name new_wordle.
        if (weekday == Calendar.SUNDAY) {
            assertEquals(Constants.morning_default_sunday_header, title);
        } else if (weekday == Calendar.SATURDAY) {
            assertEquals(Constants.morning_default_saturday_header, title);
        } else {
            assertTrue(Arrays.asList(Constants.morning_default_week1_header).contains(title));
            assertEquals("new_wordle", extras.getString("notifName"));
        }
        assertEquals("C4", extras.getString("day"));
        List<String> events = pendingEvents();
        // Tracking order: alarm received, then triggered, then sent.
        assertTrue(events.indexOf("local/alarm_received") < events.indexOf("local/trigger_notif"));
        assertTrue(events.indexOf("local/trigger_notif") < events.indexOf("local/sent"));
        assertTrue(FirebaseAnalytics.getInstance(app()).events.contains("notif_sent"));

        // the user taps it: the game opens with the notification's extras
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals("local", open.getStringExtra("from"));
        // The tapped intent starts a fresh activity; 25 seconds of idle let the click be tracked
        // once, with the notification's name at index 3.
        controller.destroy();
        launch(open);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals(1, pendingEventsNamed("click").size());
        assertEquals(extras.getString("notifName"), pendingEventsNamed("click").get(0).getString(3));
    }

    @Test
    public void nothingIsPostedWhileTheAppIsInFrontAndAnAlarmWithoutInfoIsTracked() throws Exception {
        writeGameState(now() - 3 * DAY, curDay() - 1, new JSONObject());
        launch();

        // Launched and not stopped, the app counts as in front: the alarm is tracked as received,
        // but nothing is triggered or posted.
        assertNull(fire(1));
        assertTrue(notifications().getAllNotifications().isEmpty());
        assertTrue(pendingEvents().contains("local/alarm_received"));
        assertFalse(pendingEvents().contains("local/trigger_notif"));

        // A broadcast whose only extra is "other" is tracked as info_null.
        app().sendBroadcast(new Intent(app(), AlarmReceiver.class).putExtra("other", "x"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pendingEvents().contains("local/info_null"));
    }

    @Test
    public void aBlockedDeviceIsTrackedAsNotSent() throws Exception {
        writeGameState(now() - 3 * DAY, curDay() - 1, new JSONObject());
        inBackground();
        // With notifications off, the firing is tracked as not_sent with trackBlock at index 6,
        // and no sent event follows.
        notifications().setNotificationsEnabled(false);

        fire(1);

        assertEquals("trackBlock", pendingEventsNamed("not_sent").get(0).getString(6));
        assertTrue(pendingEventsNamed("sent").isEmpty());
    }

    @Test
    public void theEveningNotificationFollowsTheStreakAndTheWeekday() throws Exception {
        inBackground();
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        // played yesterday, streak kept, not completed today: the streak reminder on every day
        writeGameState(now() - 3 * DAY, curDay() - 1, new JSONObject().put("streakMaintainDay", curDay() - 1));
        assertEquals("streak_break", fire(2).getString("notifName"));

        // lapsed for five days: weekdays warn that puzzles expire, weekends have their challenges
        int lapsedLogin = curDay() >= 7 ? curDay() - 6 : curDay() + 359;
        writeGameState(now() - 30 * DAY, lapsedLogin, new JSONObject().put("streakMaintainDay", lapsedLogin));
        String lapsed = weekday == Calendar.SUNDAY ? "sunday_challenge"
                : weekday == Calendar.SATURDAY ? "saturday_challenge" : "about_leave";
        assertEquals(lapsed, fire(2).getString("notifName"));

        // streak completed today: the default message
        writeGameState(now() - 3 * DAY, curDay(), new JSONObject().put("streakCompleted", true).put("streakMaintainDay", curDay()));
        assertEquals("evening_default", fire(2).getString("notifName"));
    }

    @Test
    public void earlyCohortNotificationsMoveThroughTheirStagesPerType() throws Exception {
        inBackground();
        // Installed an hour ago with the outro not yet viewed gives user type U1; the first type-7
        // firing is time T1 and uses user 1's T1 header.
        writeGameState(now() - 3600, curDay(), new JSONObject().put("outroViewed", false));

        Bundle first = fire(7);
        assertEquals("U1", first.getString("UserType"));
        assertEquals("T1", first.getString("timeType"));
        assertEquals(Constants.cohort_notif_header_user1T1,
                notifications().getNotification(10022).extras.getString(Notification.EXTRA_TITLE));
        assertNull("stage 1 is done for type 7", fire(7));
        // Type 8 keeps its own stage and gives T2.
        assertEquals("T2", fire(8).getString("timeType"));

        // Once the outro is viewed but the pack is not opened, type 9 gives U2, and a second
        // type-9 firing gives U3.
        writeGameState(now() - 3600, curDay(), new JSONObject().put("outroViewed", true).put("packOpened", false));
        Bundle viewed = fire(9);
        assertEquals("U2", viewed.getString("UserType"));
        assertEquals(Constants.cohort_notif_header_user2T3,
                notifications().getNotification(10022).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("U3", fire(9).getString("UserType"));
    }

    @Test
    public void theLapserNotificationGoesOutOnDayOneOnly() throws Exception {
        inBackground();
        // Installed one second after local midnight, still day zero: nothing is posted and no
        // not_sent is tracked.
        writeGameState(startOfToday() + 1, curDay(), new JSONObject());
        assertNull(fire(10));
        assertTrue(pendingEventsNamed("not_sent").isEmpty());

        // Installed an hour before midnight, this is day one, so the lapser message goes out as
        // U4.
        writeGameState(startOfToday() - 3600, curDay(), new JSONObject());
        assertEquals("U4", fire(10).getString("UserType"));

        // Three days after install the message is withheld and tracked once as not_sent.
        writeGameState(now() - 3 * DAY, curDay(), new JSONObject());
        assertNull(fire(10));
        assertEquals(1, pendingEventsNamed("not_sent").size());
    }

    @Test
    public void lapsedDaysWrapAtTheYearsEnd() throws Exception {
        inBackground();
        // a last login "after" today means last year's late days
        writeGameState(now() - 3 * DAY, curDay() + 1, new JSONObject());

        fire(7);

        // The wrapped lapsed-day count is carried in not_sent's field at index 2.
        assertEquals("L363", pendingEventsNamed("not_sent").get(0).getString(2));

        // on weekdays such a lapser gets the morning default, while one who played today gets week one's text
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (weekday != Calendar.SUNDAY && weekday != Calendar.SATURDAY) {
            assertEquals("morning_default", fire(1).getString("notifName"));
            writeGameState(now() - 3 * DAY, curDay(), new JSONObject().put("streakCompleted", false));
            assertEquals("new_wordle", fire(1).getString("notifName"));
        }
    }

    @Test
    public void theDayCountFromInstallTurnsAtLocalMidnight() throws Exception {
        long todayStart = startOfToday();
        Game.setContext(app());
        Util.setContext(app());

        // Ten minutes before midnight counts as one day since install and one second after as
        // zero, so the count follows calendar days rather than 24-hour spans.
        writeGameState(todayStart - 600, curDay(), new JSONObject());
        Game.get();
        assertEquals(1, Util.dayDiffFromInstall());

        writeGameState(todayStart + 1, curDay(), new JSONObject());
        Game.get();
        assertEquals(0, Util.dayDiffFromInstall());
    }

    @Test
    public void aSlotAlreadyPastMovesToTomorrowButTheTestAlarmDoesNot() throws Exception {
        Util.setContext(app());
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        long nowMs = System.currentTimeMillis();

        // Both are set for the current hour at minute 0, second 0, which has almost always passed;
        // type 1 moves to the same hour tomorrow, within one day, while test type 5 keeps its past
        // time.
        Util.setSlotNotifAlarm(1, hour, 0, 0);
        Util.setSlotNotifAlarm(5, hour, 0, 0);

        assertTrue(alarm(1).triggerAtTime > nowMs);
        assertTrue(alarm(1).triggerAtTime <= nowMs + DAY * 1000);
        assertEquals(hour, hourOf(alarm(1).triggerAtTime));
        assertTrue(alarm(5).triggerAtTime <= nowMs);
    }

    @Test
    public void aShortcutLaunchIsAnsweredToDart() throws Exception {
        launch();
        // A shortcut launch reaches the running activity as a new intent, and Dart reads its type
        // back.
        controller.newIntent(new Intent(app(), in.mellavo.wordle.MainActivity.class).putExtra("shortcutIconType", "SS"));

        assertEquals("SS", callFromDart("psUtil", "a", "getShortCutClickType"));
        // a notification tapped afterwards is still tracked, once
        controller.newIntent(new Intent(app(), in.mellavo.wordle.MainActivity.class).putExtra("from", "local")
                .putExtra("day", "C2").putExtra("notifName", "new_wordle"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals(1, pendingEventsNamed("click").size());
    }
}
