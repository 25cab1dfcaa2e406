package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK: Facebook's sign-in and Graph service are not rebuilt here. */
public final class FacebookSdk {

    /** Nothing to set up: the stand-in talks to no service. */
    public static void sdkInitialize(Context context) {
    }
}
