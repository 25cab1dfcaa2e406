package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Firebase Analytics: Google's services are not rebuilt here. It keeps what it is
 * given, so that a test can read it.
 */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance = null;
    /**
     * A new id is made in each process, whereas Firebase keeps an app instance id across launches.
     */
    private static final String APP_INSTANCE_ID = UUID.randomUUID().toString();

    public final List<String> events = new ArrayList<>();
    public final List<Bundle> eventParams = new ArrayList<>();
    public String userId = null;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        events.add(name);
        eventParams.add(params);
    }

    public void setUserId(String id) {
        userId = id;
    }

    public Task<String> getAppInstanceId() {
        return Tasks.forResult(APP_INSTANCE_ID);
    }

    public static class Event {
        public static final String APP_OPEN = "app_open";
    }
}
