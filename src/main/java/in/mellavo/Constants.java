/*
 * Collects the shared constant values the native side reads: names of JSON data files, identifiers
 * for the game and its notifications, alarm request codes, tracking event labels, time spans in
 * seconds, and the text of local notifications. The class holds no methods. NOTIFICATION_CHANNEL
 * is the only field not declared final, so it alone can be reassigned at runtime. Notification
 * headers are built when the class initializes, by joining Character.toChars code points around
 * plain text. Several header and subtext arrays come in pairs of equal length.
 */
package in.mellavo;

public class Constants {
    /**
     * These are plain file names with no directory. Callers such as Game pass them through
     * Util.getFlutterFilePath to get the full path, so a rename here must match the file the other
     * side writes. NATIVE_DATA_FILE and NATIVE_DATA_MAIN_FILE are the two files Game.load parses.
     */
    public static final String EXPERIMENTS_FILE = "wc_experiments.json";
    public static final String NATIVE_TRACK_FILE = "wc_native_track.json";
    public static final String USER_DATA_FILE = "wc_user.json";
    public static final String NATIVE_DATA_MAIN_FILE = "wc.json";
    public static final String NATIVE_DATA_FILE = "wo_data.json";
    public static final String JS_TRACK_FILE = "wc_track.json";
    public static final String QUESTS_DATA = "wordle_quests.json";
    /**
     * The leading number in this name matches GAME_ID, which is 25.
     */
    public static final String RUNTIME_CONFIG_FILE = "25-staging-PSRuntime.json";
    public static final String FRIENDS_FILE = "";

    public static final String TAG = "Crossword 2.0";

    /**
     * These are compile-time constants, so Java inlines them into the classes that use them;
     * changing one here needs those classes rebuilt too.
     */
    public static final int GAME_ID = 25;
    public static final int CLIENT = 0;
    public static final boolean isFlutterGame = true;

    public static final String PACKAGE_NAME = "in.mellavo.wordle";
    /**
     * Unlike its neighbours this field is not final, so any code can replace the channel name
     * after the class loads, and readers see whatever value was last assigned.
     */
    public static String NOTIFICATION_CHANNEL = "Crossword";
    /**
     * Hours are on a 24-hour clock, so 20 is 8 PM and 10 is 10 AM; valid values run from 0 to 23.
     */
    public static final int NOTIF_SLOT_LATE_EVENING_HOUR = 20; // 8 PM
    public static final int NOTIF_SLOT_AFTERNOON_HOUR = 10; // 10 AM
    public static final String NOTIF_END = " crossword is ready!";
    public static final int DAILY_NOTIF_ID = 10022;
    /**
     * These are key strings for a preferences store: PREFS_NOTIFS names the store and the second
     * names an entry inside it. Both must stay unchanged, or values saved earlier are no longer
     * found.
     */
    public static final String PREFS_NOTIFS = "notifPrefs";
    public static final String PREFS_NOTIFS_LAST_DAILY_NOTIF = "last_daily_notif";

    /**
     * Each code is unique, and 3 is left unassigned. The four early cohort codes run in order from
     * 7 to 10, above ALARM_GAME_NOTIF_RANGE_END at 6, while the other codes sit below it.
     */
    public static final int ALARM_MORNING = 1;
    public static final int ALARM_EARLY_EVENING = 2;
    public static final int ALARM_DAY_END = 4;
    public static final int ALARM_TEST = 5;
    public static final int ALARM_GAME_NOTIF_RANGE_END = 6;
    public static final int ALARM_EARLY_COHORT1 = 7;
    public static final int ALARM_EARLY_COHORT2 = 8;
    public static final int ALARM_EARLY_COHORT3 = 9;
    public static final int ALARM_EARLY_COHORT4 = 10;


