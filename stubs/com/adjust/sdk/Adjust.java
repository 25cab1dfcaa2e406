package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Adjust SDK: the attribution service is not rebuilt here. It keeps what it is
 * given, so that a test can read it.
 */
public class Adjust {
    private static final String ADID = UUID.randomUUID().toString();
    public static final List<String> pushTokens = new ArrayList<>();
    public static final List<Uri> openedUrls = new ArrayList<>();

    public static void setPushToken(String token, Context context) {
        pushTokens.add(token);
    }

    public static void setPushToken(String token) {
        pushTokens.add(token);
    }

    public static void appWillOpenUrl(Uri url, Context context) {
        openedUrls.add(url);
    }

    public static String getAdid() {
        return ADID;
    }
}
