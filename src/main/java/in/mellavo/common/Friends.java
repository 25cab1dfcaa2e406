/*
 * Keeps the last two friend lists from Graph replies in public static arrays that other code reads
 * directly. Each update replaces the whole array with the reply's "data" array.
 */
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
        playingFriends = friendsIn(response);
    }

    public static void updateInvitableFriends(JSONObject response) {
        invitableFriends = friendsIn(response);
    }

    /**
     * A reply without a "data" array gives an empty array instead of null, so the fields stay
     * non-null through updates.
     */
    private static JSONArray friendsIn(JSONObject response) {
        JSONArray friends = response.optJSONArray("data");
        return friends != null ? friends : new JSONArray();
    }
}
