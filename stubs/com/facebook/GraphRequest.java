package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph request: the Graph service is not rebuilt here. A request
 * is answered, on the main thread, with the body that a test registered for its path, else with
 * an error response.
 */
public class GraphRequest {
    private static final Map<String, String> answers = new HashMap<>();

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    /** A test's own call: what the Graph service answers for graphPath. */
    public static void registerResponse(String graphPath, JSONObject body) {
        answers.put(graphPath, body.toString());
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject body = null;
            try {
                if (accessToken != null && answers.containsKey(graphPath)) {
                    body = new JSONObject(answers.get(graphPath));
                }
            } catch (Exception e) {
                body = null;
            }
            callback.onCompleted(new GraphResponse(body));
        });
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
