/*
 * Reads two JSON files and exposes selected fields through a lazily created singleton and static
 * getters. setContext must run before get(), which throws otherwise. get() creates the instance
 * once and then calls load on every call, so each get() rereads both files. Some loaded values are
 * static fields and others instance fields, but with a single instance both act as process-wide
 * state. A missing file during load sets isFirstLaunch, which init later checks to send a one-time
 * tracking event.
 */
package in.mellavo;

import android.content.Context;
import android.util.Log;

import in.mellavo.common.Controller;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.wordle.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class Game {

    /**
     * This is shared across the process; only setContext assigns it, and get() checks it for null.
     */
    static Context context;
    private static Game game = null;
    /**
     * Only load's FileNotFoundException branch sets this to true, and nothing here resets it to
     * false.
     */
    static boolean isFirstLaunch = false;
    private static long installTimeStamp = 0;
    private static boolean outroViewed = false;
    private static boolean themedPackViewed = false;
    private static boolean streakCompleted = false;
    private static String notifRuntime = "";
    private static int streakStatus = 0;
    private int lastLogin = 0;
    private int consLogin = 0;
    private String psId = "";
    private String syncId = "";
    private String trackingRefId = "";
    private long notifTime = 0;

    public static void setContext(Context c){
        context = c;
    }

    public static boolean isContextSet(){
        return context != null;
    }

    public static Game get() throws Exception {
        // context must be initialized before calling this
        if(context == null){
            throw new Exception("game: context must be initialized before asking for game object.");
        }
        if(game == null){
            game = new Game();
        }
        game.load();
        return game;
    }

    /**
     * This has an effect only if an earlier load hit a missing file, so get() must run first for
     * the first-launch event to fire.
     */
    public static void init(MainActivity c) {
        if(isFirstLaunch){
            Controller.setContext(c);

            // track first launch only
            Track.trackCounterImmediate(
                    "first_launch",
                    "start",
                    "",
                    "",
                    PSUtil.getCurrentTimestamp()+"",
                    PSUtil.getOsVersion(),
                    "",
                    "",
                    ""
            );
        }
    }

    public void load(){
        File wdf = new File(Util.getFlutterFilePath(Constants.NATIVE_DATA_FILE));
        File mf = new File(Util.getFlutterFilePath(Constants.NATIVE_DATA_MAIN_FILE));

        try {
            // The data file is read first, so if it is missing the main file is never opened and
            // no field changes. Each key is copied only when present, so an absent key keeps its
            // earlier value. If parsing fails midway, fields assigned before the failure keep
            // their new values.
            JSONObject wdfObj = new JSONObject(Util.convertStreamToString(new FileInputStream(wdf)));

            JSONObject mfObj = new JSONObject(Util.convertStreamToString(new FileInputStream(mf)));


            if(mfObj.has("ll")) lastLogin = mfObj.getInt("ll");
            if(mfObj.has("cl")) consLogin = mfObj.getInt("cl");
            if(wdfObj.has("pi")) psId = wdfObj.getString("pi");
            if(wdfObj.has("sid")) syncId = wdfObj.getString("sid");
            if(wdfObj.has("tr")) trackingRefId = wdfObj.getString("tr");
            if(mfObj.has("ist")) installTimeStamp = mfObj.getLong("ist");
            if(wdfObj.has("outroViewed")) outroViewed = wdfObj.getBoolean("outroViewed");
            if(wdfObj.has("streakCompleted")) streakCompleted = wdfObj.getBoolean("streakCompleted");

            // The "packOpened" key sets themedPackViewed.
            if(wdfObj.has("packOpened")) themedPackViewed = wdfObj.getBoolean("packOpened");

            if(wdfObj.has("nextNotif")) notifTime = wdfObj.getInt("nextNotif");
            if(wdfObj.has("notifRuntime")) notifRuntime = wdfObj.getString("notifRuntime");
            if(wdfObj.has("streakMaintainDay")) streakStatus = wdfObj.getInt("streakMaintainDay");
        }
        catch (FileNotFoundException e){
            // This means it's their first launch
            isFirstLaunch = true;
            Log.i(Constants.TAG, "game: load exception file not found "+e.getMessage());
        }
        catch (Exception e){
            Log.i(Constants.TAG, "game: load exception " +e.getMessage());
        }
    }

    public int getLastLogin() {
        return lastLogin;
    }

    public int getConsecutiveLogins() {
        return consLogin;
    }

    public String getPsId() {
        return psId;
    }

    public String getSyncId() {
        return syncId;
    }
    public String getTrackingRefId(){
        return trackingRefId;
    }
    /**
     * Static getters return values from the last load; before any load they return the field
     * defaults of 0, false or "".
     */
    public static long getInstallTimestamp() {
        return installTimeStamp;
    }
    /**
     * Returns the value read from the "outroViewed" key.
     */
    public static boolean getPuzzleViewed() {
        return outroViewed;
    }
    public static boolean getThemedPackViewed() {
        return themedPackViewed;
    }

    public long getNotifTime(){
        return notifTime;
    }
    public static int getStreakStatus() {
        return streakStatus;
    }
    public static boolean getStreakCompleted() { return streakCompleted; }
    public static String getNotifRuntime(){ return notifRuntime; }
}