    /**
     * The string value, not the field name, is what leaves this class. That is why TRACK_NOTIF_SET
     * is "notifSet" in camel case while the other labels use underscores.
     */
    public static final String TRACK_TEXT = "text";
    public static final String TRACK_BANNER = "banner";
    public static final String TRACK_APP_OPEN = "app_open";
    public static final String TRACK_CLICK = "click";
    public static final String TRACK_SENT = "sent";
    public static final String TRACK_LOCAL = "local";
    public static final String TRACK_AD_TRACKING = "ad_tracking";
    public static final String TRACK_SENT_RECENTLY = "sent_recently";
    public static final String TRACK_NOT_SENT = "not_sent";
    public static final String TRACK_W2E = "w2e";
    public static final String TRACK_INTERSTITIAL = "interstitial";
    public static final String TRACK_NO_MATCH = "no_match";
    public static final String TRACK_NOTIF_ISSUE = "notif_issue";
    public static final String TRACK_LIMIT_REACHED = "limit_reached";
    public static final String TRACK_TRIGGER_NOTIF = "trigger_notif";
    public static final String TRACK_GAME_BLOCKED = "game_blocked";
    public static final String TRACK_NOT_BLOCKED = "not_blocked";
    public static final String TRACK_DEBUG_NOTIF = "debug_notif";
    public static final String TRACK_NOTIF_SET = "notifSet";
    public static final String TRACK_ALARM_RECEIVED = "alarm_received";
    public static final String TRACK_EARLY_OR_LATE = "early_or_late";

    /**
     * Worked values: 60 * 60 = 3600, 24 * 60 * 60 = 86400 (the same as DAY_IN_SECONDS further
     * down) and 12 * 60 * 60 = 43200. Each fits in an int, but multiplying by large counts can
     * overflow: SECONDS_IN_DAY * 24856 is 2147558400, which exceeds Integer.MAX_VALUE.
     */
    public static final int SECONDS_IN_HOUR = 60 * 60; // in seconds
    public static final int SECONDS_IN_MINUTE = 60; // in seconds
    public static final int SECONDS_IN_DAY = 24 * 60 * 60; // in seconds
    public static final int TWELVE_HOURS = 12 * 60 * 60; // 12 hours in seconds

    public static final int night_time_local_notif = 2;
    public static final String evening_default_saturday_challenge_subtext = "Prove you're in for the long haul by solving today's puzzles before they're gone!";
    public static final String evening_default_sunday_challenge_subtext = "But we're confident you'll ace all the puzzles! ";
    /**
     * Each header is text framed by characters made with Character.toChars. A code point above
     * 0xFFFF becomes a two-char surrogate pair and one below it, such as 0x2639, becomes a single
     * char, so String.length() counts chars rather than visible symbols. This array and
     * evening_streak_subHeader hold two entries each, so an index valid for one is valid for the
     * other.
     */
    public static final String[] evening_streak_notif_header = {new String(Character.toChars( 0x1F61E)) +  "It would be a real shame..." + new String(Character.toChars( 0x1F616)) + new String(Character.toChars( 0x1F625)), new String(Character.toChars( 0x1F6A8))  + "You're about to lose out" + new String(Character.toChars( 0x1F3C3)) +  new String(Character.toChars( 0x1F635)) };
    public static final String[] evening_streak_subHeader = {"Don't lose your streak! Solve any puzzle from the Daily Series and win rewards!", "Solve a puzzle from Today's Challenge to maintain your streak and win rewards!" };
    public static final String evening_default_saturday_challenge_header =  new String(Character.toChars( 0x1F624)) + "Winners never quit" + new String(Character.toChars( 0x1F645)) +  new String(Character.toChars( 0x1F4AA));
    public static final String evening_default_sunday_challenge_header =  new String(Character.toChars( 0x1F607)) + "Today's Challenge is no picnic" +  new String(Character.toChars( 0x1F61C)) +  new String(Character.toChars( 0x1F92D));
    /**
     * evening_default_week1_header and evening_default_week1_subtext both hold three entries.
     */
    public static final String[] evening_default_week1_header = {new String(Character.toChars( 0x1F44B)) + "Buonasera, word buff" + new String(Character.toChars( 0x1F647)) +  new String(Character.toChars( 0x1F64F)), new String(Character.toChars( 0x1F6A8)) + "Today's puzzles will expire soon" + new String(Character.toChars( 0x1F912)) +  new String(Character.toChars( 0x2639)), new String(Character.toChars( 0x1F6A8)) +  "Hurry! There isn't much time" +  new String(Character.toChars( 0x1F628)) + new String(Character.toChars( 0x1F623))};
    public static final String[] evening_default_week1_subtext = {"Solve Today's Challenge now on Wordy before it's too late!","It only takes a minute! Play now to continue becoming a master wordsmith!", "Play Wordy now and complete Today's Challenge before it expires!"};


