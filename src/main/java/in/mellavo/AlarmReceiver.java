/*
 * Handles alarm broadcasts by posting daily local notifications for a puzzle game. onReceive
 * passes the context to the shared helpers and reads the alarm type from a JSON extra. It then
 * works out from login day numbers whether the player is current or lapsed. Unless the app is in
 * the foreground, it hands off to a morning, evening or early-cohort handler. Each handler picks a
 * title and subtext from Constants by weekday, streak state and days since install, logs a trigger
 * event and calls sendNotif. The static appLive and appPaused flags are set from outside and gate
 * both the hand-off and the delayed process exit at the end of onReceive.
 */
package in.mellavo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import in.mellavo.common.Analytics;
import in.mellavo.common.Controller;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.wordle.MainActivity;
import in.mellavo.wordle.R;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {

	private static final int APP_STOP_INTERVAL = 120000;
	/**
	 * Holds the extras of the most recent notification built by sendNotif; it is static, so it
	 * outlives this receiver instance and can be read by other classes.
	 */
	public static Bundle lastNotifBundle;
	private Context context = null;
	/**
	 * Static so that setAppLive and setAppPaused can update them without a receiver instance;
	 * onReceive, exitApp's timer and sendNotif all read the latest values.
	 */
	private static boolean appLive = false, appPaused = false;
	private int type = 0;
	private String trackDay = "";
	/**
	 * Per-broadcast snapshot of the login state, filled in by onReceive; the handlers mostly
	 * recompute these values locally instead of reading these fields.
	 */
	private int lastLogin = 0, consLogins = 0, curDay = 0, lapsedDays = 0;
	private boolean curPlayer = false;
	/**
	 * Set only after Analytics.init succeeds and never reset, so logCrashlyticsException stays a
	 * no-op until a first successful init.
	 */
	public static boolean isCrashlyticsInitSuccessful = false;
	/**
	 * Starts true and is cleared in onReceive before any handler runs, so the app-open check in
	 * sendNotif is live whenever a notification is sent from an alarm.
	 */
	private boolean isTestMode = true;
	/**
	 * Carries the T1/T2/T3 slot label of an early-cohort notification into sendNotif's extras and
	 * sent event; other paths leave it empty.
	 */
	private String timeType = "";
	private static String channelName = Constants.NOTIFICATION_CHANNEL;
	Game game;

	public enum ERRORS {
		SENT_RECENTLY, C_0, C_NO_MATCH, C_SENT_RECENTLY, L_0, L_NO_MATCH, L_SENT_RECENTLY, NO_LIVES, DB_GRANTED, PU_DIFFERENT, EARLY_OR_LATE
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The outer catch takes any failure, including JSON or null-extras errors, so that exitApp
		// below still runs afterwards.
		try {
			this.context = context;
			try {
				// A failed init is swallowed and the flag stays false, so later exception logging
				// is skipped rather than crashing the receiver.
				Analytics.init(context);
				isCrashlyticsInitSuccessful = true;
			} catch (Exception ex) {
			}
			PSUtil.setContext(context);
			Controller.setContext(context);
			Game.setContext(context);
			Util.setContext(context);
			Track.setContext(this.context);
			// Game.get is called only after Game.setContext, because the login and streak reads
			// below depend on it.
			game = Game.get();

			Bundle bundle = intent.getExtras();
			// getExtras returns null when the intent has no extras; the call then throws and the
			// outer catch handles it.
			String infoJson = bundle.getString("info");
			if (null == infoJson) {
				Track.trackCounterNative("local", "info_null", "", "", "", "",
						"", "1", "");
				// This early return also skips exitApp at the end of the method.
				return;
			}
			// The info extra must be a JSON object with an integer type; if the key is missing,
			// getInt throws and nothing is sent.
			this.type = new JSONObject(infoJson).getInt("type");
			Track.trackCounterNative("local", "alarm_received",
					Util.getCurrentTimestamp() + "", this.type + "", "", "", "",
					"1", "");

			Log.i("Crossword 2.0", "notif: alarm received: " + type);

			isTestMode = false;

			lastLogin = game.getLastLogin();
			consLogins = game.getConsecutiveLogins();

			curDay = Util.getDayOfYear() - 1;
			// Counts the full days between the last login and today, without either end. For
			// example, curDay 100 and lastLogin 97 give 2.
			lapsedDays = curDay - lastLogin - 1;

			// Wraps across the new year. With curDay 2 and lastLogin 363, the raw value of -362
			// becomes 3.
			if (lapsedDays < 0)
				lapsedDays += 365;

			curPlayer = false;
			// A lastLogin of 0, a login today or a login yesterday all count as current. With
			// curDay 100, lastLogin 99 is current and gives C plus the consecutive-login count,
			// while lastLogin 98 gives L1.
			if (lastLogin == 0 || lastLogin == curDay || lastLogin == curDay - 1
					|| lapsedDays == 0) {
				curPlayer = true;
			}

			if (curPlayer) {
				trackDay = "C" + consLogins;
			} else {
				trackDay = "L" + lapsedDays;
			}

			Log.d("Crossword 2.0", "notif: lastLogin" + lastLogin + ", curDay" + curDay + ", lapsedDays" + lapsedDays
					+ ", curPlayer" + curPlayer + ", trackDay" + trackDay);

			Log.i("Crossword 2.0", "notif: notif params: " + lastLogin + ": " + consLogins + ": " + curDay + ": "
					+ lapsedDays + ": " + curPlayer + ": " + trackDay);

			timeType = "";
			// While the app is in the foreground and not paused, no notification is built. This
			// return also skips exitApp, so the process is not scheduled to end.
			if (appLive && !appPaused) {

				return;
			}

			// Types not listed here are only logged, and the method then falls through to exitApp.
			switch (type) {
			case Constants.ALARM_MORNING:
				handleMorningNotif(type);
				break;
			case Constants.ALARM_EARLY_EVENING:
				handleEveningNotif();
				break;

			case Constants.ALARM_EARLY_COHORT1:
			case Constants.ALARM_EARLY_COHORT2:
			case Constants.ALARM_EARLY_COHORT3:
				handleEarlyCohortNotif(type);
				break;

			case Constants.ALARM_EARLY_COHORT4:
				handleEarlyCohortNotifLapser(type);
				break;
			default:
				Log.i("Crossword 2.0", "notif: notif params: Default" + type);
			}

		} catch (Exception ex) {
			logCrashlyticsException(ex);
			Log.i("Crossword 2.0", "notif: exception " + ex.getMessage());
		}

		exitApp();
	}

	// API method to set live status of app
	public static void setAppLive(boolean val) {
		appLive = val;
	}

	// API method to set paused status of app
	public static void setAppPaused(boolean val) {
		appPaused = val;
	}

	// Exits the process after a delay unless the app has gone live meanwhile
	private void exitApp() {
		Log.i("Crossword 2.0", "exit application :: appLive: " + appLive);
		// Schedules the exit only when the app is not live at receipt. The timer task checks
		// appLive again after APP_STOP_INTERVAL (120000 ms, two minutes), in case the app was
		// opened during that time.
		if (!appLive) {
			Timer t = new Timer();
			t.schedule(new TimerTask() {
				public void run() {
					try {
						if (!appLive) {
							Log.i("Crossword 2.0", "exit application");
							System.exit(0);
						}
					} catch (Exception ex) {
						logCrashlyticsException(ex);
					}
					// Cancelling the timer ends its background thread on the path where
					// System.exit was not called.
					t.cancel();
				}
			}, APP_STOP_INTERVAL);
		}
	}

	/**
	 * Sends the lapser notification only on the day after install. Day 0 sends nothing, and from
	 * day 2 on only a not_sent event is logged, with the day count as its extra field.
	 */
	public void handleEarlyCohortNotifLapser(int type) {
		String userType = "U4";
		String notifName = "D1_notifs";
		String trackDay = getTrackDay();
		Log.i("Crossword 2.0", "notifs: early cohort local notif early cohort lapser - " + type);

		long daysSinceInstall = Util.dayDiffFromInstall();
		Log.i("Crossword 2.0", "notifs: early cohort local notif early cohort lapser1 - " + daysSinceInstall);
		if (daysSinceInstall >= 2) {
			Track.trackCounterNative("local", "not_sent", trackDay, notifName, "", "text", daysSinceInstall + "", "1",
					"");
		} else {

			Log.i("Crossword 2.0", "notifs: early cohort local notif lapser dayDiff - " + daysSinceInstall);
			// pick a random message from the lapser set
			int random = Util.getRandomIntInRange(0, Constants.cohort_notif_header_user4.length);
			String bigViewMessage = Constants.NOTIF_END;

			if (daysSinceInstall == 1) {
				String subHeading = Constants.cohort_notif_Subheader_user4[random];
				String title = Constants.cohort_notif_header_user4[random];
				int notif_type = 0;

				// The trigger event is logged before sendNotif, so it is recorded even if posting
				// later throws.
				triggerNotifTriggerTracking(notifName, userType);

				Util.setLocalNotifClicked("localNotif", notif_type, context);

				sendNotif(trackDay, notifName, userType, 2, title, subHeading, bigViewMessage,
						BitmapFactory.decodeResource(this.context.getResources(), R.mipmap.icon_notif_large),
						BitmapFactory.decodeResource(this.context.getResources(), R.drawable.notif_game_icon),
						this.context.getResources().getString(R.string.notif_daily_action));
			}

		}
	}

	/**
	 * Logs a trigger_notif event with the local hour from 0 to 23 and a trackDay freshly
	 * recomputed from game state.
	 */
	private void triggerNotifTriggerTracking(String notifName, String userType) {

		int hourOfTheDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

		String trackDay = getTrackDay();
		Track.trackCounterNative("local", "trigger_notif", trackDay, notifName, userType, "text",
				hourOfTheDay + "", "1", "");
	}

	/**
	 * Runs only from the second day after install. On Sunday and Saturday the fixed weekend text
	 * is used. On weekdays the week-one set is used while the player is under 7 lapsed days and
	 * has not completed today's streak; otherwise the default set is used.
	 */
	void handleMorningNotif(int type) {
		long daysSinceInstall = Util.dayDiffFromInstall();
		Log.i("Crossword 2.0", "Notif issue day diff handleMorningNotif->" + daysSinceInstall);
		if (daysSinceInstall < 2) {
			return;
		}

		String trackDay = getTrackDay();
		String subHeading = "", bigViewMessage = Constants.NOTIF_END, notifName = "", title = "";
		int lastLogin = game.getLastLogin();
		int curDay = Util.getDayOfYear() - 1;
		// Day numbers wrap at the new year: a last login after today lies in the previous year.
		int lapsedDays = curDay - lastLogin - 1;
		// This wraps only when lastLogin is past curDay, unlike getTrackDay, which wraps any
		// negative result. With curDay 5 and lastLogin 360 the value is -356 + 365 = 9, while
		// lastLogin equal to curDay gives -1 here.
		if (lastLogin > curDay)
			lapsedDays += 365;
		Log.i("Crossword 2.0", "notifs: Handle Morning notifs ->" + lapsedDays);
		int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// Both random indexes are drawn up front, although each branch reads only one of them.
		int random = Util.getRandomIntInRange(0, Constants.morning_default_week1_header.length);
		int defaultRandom = Util.getRandomIntInRange(0, Constants.default_notifs_header.length);
		boolean hasCompletedStreak = Game.getStreakCompleted();
		// The stored streak-completed flag counts only when the last login is today. A completion
		// from an earlier day is treated as not completed.
		if (lastLogin != curDay)
			hasCompletedStreak = false;

			switch (dayOfWeek) {
			case Calendar.SUNDAY:
				title = Constants.morning_default_sunday_header;
				subHeading = "Solve puzzles and packs to adorn it further and share your stats!";
				notifName = "flaunt_sunday";
				break;
			case Calendar.MONDAY:
			case Calendar.TUESDAY:
			case Calendar.WEDNESDAY:
			case Calendar.THURSDAY:
			case Calendar.FRIDAY:
				if (lapsedDays < 7 && !hasCompletedStreak) {
				title = Constants.morning_default_week1_header[random];
				subHeading = Constants.morning_default_week1_subtext[random];
				notifName = "new_wordle";
			} else {
				title = Constants.default_notifs_header[defaultRandom];
				subHeading = Constants.default_notifs_subText[defaultRandom];
				notifName = "morning_default";
				}
				break;
			case Calendar.SATURDAY:
				title = Constants.morning_default_saturday_header;
				subHeading = "Solve more puzzles and share your amazing stats with friends and family!";
				notifName = "flaunt_saturday";
				break;
			default:
				break;
			}
		
		// The morning and evening paths always report the default user type; only the cohort
		// handlers set U1 to U4.
		String userType = "default";

		triggerNotifTriggerTracking(notifName, userType);

		sendNotif(trackDay, notifName, userType, 2, title, subHeading, bigViewMessage,
				BitmapFactory.decodeResource(this.context.getResources(), R.mipmap.icon_notif_large),
				BitmapFactory.decodeResource(this.context.getResources(), R.drawable.notif_game_icon),
				this.context.getResources().getString(R.string.notif_daily_action));

	}

	/**
	 * Runs only from the second day after install. It picks, in order: a streak_break warning for
	 * a current player who kept the streak yesterday but has not finished today; a weekend
	 * challenge or about_leave text (weekdays, under 21 lapsed days) when today is unfinished;
	 * otherwise the default set.
	 */
	void handleEveningNotif() {
		long daysSinceInstall = Util.dayDiffFromInstall();
		Log.i("Crossword 2.0", "Notif issue day diff handleEveningNotif->" + daysSinceInstall);
		if (daysSinceInstall < 2) {
			return;
		}

		String trackDay = getTrackDay();
		String subHeading = "", bigViewMessage = Constants.NOTIF_END, notifName = "", title = "";
		int lastLogin = game.getLastLogin();
		int curDay = Util.getDayOfYear() - 1;
		int lapsedDays = curDay - lastLogin - 1;
		if (lastLogin > curDay)
			lapsedDays += 365;
		// Same current-player rule as onReceive.
		boolean curPlayer = lastLogin == 0 || lastLogin == curDay || lastLogin == curDay - 1 || lapsedDays == 0;
		// Lapser is the inverse of the current-player rule, so a login yesterday (lapsedDays 0) is
		// never a lapser.
		boolean lapser = !curPlayer;
		boolean hasCompletedStreak = Game.getStreakCompleted();
		if (lastLogin != curDay)
			hasCompletedStreak = false;

		Log.i("Crossword 2.0", "notifs: Handle Evening notifs ->" + lapsedDays + "_" + Game.getStreakStatus() + "_" + curDay + "_" + lastLogin + "_" + hasCompletedStreak);
		int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// Starts true, so a streakStatus equal to curDay or one day behind leaves the streak
		// counted as maintained.
		boolean streakMaintainedLastDay = true;

		int random = Util.getRandomIntInRange(0, Constants.evening_default_week1_header.length);
		int defaultRandom = Util.getRandomIntInRange(0, Constants.default_notifs_header.length);

		int streakNotifRandom = Util.getRandomIntInRange(0, Constants.evening_streak_notif_header.length);


		int streakStatus = Game.getStreakStatus();
		// streakStatus is compared as a day number. With curDay 100, a value of 99 keeps the
		// streak, while 98 gives 2 > 1 and clears it. The difference wraps at the new year.
		int streakGap = curDay - streakStatus;
		if (streakGap < 0)
			streakGap += 365;
		if (streakGap > 1){
			streakMaintainedLastDay = false;
		}

			switch (dayOfWeek) {

			case Calendar.SUNDAY:
				if ( !lapser && streakMaintainedLastDay && !hasCompletedStreak) {
					subHeading = Constants.evening_streak_subHeader[streakNotifRandom];
					title = Constants.evening_streak_notif_header[streakNotifRandom];
					notifName = "streak_break";

				} else if (!hasCompletedStreak) {
					subHeading = "But we're confident you'll ace all the puzzles! ";

					title = Constants.evening_default_sunday_challenge_header;
					notifName = "sunday_challenge";

				} else {
					subHeading = Constants.default_notifs_subText[defaultRandom];
					title = Constants.default_notifs_header[defaultRandom];
					notifName = "evening_default";
				}

				break;
			case Calendar.MONDAY:
			case Calendar.TUESDAY:
			case Calendar.WEDNESDAY:
			case Calendar.THURSDAY:
			case Calendar.FRIDAY:
				if (!lapser && streakMaintainedLastDay && !hasCompletedStreak){
					subHeading = Constants.evening_streak_subHeader[streakNotifRandom];
					title = Constants.evening_streak_notif_header[streakNotifRandom];
					notifName = "streak_break";

				} else if(!hasCompletedStreak && lapsedDays < 21){
					subHeading = Constants.evening_default_week1_subtext[random];
					title = Constants.evening_default_week1_header[random];
					notifName = "about_leave";
				} else {

					subHeading = Constants.default_notifs_subText[defaultRandom];
					title = Constants.default_notifs_header[defaultRandom];
					notifName = "evening_default";
				}

				break;
			case Calendar.SATURDAY:
				if ( !lapser && streakMaintainedLastDay && !hasCompletedStreak) {
					subHeading = Constants.evening_streak_subHeader[streakNotifRandom];
					title = Constants.evening_streak_notif_header[streakNotifRandom];
					notifName = "streak_break";

				} else if (!hasCompletedStreak) {
					subHeading = "Prove you're in for the long haul by solving today's puzzles before they're gone!";
					title = Constants.evening_default_saturday_challenge_header;
					notifName = "saturday_challenge";
				} else {
					subHeading = Constants.default_notifs_subText[defaultRandom];
					title = Constants.default_notifs_header[defaultRandom];
					notifName = "evening_default";
				}

				break;

			default:
				break;

			}

		String userType = "default";

		triggerNotifTriggerTracking(notifName, userType);

		sendNotif(trackDay, notifName, userType, 2, title, subHeading, bigViewMessage,
				BitmapFactory.decodeResource(this.context.getResources(), R.mipmap.icon_notif_large),
				BitmapFactory.decodeResource(this.context.getResources(), R.drawable.notif_game_icon),
				this.context.getResources().getString(R.string.notif_daily_action));
	}

	/**
	 * Runs for the three early-cohort alarm slots during the first two days after install.
	 * lastNotifType records the highest tier already sent, and each tier needs that value to be
	 * below its own number. A slot can therefore move from U1 (no puzzle viewed) to U2 (puzzle
	 * viewed, streak not done) to U3 (no themed pack viewed), but never back down.
	 */
	public void handleEarlyCohortNotif(int type) {

		Log.i("Crossword 2.0", "notifs: early cohort local notif early cohort - " + type);

		long daysSinceInstall = Util.dayDiffFromInstall();
		String notifName = "D0_notifs";
		Log.i("Crossword 2.0", "notifs: early cohort local notif early cohort1 - " + daysSinceInstall );
		if (daysSinceInstall >= 2) {
			// This branch logs the trackDay field set in onReceive, while the sending branch uses
			// a value from getTrackDay.
			Track.trackCounterNative("local", "not_sent", trackDay, notifName, "", "text", daysSinceInstall + "",
					"1", "");
		} else {

			String notif_type_str = "early_cohort_type1";
			String TIME_1 = "T1", TIME_2 = "T2", TIME_3 = "T3";
			// notif_desc is always one of the three local strings, so the == checks below compare
			// against those same references.
			String notif_desc = TIME_1;

			// The slot-1 value is read first and replaced for slots 2 and 3, so each slot's tier
			// ladder reads its own stored value.
			int lastNotifType = Util.getLastNotifTriggeredType1(notif_type_str, context);

			if (type == Constants.ALARM_EARLY_COHORT2) {
				notif_type_str = "early_cohort_type2";
				lastNotifType = Util.getLastNotifTriggeredType2(notif_type_str, context);
				notif_desc = TIME_2;
			} else if (type == Constants.ALARM_EARLY_COHORT3) {
				notif_type_str = "early_cohort_type3";
				lastNotifType = Util.getLastNotifTriggeredType3(notif_type_str, context);

				notif_desc = TIME_3;
			}

			boolean toShowNotif = false;

			String subHeading = "Solve today's fun puzzles and start your journey to becoming a word whizz!";
			String bigViewMessage = Constants.NOTIF_END;
			String userType = "";
			String trackDay = getTrackDay();
			String title = Constants.cohort_notif_header_user1T1;
			int newNotifType = 0;

			Log.i("Crossword 2.0", "notifs: early cohort local notif early cohort - lastNotifType - " + lastNotifType + " game.getPuzzleViewed() - " + Game.getPuzzleViewed());

			// if no puzzle viewed yet
			if (!Game.getPuzzleViewed() && lastNotifType < 1 && (notif_desc == TIME_1 || notif_desc == TIME_2)) {
				// The U1 tier applies only to the T1 and T2 slots.
				toShowNotif = true;
				subHeading = "Solve today's fun puzzles and start your journey to becoming a word whizz!";
				userType = "U1";

				title = Constants.cohort_notif_header_user1T1;

				if (notif_desc == TIME_2) {

					subHeading = "Take a break, loosen up and unwind with Wordy's relaxing puzzles!";
					title = Constants.cohort_notif_header_user1T2;

				} else if (notif_desc == TIME_3) {

					subHeading = "Start playing today and see what the hype is all about!";
					title = Constants.cohort_notif_header_user1T3;

				}
				newNotifType = 1;
			}

			Log.i("Crossword 2.0", "notifs: early cohort local notif early cohort2" );

			// if a puzzle was viewed but today's streak isn't completed
			if (!toShowNotif && Game.getPuzzleViewed() && !Game.getStreakCompleted() && lastNotifType < 2) {
				toShowNotif = true;
				subHeading = "Open with ADIEU in the next puzzle to check for 4 vowels in the first try!";
				userType = "U2";

				title = Constants.cohort_notif_header_user2T1;

				if (notif_desc == TIME_2) {
					subHeading = "There are 5 more puzzles to try today! Solve now and get your streak started!";
					title = Constants.cohort_notif_header_user2T2;

				} else if (notif_desc == TIME_3) {

					subHeading = "Try the next puzzle in today's series! Practice will make perfect!";
					title = Constants.cohort_notif_header_user2T3;
				}

				newNotifType = 2;
			}

			Log.i("Crossword 2.0", "notifs: early cohort local notif early cohort -" );
			
			// if no themed pack viewed
			if (!toShowNotif && !Game.getThemedPackViewed() && lastNotifType < 3 && (notif_desc == TIME_2 || notif_desc == TIME_3)) {
				toShowNotif = true;
				subHeading = "Explore and solve puzzles from a wide assortment of themes!";
				userType = "U3";

				title = Constants.cohort_notif_header_user3T2;

				if (notif_desc == TIME_3) {
					subHeading = "Explore our specially-curated packs and solve puzzles from a broad collection of themes!";
					title = Constants.cohort_notif_header_user3T3;
				}
				newNotifType = 3;

			}

			Log.i("Crossword 2.0", "notifs: early cohort local notif early subHeading - " + subHeading );

			if (toShowNotif && subHeading.length() >= 1) {
				timeType = notif_desc;

				int notif_type = 0;
				Util.setLocalNotifClicked("localNotif", notif_type, context);

				// The type1 store is written for every slot, and slots 2 and 3 also write their
				// own store, both under the slot's key string.
				Util.setLastNotifTriggeredType1(notif_type_str, newNotifType, context);

				if(type == Constants.ALARM_EARLY_COHORT2)
					Util.setLastNotifTriggeredType2(notif_type_str, newNotifType, context);
				else if(type == Constants.ALARM_EARLY_COHORT3)
					Util.setLastNotifTriggeredType3(notif_type_str, newNotifType, context);

				triggerNotifTriggerTracking(notifName, userType);

				sendNotif(trackDay, notifName, userType, 2, title, subHeading, bigViewMessage,
						BitmapFactory.decodeResource(this.context.getResources(), R.mipmap.icon_notif_large),
						BitmapFactory.decodeResource(this.context.getResources(), R.drawable.notif_game_icon),
						this.context.getResources().getString(R.string.notif_daily_action));
			}

		}
	}

	/**
	 * Rebuilds the tracking label from current game state, using the same current-or-lapsed rule
	 * as onReceive. The result is C followed by the consecutive-login count, or L followed by the
	 * number of lapsed days.
	 */
	private String getTrackDay() {
		boolean curPlayer = false;
		int lastLogin = game.getLastLogin();
		int consLogins = game.getConsecutiveLogins();

		int curDay = Util.getDayOfYear() - 1;
		int lapsedDays = curDay - lastLogin - 1;
		if (lapsedDays < 0)
			lapsedDays += 365;

		// Same rule as onReceive: with curDay 0 and lastLogin 364 the wrapped lapsedDays is 0, a
		// current player.
		if (lastLogin == 0 || lastLogin == curDay || lastLogin == curDay - 1
				|| lapsedDays == 0) {
			curPlayer = true;
		}

		return curPlayer ? "C" + consLogins : "L" + lapsedDays;
	}

	/**
	 * Posts the notification under the fixed Constants.DAILY_NOTIF_ID, so each new one replaces
	 * any earlier daily notification still showing. The send time is stored, and sent or not_sent
	 * plus an Analytics event are logged.
	 */
	private void sendNotif(String trackDay, String notifName, String userType,
								   int alarmNo, String title, String smallViewMessage,
								   String bigViewMessage, Bitmap largeIcon, Bitmap smallIcon, String actionText) {
		NotificationManager nm = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Notification channels exist only from Android O. Creating a channel that already exists
		// does not lower or raise the importance the user has set for it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = this.context.getString(R.string.app_name);
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel mChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL, name, importance);
			nm.createNotificationChannel(mChannel);
		}

		String text_or_img = "text";

		// If the app is open this is only tracked; the notification is still sent
		if (!isTestMode && appLive && !appPaused) {
			Log.i("Crossword 2.0", "notif:  Not sending notif as the app is open");
			Track.trackCounterNative("local", "not_sent", trackDay, notifName,
					userType, text_or_img, "app_open", "1", "");
		}

		String blockedStatus = "not_blocked";

		// areNotificationsEnabled is available from Android N. When it returns false, the
		// notification is still posted below, but it is logged as not_sent with trackBlock.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (nm != null && !nm.areNotificationsEnabled()) {

				// Track when a notification is blocked
				blockedStatus = "game_blocked";
				Log.d("Crossword 2.0", "notif: System notification status - blocked in this device :'-(");
			}
		}

		Intent intentOpen = new Intent(this.context, MainActivity.class);
		intentOpen.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Bundle bOut = new Bundle();
		bOut.putString("from", "local");
		bOut.putString("day", trackDay);
		bOut.putString("notifName", notifName);
		bOut.putString("alarmNo", alarmNo + "");
		bOut.putString("textOrImage", "text");
		bOut.putString("UserType", userType);
		// These extras travel with the tap intent to MainActivity and are also kept in
		// lastNotifBundle.
		bOut.putString("timeType",timeType);

		intentOpen.putExtras(bOut);
		lastNotifBundle = bOut;
		// The request code comes from the current timestamp, so a new PendingIntent is made each
		// time. FLAG_UPDATE_CURRENT then rewrites extras only for a matching request code.
		int iUniqueId = (int) PSUtil.getCurrentTimestamp();
		PendingIntent contentIntent = PendingIntent.getActivity(this.context,iUniqueId, intentOpen, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);


		// Passes smallViewMessage as commonNotif's text, so the notification shows the subheading
		// both collapsed and expanded.
		Notification notif = commonNotif(contentIntent, title, smallViewMessage, largeIcon);

		nm.notify(Constants.DAILY_NOTIF_ID, notif);
		// The send time is written after notify returns, so a failed post leaves the stored
		// timestamp unchanged.
		checkAndSetLastDailyNotifSent();

		if (blockedStatus.equals("game_blocked")) {
			Track.trackCounterNative("local", "not_sent", trackDay, notifName,
					userType, text_or_img, "trackBlock", "1", "");
		} else {
			Track.trackCounterNative("local", "sent", trackDay, notifName,
					userType, text_or_img, timeType, "1", "");
		}
		// The Analytics event fires whether or not notifications are blocked, and it combines the
		// name and user type as its label.
		Analytics.notifSentEventFor(trackDay, notifName + "_" + userType, notifName, text_or_img);
	}

	/**
	 * Builds an auto-cancelling notification with a single alert on the given channel. The same
	 * text is used for the collapsed line and the BigTextStyle body.
	 */
	private Notification commonNotif(PendingIntent contentIntent, String title,
									 String bigViewMessage, Bitmap largeIcon) {

		// Falls back to the default channel if the static channelName has been set to null.
		if(channelName == null){
			channelName = Constants.NOTIFICATION_CHANNEL;
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelName)
				.setContentTitle(title).setContentText(bigViewMessage)
				.setContentIntent(contentIntent).setLargeIcon(largeIcon)
				.setSmallIcon(R.mipmap.icon_notif).setOnlyAlertOnce(true)
				.setStyle(new NotificationCompat.BigTextStyle()
						.bigText(bigViewMessage)).setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
		// On Android O and later the builder's channel ID must match the channel created in
		// sendNotif, or the notification is not shown.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mBuilder.setChannelId(channelName);
		}

		return mBuilder.build();
	}

	private void checkAndSetLastDailyNotifSent() {
		Log.d("Crossword 2.0", "notif: sent recently updated: " + PSUtil.getCurrentTimestamp());
		SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NOTIFS, Context.MODE_PRIVATE);
		// apply writes to disk in the background, and the in-memory value is visible to later
		// reads straight away.
		prefs.edit().putLong(Constants.PREFS_NOTIFS_LAST_DAILY_NOTIF, PSUtil.getCurrentTimestamp()).apply();
	}

	private void logCrashlyticsException(Exception ex) {
		// Skips reporting unless Analytics.init has succeeded at least once in this process.
		if (isCrashlyticsInitSuccessful) {
			Analytics.logException(ex);
		}
	}
}
