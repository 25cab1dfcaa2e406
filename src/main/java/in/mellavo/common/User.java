/*
 * Gives access to the player's details that the Flutter side stores as JSON. get() needs
 * setContext first, then reloads the user file into one shared instance on each call, so every
 * holder of that instance sees the newest data. Each getter reads one key with optString, which
 * gives "" for a missing key.
 */
package in.mellavo.common;

import android.content.Context;

import in.mellavo.Constants;
import in.mellavo.GameSpecific;

import org.json.JSONObject;

/**
 * The player's details, read from the Flutter side's user file on every get().
 */
public class User {
    private static Context context = null;
    private static User user = null;
    private JSONObject data = new JSONObject();

    public static void setContext(Context c) {
        context = c;
    }

    public static User get() throws Exception {
        if (context == null) {
            throw new Exception("user: context must be initialized before asking for user object.");
        }
        if (user == null) {
            user = new User();
        }
        try {
            // Any parse failure, not only a missing file, lands in the catch and leaves empty
            // details.
            user.data = new JSONObject(GameSpecific.loadFromLocalStorage(Constants.USER_DATA_FILE));
        } catch (Exception e) {
            // no user file yet: every detail reads as ""
            user.data = new JSONObject();
        }
        return user;
    }

    /**
     * Like every getter here, returns "" rather than null when the key is absent.
     */
    public String getPsId() {
        return data.optString("pi");
    }

    public String getTrackingRefId() {
        return data.optString("tr");
    }

    public String getChosenName() {
        return data.optString("cn");
    }

    public String getChosenEmail() {
        return data.optString("ce");
    }

    public String getGameUserInfoHash() {
        return data.optString("gi");
    }

    public String getCreated() {
        return data.optString("createdAt");
    }

    public String getEmail() {
        return data.optString("email");
    }
}
