/*
 * Queues tracking events in a file and sends them in batches to the game server. trackCounter and
 * trackCounterNative append one event as a JSON array line to the pending file.
 * trackCounterImmediate appends its own event, reads every pending line and posts them together in
 * the "data" form field as {"c":"track","a":"counter","d":[...]}. The sent lines are removed only
 * after a successful reply, so a failed post leaves them for the next immediate event. Without
 * setContext, native events are dropped and immediate events are sent alone.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;

import in.mellavo.Constants;
import in.mellavo.GameSpecific;
import in.mellavo.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tracking counters. Each event (nine strings) waits, one JSON array a line, in the pending file
 * Constants.NATIVE_TRACK_FILE in the app's files; an immediate event sends every pending one to
 * the game server with it.
 */
public class Track {
    private static final String SERVER_URL = "https://prod.games.example/login/rest";
    /**
     * How many of the Flutter side's newest tracking entries getLastNJsTracking returns.
     */
    private static final int JS_TRACKING_ENTRIES = 10;

    public static Context context = null;
    private static Track track = null;

    public static void setContext(Context c) {
        context = c;
    }

    /**
     * Throws until setContext has run; after that, the same lazily made instance is returned every
     * time.
     */
    public static Track get() throws Exception {
        if (context == null) {
            throw new Exception("track: context must be initialized before asking for track object.");
        }
        if (track == null) {
            track = new Track();
        }
        return track;
    }

    public static void trackCounter(String... fields) {
        trackCounterNative(fields);
    }

    public static void trackCounterNative(String... fields) {
        if (context == null) {
            Log.i("Crossword 2.0", "track: context not set, dropping " + Arrays.toString(fields));
            return;
        }
        // Append mode keeps earlier events. JSONArray escapes any newline inside a field, so each
        // event stays on its own line.
        try (FileOutputStream out = new FileOutputStream(pendingFile(), true)) {
            out.write((new JSONArray(Arrays.asList(fields)) + "\n").getBytes("UTF-8"));
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /** Sends the pending events and this one; first_launch goes out before Track has a context. */
    public static void trackCounterImmediate(String... fields) {
        JSONArray events = new JSONArray();
        List<String> sent = new ArrayList<>();
        // Without a context there is no pending file. Only this event is sent, and sent stays
        // empty, so a success removes nothing.
        if (context == null) {
            events.put(new JSONArray(Arrays.asList(fields)));
        } else {
            // Writing first puts this event at the end of the lines read next, so it goes out in
            // the same batch.
            trackCounterNative(fields);
            for (String line : readPending()) {
                try {
                    events.put(new JSONArray(line));
                } catch (Exception e) {
                    Analytics.logException(e);
                }
                // A line that fails to parse is still counted as sent, so a successful reply
                // removes it rather than keeping it forever.
                sent.add(line);
            }
        }
        try {
            JSONObject data = new JSONObject();
            data.put("c", "track");
            data.put("a", "counter");
            data.put("d", events);
            HashMap<String, String> reqParams = new HashMap<>();
            reqParams.put("data", data.toString());
            Controller controller = new Controller(SERVER_URL);
            controller.setServerRespHandlerObject(new Controller.ServerResponseHandler() {
                @Override
                void onSuccess(String response) {
                    GameSpecific.processResponse(response);
                    // Runs only on success; the empty onFailure leaves the file untouched for a
                    // later retry.
                    removeSent(sent);
                }

                @Override
                void onFailure(VolleyError error) {
                }
            });
            controller.sendHttpRequest("track", "counter", reqParams);
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /** The last entries of the Flutter side's tracking file, or "" when there is none. */
    public static String getLastNJsTracking() {
        try {
            JSONArray all = new JSONArray(GameSpecific.loadFromLocalStorage(Constants.JS_TRACK_FILE));
            JSONArray last = new JSONArray();
            // The window starts at length minus 10, but never below 0. With 25 entries it copies
            // indexes 15 to 24; with 4 entries it copies all 4.
            for (int i = Math.max(0, all.length() - JS_TRACKING_ENTRIES); i < all.length(); i++) {
                last.put(all.get(i));
            }
            return last.toString();
        } catch (Exception e) {
            // A missing file and text that is not a JSON array both give "".
            return "";
        }
    }

    private static File pendingFile() {
        return new File(context.getFilesDir(), Constants.NATIVE_TRACK_FILE);
    }

    private static List<String> readPending() {
        try (FileInputStream in = new FileInputStream(pendingFile())) {
            // Trimming drops the final newline, so split yields no trailing empty line. A missing
            // or unreadable file reads as no events.
            String text = Util.convertStreamToString(in).trim();
            return text.isEmpty() ? Arrays.asList() : Arrays.asList(text.split("\n"));
        } catch (Exception e) {
            return Arrays.asList();
        }
    }

    // Events tracked while the request was out stay for the next one
    private static void removeSent(List<String> sent) {
        if (sent.isEmpty()) {
            return;
        }
        // readPending returns a fixed-size list, so it is copied before removing. Each sent line
        // removes only the first equal line, so if a line appears twice but was sent once, one
        // copy stays.
        List<String> lines = new ArrayList<>(readPending());
        for (String line : sent) {
            lines.remove(line);
        }
        StringBuilder rest = new StringBuilder();
        for (String line : lines) {
            rest.append(line).append("\n");
        }
        // Overwrites rather than appends, writing each remaining line with its newline; when
        // nothing remains, the file is left empty.
        try (FileOutputStream out = new FileOutputStream(pendingFile())) {
            out.write(rest.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }
}
