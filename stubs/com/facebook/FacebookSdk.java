package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK: Facebook's sign-in and Graph service are not rebuilt here. */
public final class FacebookSdk {
    private static Context applicationContext = null;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
