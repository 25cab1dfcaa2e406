package com.google.android.play.core.appupdate;

import java.util.List;

/** Stand-in for Play's in-app update library: the Play Store is not rebuilt here. */
public class AppUpdateInfo {
    private final int updateAvailability;
    private final int availableVersionCode;
    private final List<Integer> allowedTypes;

    public AppUpdateInfo(int updateAvailability, int availableVersionCode, List<Integer> allowedTypes) {
        this.updateAvailability = updateAvailability;
        this.availableVersionCode = availableVersionCode;
        this.allowedTypes = allowedTypes;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int availableVersionCode() {
        return availableVersionCode;
    }

    /**
     * The answer here comes only from the list given to the constructor, not from the Play Store
     * as in Play's library.
     */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return allowedTypes.contains(appUpdateType);
    }
}
