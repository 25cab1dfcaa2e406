package com.google.android.play.core.appupdate;

import android.app.Activity;

import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play's in-app update manager: the Play Store is not rebuilt here. The store has no
 * update unless a test offers one with offerUpdate; started flows are kept in startedFlowTypes.
 */
public class AppUpdateManager {
    private static AppUpdateInfo offered = null;
    public static final List<Integer> startedFlowTypes = new ArrayList<>();
    private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();

    /** A test's own call: the store offers versionCode with these update types. */
    public static void offerUpdate(int versionCode, Integer... allowedTypes) {
        offered = new AppUpdateInfo(UpdateAvailability.UPDATE_AVAILABLE, versionCode, List.of(allowedTypes));
    }

    public static void withdrawUpdate() {
        offered = null;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        AppUpdateInfo info = offered != null ? offered
                : new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE, 0, Collections.emptyList());
        return new Task<>(info, null);
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode) {
        startedFlowTypes.add(appUpdateType);
        return true;
    }

    public Task<Void> completeUpdate() {
        return new Task<>(null, null);
    }
}
