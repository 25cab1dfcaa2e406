package com.google.android.play.core.appupdate;

import android.content.Context;

/** Stand-in for Play's in-app update library: the Play Store is not rebuilt here. */
public class AppUpdateManagerFactory {
    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }
}
