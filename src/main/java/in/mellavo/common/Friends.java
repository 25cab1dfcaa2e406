package in.mellavo.common;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The player's Facebook friends, as the last Graph replies listed them.
 */
public class Friends {
    public static JSONArray playingFriends = new JSONArray();
    public static JSONArray invitableFriends = new JSONArray();

    public static void updatePlayingFriends(JSONObject response) {
        playingFriends = response.optJSONArray("data") != null ? response.optJSONArray("data") : new JSONArray();
    }

    public static void updateInvitableFriends(JSONObject response) {
        invitableFriends = response.optJSONArray("data") != null ? response.optJSONArray("data") : new JSONArray();
    }
}