    /**
     * Single Saturday and Sunday strings sit beside the week-one arrays.
     * morning_default_week1_header and morning_default_week1_subtext both hold three entries.
     */
    public static final String morning_default_saturday_header =  new String(Character.toChars( 0x1F62B)) +  "Is it lonely at the top?" + new String(Character.toChars( 0x1F971)) +  new String(Character.toChars( 0x1F92D));
    public static final String morning_default_sunday_header =  new String(Character.toChars( 0x1F934)) + "That crown looks good on you" + new String(Character.toChars( 0x1F44C)) +  new String(Character.toChars( 0x1F485));
    public static final String[] morning_default_week1_header = {new String(Character.toChars( 0x1F929)) + "The best thing since sliced bread" + new String(Character.toChars( 0x1F60B)) +  new String(Character.toChars( 0x1F60E)) , new String(Character.toChars( 0x23f0)) + "Title defense time, word champ" + new String(Character.toChars( 0x1f608)) + new String(Character.toChars( 0x1F44A)),new String(Character.toChars( 0x1F44B)) + "New puzzles are waiting for you" + new String(Character.toChars( 0x1F917))  + new String(Character.toChars( 0x1F44C))};
    public static final String[] morning_default_week1_subtext = {"Play Wordy now and check out Today's Challenge!","Solve today's word puzzles to hone your skill and come out on top!", "Solve them now before they're gone!"};


    /**
     * default_notifs_header and default_notifs_subText each hold seven entries, so one index from
     * 0 to 6 picks a matching pair. Adding to one array without the other would let such an index
     * run past the end of the shorter one.
     */
    public static final String[] default_notifs_header = {new String(Character.toChars( 0x1F632)) + "You can't handle the truth" + new String(Character.toChars( 0x1F631))  + new String(Character.toChars( 0x1F92F))  , new String(Character.toChars( 0x1F3D6)) + "Want to kick back and relax?"  + new String(Character.toChars( 0x1F6C0)) + new String(Character.toChars( 0x1F377)) , new String(Character.toChars( 0x260e)) + "Tring! Tring! Tring!"  + new String(Character.toChars( 0x1F44B)) + new String(Character.toChars( 0x263A)), new String(Character.toChars( 0x1F914)) + "What does it take to get smart?" + new String(Character.toChars( 0x1F913))  + new String(Character.toChars( 0x1F9E0)), new String(Character.toChars( 0x1F4AA)) + "Become the champion of the word" + new String(Character.toChars( 0x1F451))  + new String(Character.toChars( 0x1F525)) , new String(Character.toChars( 0x1F44B)) + "Your mind deserves love too" + new String(Character.toChars( 0x1F9E0))  + new String(Character.toChars( 0x1F970)), new String(Character.toChars( 0x1F4DE)) + "You had us at 'hello'" + new String(Character.toChars( 0x1F60D))  + new String(Character.toChars( 0x263A))};
    public static final String[] default_notifs_subText = {"Wordy has thousands of puzzles and packs to explore, and they're all free!", "Blow off some steam with a quick word puzzle, made just for you!", "Explore thousands of free word puzzles for endless entertainment!", "Play word puzzles now to train your brain and grow your IQ!", "Just solve word puzzles and watch your vocabulary expand and grow!", "Give it the workout it needs by solving some perfectly-crafted word puzzles!", "Discover thousands of fun word puzzles and packs to keep you delighted!"};



