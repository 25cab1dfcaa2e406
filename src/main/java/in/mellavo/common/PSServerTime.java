/*
 * Estimates server time by pairing one server timestamp with the device's since-boot clock reading
 * taken when it arrived, then adding the interval elapsed since. init must supply a Context before
 * the other calls. fetchServerTime sends a ping whose success handler stores the pair in memory
 * and in shared preferences. getCurrentTime loads the pair lazily and drops it after a reboot.
 */
package in.mellavo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

public class PSServerTime {

    private static Context context = null;
    /**
     * Set only after a successful response, so a failed or unparsable ping lets a later
     * fetchServerTime call try again.
     */
    private static boolean fetched = false;

    /**
     * -1 means not yet loaded in this process; 0 means no usable sync, so getCurrentTime falls
     * back to PSUtil.
     */
    private static long lastServerSyncTime = -1;
    private static long lastSyncedElapseTime = -1;

    public static void init(Context ctx){
        context = ctx;
    }

    public static void fetchServerTime(){
        if(!fetched){
            try {
                String controller = "user";
                String action = "ping";
                HashMap<String, String> reqParams = new HashMap<>();
                JSONObject dataJson = new JSONObject();
                dataJson.put("c", controller);
                dataJson.put("a", action);
                reqParams.put("data", dataJson.toString());
                Controller syncController = new Controller("https://prod.games.example/login/rest");
                Controller.setContext(context);
                syncController.setServerRespHandlerObject(new PSServerTimeResponseHandler());
                syncController.sendHttpRequest(controller, action, reqParams);
            }catch (Exception e){
                e.printStackTrace();
                Log.e("Crossword 2.0", "Server Time Error Logs: " + e.toString());
            }
        }
    }

    public static long getCurrentTime(){

        if(lastServerSyncTime == -1 || lastSyncedElapseTime == -1){

            SharedPreferences prefs = context.getSharedPreferences("in.mellavo.wordle.serverTimePrefs", Context.MODE_PRIVATE);
            lastServerSyncTime = prefs.getLong("last_synced_server_time", 0);
            lastSyncedElapseTime = prefs.getLong("last_synced_elapsed_time", 0);

            sanitizeServerTime();
        }

        if(lastServerSyncTime == 0){
            return PSUtil.getCurrentTimestamp();
        }

        // Each reading is truncated to whole seconds separately; e.g. synced at 10,500 ms with
        // server time 1000, now at 73,200 ms gives 73 - 10 = 63, returning 1063.
        long offset = (SystemClock.elapsedRealtime() / 1000) - (lastSyncedElapseTime/1000);
        return lastServerSyncTime + offset;
    }

    public static void resetTime(){

        lastServerSyncTime = 0;
        lastSyncedElapseTime = 0;

        SharedPreferences prefs = context.getSharedPreferences("in.mellavo.wordle.serverTimePrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.putLong("last_synced_server_time", lastServerSyncTime);
        editor.putLong("last_synced_elapsed_time", lastSyncedElapseTime);
        editor.apply();
    }

    private static void sanitizeServerTime(){

        if(lastServerSyncTime == -1 || lastSyncedElapseTime == -1){
            return;
        }

        // elapsedRealtime counts from boot, so a larger stored value means the device restarted
        // and the pair no longer shares a base.
        if(lastSyncedElapseTime > SystemClock.elapsedRealtime()){
            // Stored elapsed time is ahead of the current one, so the saved sync is no longer usable
            resetTime();
        }
    }

    public static class PSServerTimeResponseHandler extends Controller.ServerResponseHandler{

        @Override
        void onSuccess(String response) {

            try {

                JSONObject resp = new JSONObject(response);
                // The parse runs before any field is assigned, so a missing or non-numeric ts
                // lands in the catch and keeps the previous pair.
                lastServerSyncTime = Long.parseLong(resp.getString("ts"));
                lastSyncedElapseTime = SystemClock.elapsedRealtime();

                SharedPreferences prefs = context.getSharedPreferences("in.mellavo.wordle.serverTimePrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                editor.putLong("last_synced_server_time", lastServerSyncTime);
                editor.putLong("last_synced_elapsed_time", lastSyncedElapseTime);
                editor.apply();

                fetched = true;

            }catch (Exception e){

                e.printStackTrace();
                Log.e("Crossword 2.0", "Server Time Error Logs: " + e.toString());
            }
        }

        @Override
        void onFailure(VolleyError error) {

        }
    }
}
