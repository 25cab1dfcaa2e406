/*
 * Keeps the activity passed to init in a static field and does nothing more with it here.
 */
package in.mellavo.common.experimental;

import android.app.Activity;

public class AdIntelligence {
    private static Activity activity = null;

    public static void init(Activity act) {
        activity = act;
    }
}
