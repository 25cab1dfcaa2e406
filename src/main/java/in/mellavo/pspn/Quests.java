/*
 * Records, for each quest notification day, whether the player acted and whether notifications
 * were allowed, all as one JSON object in local storage. Each call reads the stored object, or
 * starts empty when nothing is stored. It then replaces the entry for the given day and saves the
 * whole object back.
 */
package in.mellavo.pspn;

import in.mellavo.PSPNGameSpecific;

import org.json.JSONObject;

/**
 * Quest notification data, one entry a notification day, in PSPNGameSpecific.QUESTS_NOTIF_DATA.
 */
public class Quests {

    public static void saveNotifData(int notifDay, boolean actionPerformed, boolean notifAllowed) {
        try {
            String saved = PSPNGameSpecific.loadFromLocalStorage(PSPNGameSpecific.QUESTS_NOTIF_DATA);
            JSONObject notifData = saved != null ? new JSONObject(saved) : new JSONObject();
            JSONObject day = new JSONObject();
            day.put("actionPerformed", actionPerformed);
            day.put("notifAllowed", notifAllowed);
            // Keys are day numbers as strings. Day 3 becomes "3":
            // {"actionPerformed":true,"notifAllowed":false}, replacing any earlier entry for day
            // 3.
            notifData.put("" + notifDay, day);
            PSPNGameSpecific.saveToLocalStorage(PSPNGameSpecific.QUESTS_NOTIF_DATA, notifData.toString());
        } catch (Exception e) {
            PSPNGameSpecific.logException(e);
        }
    }
}
