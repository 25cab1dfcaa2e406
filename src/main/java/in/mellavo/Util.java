/*
 * Schedules the app's local-notification alarms with AlarmManager and holds small helpers around
 * them. A static Context, stored by setContext, is read by the scheduling, preference and
 * file-path methods, so it must be set first: setupDailyAlarm and the early-cohort method check
 * it, but setSlotNotifAlarm and the path helpers dereference it directly. Each alarm is a
 * broadcast to AlarmReceiver whose "info" extra is JSON holding the alarm type. The type doubles
 * as the PendingIntent request code, so re-creating a type's PendingIntent matches and replaces
 * the earlier one. Each alarm that gets scheduled is reported through fireAlarmSetNotif, and
 * SharedPreferences accessors plus a Firebase token fetch complete the file.
 */
package in.mellavo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Util {

    /**
     * Set through setContext; used for intents, system services, preferences and files, and
     * methods without a null check throw if it is unset.
     */
    private static Context context = null;
    /**
     * Last non-empty Firebase token seen by getParseIdForFirebase; stays "" until the asynchronous
     * token request first succeeds.
     */
    public static String parseIDforFirebase = "";


    public static boolean sendJSCallBack(String functionName, String msg) {
        return GameSpecific.sendCallBack(functionName, msg);
    }

    public static void setContext(Context con) {
        context = con;
    }
    public static void init() {
    }

    public static void setupDailyAlarm()
    {
        // Without a context no intent or AlarmManager can be built, so scheduling is skipped and
        // only logged.
        if(context == null) {
            Log.i("Crossword 2.0", "notif: Context not set in setupDailyAlarm");
            return;
        }
        try {
            // Game gets this context if it has none yet, and Game.get() runs before any
            // scheduling; if it throws, the catch below reports it and no alarm is set.
            if(!Game.isContextSet())
                Game.setContext(context);

            Game.get();

            //if day difference from install is less that 2 days then its early cohort
            if(dayDiffFromInstall() < 2)
            {
                // Users within two calendar days of install (a result of 0 or 1, including an
                // unknown install time, which counts as 0) also get the four early-cohort alarms.
                setUpDailyAlarmForEarlyCohorts();
            }

            // One random minute in [0, 59] is shared by both slot alarms, so they fire at the same
            // minute past their respective hours.
            int randomMin = getRandomIntInRange(0,60);
            //type 1, 10 am
            //type 2, 8 pm
            setSlotNotifAlarm(Constants.ALARM_MORNING, Constants.NOTIF_SLOT_AFTERNOON_HOUR, randomMin, 0);
            // Each setSlotNotifAlarm call first cancels request codes from its own type up to
            // ALARM_GAME_NOTIF_RANGE_END, so alarms set earlier in this method, such as the
            // early-cohort ones, survive only if their codes lie outside that range.
            setSlotNotifAlarm(Constants.ALARM_EARLY_EVENING, Constants.NOTIF_SLOT_LATE_EVENING_HOUR, randomMin, 0);
        }catch (Exception e){
            // Exceptions are reported to analytics and swallowed, so alarms already registered
            // before the failure stay in place.
            Analytics.logException(e);
        }
    }

    public static void sendTestNotif() {
        // Five seconds from now, split into hour, minute and second and passed as the slot;
        // ALARM_TEST skips the move to the next day, so it fires today.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND,5);
        setSlotNotifAlarm(Constants.ALARM_TEST, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));
    }

    /**
     * Schedules one alarm of the given type at notif24Hour:randomMin:second local time: daily and
     * inexact for ordinary types, a single exact alarm for ALARM_TEST. It always returns true.
     */
    public static boolean setSlotNotifAlarm(int notifType, int notif24Hour, int randomMin, int second) {
        // Clears this type's own alarm and those of every higher code below the range end, except
        // ALARM_TEST.
        cancelOlderPendingIntents(notifType, Constants.ALARM_GAME_NOTIF_RANGE_END);
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Flags, component and request code must match those used in cancelOlderPendingIntents and
        // the early-cohort method; PendingIntent matching ignores extras, so an intent built the
        // same way with the same code refers to the same alarm.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        JSONObject info = new JSONObject();
        try { info.put("type", notifType);
        }catch (Exception e) { Analytics.logException(e);}
        Bundle b = new Bundle();
        b.putString("info", info.toString());
        intent.putExtras(b);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent for this code with
        // the new type.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifType, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        Calendar calendar = Calendar.getInstance();
        int curHour = calendar.get(Calendar.HOUR_OF_DAY);
        int notif12Hour = notif24Hour - 12;
        // If today's slot time has passed, the alarm moves to tomorrow. Example: slot hour 20 with
        // randomMin 15 at 20:30 or 21:05 gives tomorrow 20:15, while at 19:50 it stays today.
        // Seconds are ignored, so 20:15:00 already counts as passed.
        if((curHour == notif24Hour && calendar.get(Calendar.MINUTE) >= randomMin) ||
                curHour > notif24Hour)
        {
            // type 5 is the test notification and fires today
            if(notifType != Constants.ALARM_TEST)
                calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Because AM_PM is set last, the lenient calendar may resolve the hour from HOUR plus PM.
        // That gives 12 + (notif24Hour − 12), the same notif24Hour: for 10, HOUR is −2 and −2 PM
        // is 10:00.
        calendar.set(Calendar.HOUR, notif12Hour);
        calendar.set(Calendar.HOUR_OF_DAY, notif24Hour);
        calendar.set(Calendar.MINUTE, randomMin);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.AM_PM, Calendar.PM);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Removes any alarm still registered for this PendingIntent before re-registering, so a
        // type never carries two schedules.
        alarmManager.cancel(pendingIntent);

        if(notifType == Constants.ALARM_TEST) {
            alarmManager.setExact(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
        }
        else {
            // Repeats daily from the computed first time; being inexact, the system may shift each
            // delivery.
            alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }
        fireAlarmSetNotif(notifType, calendar.getTimeInMillis(), getCurrentTimestamp());

        Log.i("Crossword 2.0", "notif: Setting up alarm in Android: " + notifType + " " + calendar.getTime());
        return true;
    }

    /**
     * Cancels the broadcast alarm for each request code in [start, end), skipping ALARM_TEST. An
     * exception ends the loop and leaves the remaining codes untouched.
     */
    private static void cancelOlderPendingIntents(int cancelAlarmRangeStart, int cancelAlarmRangeEnd) {
        Log.d("Crossword 2.0", "notif: cancelling older pending alarms in range " + cancelAlarmRangeStart + ":" + cancelAlarmRangeEnd);
        for (int cancelId = cancelAlarmRangeStart; cancelId < cancelAlarmRangeEnd; ++cancelId) {

            if (cancelId == Constants.ALARM_TEST)
                continue;

            try {
                Intent intent = new Intent(context, AlarmReceiver.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Built the same way as the scheduling intents so that it matches them; for codes
                // with no registered alarm, the cancel below has nothing to remove.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, cancelId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
            } catch (Exception e) {
                Log.d("Crossword 2.0", "notif: some error occured while cancelling alarms");
                return;
            }
        }
    }
    public static String getFlutterFilePath(String name){
        // Path under the app data directory, e.g. name "x" gives <data dir>/app_flutter/flutter-x.
        return getFilesDirPath() + "/app_flutter/flutter-" + name;
    }

    public static String getFilesDirPath(){
        // The parent of getFilesDir(), i.e. the app's private data directory.
        return context.getFilesDir().getParentFile().getAbsolutePath();
    }

    public static String convertStreamToString(InputStream is) {
        String string;
        // try-with-resources closes the reader, and with it the given stream, even when reading
        // fails.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line, the last included, gets "\n", so "\r\n" endings become "\n" and a
                // trailing newline is added if missing.
                sb.append(line + "\n");
            }
            string = sb.toString();
        } catch (Exception e) {
            // Any read error yields "" and drops the text read so far; callers cannot tell this
            // apart from an empty stream.
            string = "";
            Log.i("Crossword 2.0", "game: convertStreamToString exception " + e.getMessage());
        }
        return string;
    }

    public static int getDayOfYear(){
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    public static int getRandomIntInRange(int min, int max)
    {
        // Math.random() lies in [0, 1), so the result lies in [min, max): (0, 60) yields 0 to 59.
        return (int) (Math.random() * (max - min)) + min;
    }

    public static void fireAlarmSetNotif(int cohort, long notifTime, long currTime)
    {
        Date d = new Date(notifTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);

        // Hour 13 or later counts as "evening"; noon (12:xx) still counts as "morning".
        String timeOfDay = calendar.get(Calendar.HOUR_OF_DAY) > 12 ? "evening" : "morning";

        // Sends the trigger time and the current time, both in seconds, with the time-of-day
        // label.
        Track.trackCounterNative("local", "notifSet",
                (notifTime / 1000) + "", timeOfDay, getCurrentTimestamp() + "",
                "", "", "", "");
    }

    /**
     * Registers four daily repeating alarms of types ALARM_EARLY_COHORT1 to 4, timed from the
     * colon-separated string returned by Game.getNotifRuntime(). The first three are offsets from
     * now: field 0 in seconds, fields 1 and 2 in hours (defaults 1 and 2). The fourth is an hour
     * count added to Game's notif time, plus a random minute. A zero trigger time returns early,
     * so the later alarms are not set.
     */
    public static void setUpDailyAlarmForEarlyCohorts()
    {
        if(context == null) {
            Log.i("Crossword 2.0", "notifs: Context not set in setupDailyAlarm local notif");
            return;
        }

        int randomMin = getRandomIntInRange(0,60);
        Log.i("Crossword 2.0", "notifs: Setting up daily alarm local notif");
        int time1NotifTime = 60;

        // Example: "60:1:2:19" gives 60 seconds, 1 hour, 2 hours and 19 hours.
        String timeArrayString = Game.getNotifRuntime();
        String[] timeArray = timeArrayString.split(":");
        Log.i("Crossword 2.0", "notifs array ->" + timeArrayString + " " + timeArray);
        if(timeArray.length >=0)
            time1NotifTime = Integer.parseInt(timeArray[0]);

        Game game;
        long notifTime;
        try {
            game = Game.get();
            Log.i("Crossword 2.0", "notifs: Setting up Daily alarm for local notif 1 getNotifTime " + game.getNotifTime());
            // The delay is added in seconds before converting to milliseconds: delay 60 at
            // timestamp 1,000,000 gives 1,000,060,000 ms.
            notifTime = (Util.getCurrentTimestamp() + time1NotifTime) * 1000L;
            Log.i("Crossword 2.0", "notifs: Setting up Daily alarm for local notif 1 random min " + randomMin + " notif time "+notifTime);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Crossword 2.0", "notifs: Setting up Daily alarm for local notif 1 random min Catch");
            Analytics.logException(e);
            // If Game.get() fails, none of the four alarms is scheduled.
            return ;
        }
        if (notifTime == 0) return ;

        Calendar calendar = Calendar.getInstance();
        long curTime = calendar.getTimeInMillis();

        // Pushes a past trigger forward in whole days until it is not before now.
        // getCurrentTimestamp truncates to seconds, so a delay of 0 yields a time just before
        // curTime, and this moves it to the same time tomorrow.
        while(notifTime != 0 && notifTime < curTime)
        {
            notifTime += AlarmManager.INTERVAL_DAY;
        }

        Log.i("Crossword 2.0", "notifs: early cohort Setting up Daily alarm for local notif 1 " + notifTime+ " curTime "+curTime);

        Date d = new Date(notifTime);
        calendar.setTime(d);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        JSONObject info = new JSONObject();
        try {
            info.put("type", Constants.ALARM_EARLY_COHORT1);
        }catch (Exception e) { Analytics.logException(e);}
        // The weekday (1 = Sunday to 7 = Saturday) on which alarm 1 first fires is stored in
        // "CrossPrefs" under "day"; commit writes it synchronously.
        SharedPreferences sharedPref = context.getSharedPreferences("CrossPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("day", calendar.get(Calendar.DAY_OF_WEEK));
        editor.commit();
        Log.i("Crossword 2.0", "notifs: early cohort Setting up Daily alarm for " + notifTime + " date " + calendar.get(Calendar.DATE) + " day " + calendar.get(Calendar.DAY_OF_WEEK));
        Bundle b = new Bundle();
        b.putString("info", info.toString());
        intent.putExtras(b);
        // The same Intent and Bundle serve all four alarms. Each PendingIntent is created right
        // after "type" is rewritten, and its distinct request code keeps the four alarms separate.
        PendingIntent earlyCohort1Intent = PendingIntent.getBroadcast(context, Constants.ALARM_EARLY_COHORT1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        Util.fireAlarmSetNotif(Constants.ALARM_EARLY_COHORT1, notifTime, curTime);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(earlyCohort1Intent);
        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, earlyCohort1Intent);

        // Overwrites the single "type" key, so the JSON only ever holds the current alarm's type.
        try {
            info.put("type", Constants.ALARM_EARLY_COHORT2);
        }catch (Exception e) { Analytics.logException(e);}
        b.putString("info", info.toString());
        intent.putExtras(b);
        PendingIntent earlyCohort2Intent = PendingIntent.getBroadcast(context, Constants.ALARM_EARLY_COHORT2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        int time2NotifTime = 1;//after 1 hr

        Log.i("Crossword 2.0", "notifs array ->" + timeArrayString + " " + timeArray);
        // Field 1, when present, replaces the one-hour default.
        if(timeArray.length >1) {
            time2NotifTime = Integer.parseInt(timeArray[1]);
            Log.i("Crossword 2.0", "notifs array ->" + timeArray[1] + " " + time2NotifTime);
        }
        try {
            // If this block throws, notifTime keeps alarm 1's value. Otherwise hours go through
            // SECONDS_IN_HOUR before the seconds-to-milliseconds step.
            Log.i("Crossword 2.0", "notifs: early cohort Setting up Daily alarm for local notif 2 " + game.getNotifTime() + " time2NotifTime - " +time2NotifTime);
            //in hour
            notifTime = (Util.getCurrentTimestamp() + (time2NotifTime * Constants.SECONDS_IN_HOUR)) * 1000;
            Log.i("Crossword 2.0", "notifs: early cohort Setting up Daily alarm for local notif 2 random min notif time "+notifTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // curTime is read again, and alarm 2 gets the same catch-up loop as alarm 1.
        curTime = Calendar.getInstance().getTimeInMillis();
        while(notifTime != 0 && notifTime < curTime)
        {
            notifTime += AlarmManager.INTERVAL_DAY;
        }

        Log.i("Crossword 2.0", "notifs: early cohort Setting up Daily alarm for local notif 2 " + notifTime + " curTime "+curTime);
        d = new Date(notifTime);
        calendar.setTime(d);
        // Returning here also skips alarms 3 and 4.
        if (notifTime == 0) return;
        alarmManager.cancel(earlyCohort2Intent);
        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, earlyCohort2Intent);
        Util.fireAlarmSetNotif(Constants.ALARM_EARLY_COHORT2, notifTime, curTime);

        try {
            info.put("type", Constants.ALARM_EARLY_COHORT3);
        }catch (Exception e) {
            e.printStackTrace();
        }
        b.putString("info", info.toString());
        intent.putExtras(b);

        PendingIntent earlyCohort3Intent = PendingIntent.getBroadcast(context, Constants.ALARM_EARLY_COHORT3, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // Field 2, default two hours; this time is now plus the hours with no catch-up loop, and
        // the curTime in its log is the value read for alarm 2.
        int time3NotifTime = 2;//after 2 hr
        if(timeArray.length>2)
            time3NotifTime = Integer.parseInt(timeArray[2]);
        //in hour
        long notifTime1 = (Util.getCurrentTimestamp() + (time3NotifTime * Constants.SECONDS_IN_HOUR)) * 1000;
        d = new Date(notifTime1);
        calendar.setTime(d);

        Log.i("Crossword 2.0", "notifs: early cohort Setting up Daily alarm for local notif 3 " + notifTime1 + " curTime "+curTime);

        if (notifTime1 == 0) return;
        alarmManager.cancel(earlyCohort3Intent);
        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, earlyCohort3Intent);
        Util.fireAlarmSetNotif(Constants.ALARM_EARLY_COHORT3, notifTime1, curTime);

        try {
            info.put("type", Constants.ALARM_EARLY_COHORT4);
        }catch (Exception e) {
            e.printStackTrace();
        }
        b.putString("info", info.toString());
        intent.putExtras(b);

        PendingIntent earlyCohort4Intent = PendingIntent.getBroadcast(context, Constants.ALARM_EARLY_COHORT4, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        //time between 0 to 60 min
        randomMin = getRandomIntInRange(0,60);
        //keep at 7 pm by default
        int time4NotifTime = 19;
        // Field 3, default 19, is a number of hours added to Game's notif time, not a clock hour
        // set on the calendar.
        if(timeArray.length>3)
            time4NotifTime = Integer.parseInt(timeArray[3]);

        Log.i("Crossword 2.0", "Notifs: runtime->" + timeArray);
        //in hour
        notifTime = (game.getNotifTime() - Constants.SECONDS_IN_DAY + (time4NotifTime * Constants.SECONDS_IN_HOUR)) * 1000L;
        // Subtracting SECONDS_IN_DAY seconds and adding INTERVAL_DAY milliseconds cancel out when
        // SECONDS_IN_DAY is 86400, leaving getNotifTime() plus the hours, then plus 0–59 random
        // minutes. Example: 19 with randomMin 30 is 19.5 hours after getNotifTime().
        notifTime = notifTime + AlarmManager.INTERVAL_DAY;

        //add 0 to 60 min to last notif date
        notifTime = notifTime + (randomMin * Constants.SECONDS_IN_MINUTE * 1000);
        d = new Date(notifTime);
        calendar.setTime(d);//this is local cal
        Log.i("Crossword 2.0","notifs: early cohort Setting up Daily alarm for local notif 4 " + notifTime + " curTime "+curTime);

        // No catch-up loop here, so a trigger time already past is handed to AlarmManager
        // unchanged.
        if (notifTime == 0) return;
        alarmManager.cancel(earlyCohort4Intent);
        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, earlyCohort4Intent);
        Util.fireAlarmSetNotif(Constants.ALARM_EARLY_COHORT4, notifTime, curTime);
    }

    // number of calendar days between the install day and today, in local time
    public static long dayDiffFromInstall()
    {
        // Install time in seconds; 0 means unknown and yields day 0, which the caller treats as
        // early cohort.
        long installTime = Game.getInstallTimestamp();
        if (installTime == 0)
            return 0;

        Date d = new Date(installTime*1000L);

        Calendar installTimeDate = Calendar.getInstance();
        installTimeDate.setTime(d);

        //get date start timestamp from local timestamp
        int installTimeDateHour = installTimeDate.get(Calendar.HOUR_OF_DAY);
        int installTimeDateMin = installTimeDate.get(Calendar.MINUTE);
        int installTimeDateSec = installTimeDate.get(Calendar.SECOND);
        // Local midnight of the install day, found by stripping hour, minute and second from the
        // millisecond time; an install at 23:00:00 on the 10th gives midnight of the 10th.
        long installDateTime = d.getTime() - ((installTimeDateHour * Constants.SECONDS_IN_HOUR) + (installTimeDateMin * Constants.SECONDS_IN_MINUTE) + installTimeDateSec) * 1000;

        //get current date timestamp
        long curDate = Util.getCurrentTimestamp();

        //get current date from current timestamp
        Date curDateDate = new Date(curDate*1000);
        //get date start timestamp
        Calendar curDateCalendar = Calendar.getInstance();
        curDateCalendar.setTime(curDateDate);
        int curDateHour = curDateCalendar.get(Calendar.HOUR_OF_DAY);
        int curDateMin = curDateCalendar.get(Calendar.MINUTE);
        int curDateSec = curDateCalendar.get(Calendar.SECOND);
        long curDateTime = curDateDate.getTime() - ((curDateHour * Constants.SECONDS_IN_HOUR) + (curDateMin * Constants.SECONDS_IN_MINUTE) + curDateSec) * 1000;

        // Both midnights come from whole-second timestamps, so no milliseconds remain. An install
        // at 23:00 on the 10th, checked at 01:00 on the 11th, gives 1 day though only two hours
        // passed.
        long diff = curDateTime - installDateTime;
        // TimeUnit.convert truncates toward zero, so any partial day is dropped.
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }

    /**
     * These accessors read and write int flags in the SharedPreferences file named by key,
     * defaulting to 0. The setters use apply, which updates memory at once and writes to disk in
     * the background.
     */
    public static int getLastNotifTriggeredType1(String key, Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return sp.getInt("early_cohort_type1",0);
    }

    public static void setLastNotifTriggeredType2(String key, int val, Context context)
    {
        SharedPreferences sharedPrefDay = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editorFlag = sharedPrefDay.edit();
        editorFlag.putInt("early_cohort_type2", val);
        editorFlag.apply();
    }

    public static void setLastNotifTriggeredType3(String key, int val, Context context)
    {
        SharedPreferences sharedPrefDay = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editorFlag = sharedPrefDay.edit();
        editorFlag.putInt("early_cohort_type3", val);
        editorFlag.apply();
    }

    public static int getLastNotifTriggeredType3(String key, Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return sp.getInt("early_cohort_type3",0);
    }

    public static int getLastNotifTriggeredType2(String key, Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return sp.getInt("early_cohort_type2",0);
    }

    public static void setLocalNotifClicked(String key, int val, Context context)
    {
        SharedPreferences sharedPrefDay = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editorFlag = sharedPrefDay.edit();
        editorFlag.putInt("localNotif", val);
        editorFlag.apply();
        // This read sees the new value, because apply updates the in-memory preferences
        // immediately.
        Log.i("Crossword 2.0", "local notif set clicked "+getLocalNotifClicked(key, context));
    }

    public static int getLocalNotifClicked(String key, Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return sp.getInt("localNotif",0);
    }

    public static void setLastNotifTriggeredType1(String key, int val, Context context)
    {
        SharedPreferences sharedPrefDay = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editorFlag = sharedPrefDay.edit();
        editorFlag.putInt("early_cohort_type1", val);
        editorFlag.apply();
    }

    public static long getCurrentTimestampMs(){
        return System.currentTimeMillis();
    }
    public static long getCurrentTimestamp(){
        // Seconds since the epoch, truncated.
        return getCurrentTimestampMs() / 1000;
    }

    public static String getParseId()
    {
        // The fetch completes asynchronously, so this returns the token from an earlier completed
        // fetch, or "" before any has succeeded.
        getParseIdForFirebase();
        String parseIdJavaFormat = parseIDforFirebase;
        // The field is public, so it is guarded against having been set to null elsewhere.
        if(parseIdJavaFormat == null) parseIdJavaFormat = "";
        return parseIdJavaFormat;
    }
    public static void getParseIdForFirebase() {
        try {
            FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener((String token) -> {
                    // Empty tokens are ignored and the previous value kept; a new token is cached
                    // and handed to GameSpecific to save. The failure, cancel and complete
                    // listeners do nothing, and exceptions while starting the request are
                    // swallowed.
                    if (!TextUtils.isEmpty(token)) {
                        parseIDforFirebase = token;
                        GameSpecific.saveUpdatedFirebaseToken(token);
                    }
                })
                .addOnFailureListener(e -> {
                })
                .addOnCanceledListener(() -> {
                })
                .addOnCompleteListener(task -> {
                });
        } catch (Exception e) {
        }
    }

}