    /**
     * This is 86400 seconds, equal to SECONDS_IN_DAY, and REMOTE_CONFIG_FETCH_INTERVAL below is
     * 3600 seconds, one hour.
     */
    public static final int DAY_IN_SECONDS = 86400;
    public static final int REMOTE_CONFIG_FETCH_INTERVAL = 3600; // in seconds
    public static final int DURATION_FOR_RESTART = 15;
    public static final boolean REMOTE_CONFIG_USE_XML_DEFAULTS = false;
    public static final String ADJUST_APP_TOKEN = "";
    public static final String ADJUST_PURCHASE_TOKEN = "";
    public static final String ADJUST_INCENT_LEVEL_REACHED = "";
    public static final String ADJUST_CUSTOM_INSTALL_TOKEN = "";
    public static final int ADJUST_SEC_0 = 0;
    public static final int ADJUST_SEC_1 = 0;
    public static final int ADJUST_SEC_2 = 0;
    public static final int ADJUST_SEC_3 = 0;
    public static final int ADJUST_SEC_4 = 0;
    public static final String APPLOVIN_MAX_INTERSTITIAL = "482f79c8dd2af990";
    public static final String APPLOVIN_MAX_VIDEO_1 = "3968bc2d12893ee8";
    public static final String APPLOVIN_MAX_VIDEO_2 = "a4fff4d4d90e7a8e";
    public static final String APPLOVIN_MAX_RV_BACKFILL = "eb2792f68d134957";
    public static final String APPLOVIN_MAX_BANNER = "f95447510c06ca5f";
    /**
     * Cohort texts are named by user number and a T suffix. Users 1 and 2 have T1 to T3, user 3
     * has only T2 and T3, and user 4 uses two-entry arrays instead of separate fields.
     */
    public static final String cohort_notifs = "earlyCohort";
    public static final String cohort_notif_header_user1T1 = new String(Character.toChars( 0x1F97A)) +  "Everyone starts somewhere" + new String(Character.toChars( 0x1F607)) +  new String(Character.toChars( 0x1F608));
    public static final String cohort_notif_header_user1T2 = new String(Character.toChars( 0x1F92B)) + "The secret to no stress?" + new String(Character.toChars( 0x1F60C)) +  new String(Character.toChars( 0x1F9D8));
    public static final String cohort_notif_header_user1T3 = new String(Character.toChars( 0x1F624)) + "Never say never" + new String(Character.toChars( 0x1F44A)) + new String(Character.toChars( 0x270C));
    public static final String cohort_notif_Subheader_user1T1 = "Solve today's fun puzzles and start your journey to becoming a word whizz!";
    public static final String cohort_notif_Subheader_user1T2 = "Take a break, loosen up and unwind with Wordy's relaxing puzzles!";
    public static final String cohort_notif_Subheader_user1T3 = "Start playing today and see what the hype is all about!";

    /**
     * The user 2 subheaders are declared in the order T1, T3, T2, so match them by name, not by
     * position.
     */
    public static final String cohort_notif_header_user2T1 = new String(Character.toChars( 0x1F9D0)) + "Here's a PRO tip" + new String(Character.toChars( 0x1F92B)) +  new String(Character.toChars( 0x1F92F));
    public static final String cohort_notif_header_user2T2 = new String(Character.toChars( 0x1F62D)) + "Looks like you were unlucky" +  new String(Character.toChars( 0x1F915)) +  new String(Character.toChars( 0x1F648));
    public static final String cohort_notif_header_user2T3 = new String(Character.toChars( 0x1F3D7)) + "Rome wasn't built in a day..." +  new String(Character.toChars( 0x1F9D1)) +  new String(Character.toChars( 0x1F44F));
    public static final String cohort_notif_Subheader_user2T1 = "Open with ADIEU in the next puzzle to check for 4 vowels in the first try!";
    public static final String cohort_notif_Subheader_user2T3 = "Try the next puzzle in today's series! Practice will make perfect!";
    public static final String cohort_notif_Subheader_user2T2 = "There are 5 more puzzles to try today! Solve now and get your streak started!";

    public static final String cohort_notif_header_user3T2 = new String(Character.toChars( 0x1F6A8)) + "Alert! Don't miss out" + new String(Character.toChars( 0x1F645)) +  new String(Character.toChars( 0x1F64F));
    public static final String cohort_notif_header_user3T3 = new String(Character.toChars( 0x1F64B)) + "Are you smarter than a 5th grader?" + new String(Character.toChars( 0x1F9E0)) +  new String(Character.toChars( 0x1F913));

    public static final String cohort_notif_Subheader_user3T3 = "Explore our specially-curated packs and solve puzzles from a broad collection of themes!";
    public static final String cohort_notif_Subheader_user3T2 = "Explore and solve puzzles from a wide assortment of themes!";
    /**
     * cohort_notif_header_user4 and cohort_notif_Subheader_user4 each hold two entries.
     */
    public static final String[] cohort_notif_header_user4 = {new String(Character.toChars( 0x1F618)) + "Never gonna give you up" + new String(Character.toChars( 0x1F97A)) +  new String(Character.toChars( 0x1F60D)), new String(Character.toChars( 0x1F929)) + "Say yes to success " + new String(Character.toChars( 0x1F60E)) +  new String(Character.toChars( 0x1F911))};
    public static final String[] cohort_notif_Subheader_user4 = {"Puzzles and packs on Wordy will never disappoint, ask anyone around!", "Play Wordy and solve puzzles to become a master of the word world!"};

}
