package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's game request dialog: Facebook's screens are not rebuilt here.
 * show starts the request screen (ACTION_GAME_REQUEST) for REQUEST_CODE; its RESULT_OK answer
 * carries "request" and the recipients in "to".
 */
public class GameRequestDialog {
    public static final String ACTION_GAME_REQUEST = "com.facebook.stand_in.GAME_REQUEST";
    public static final int REQUEST_CODE = 0xFB02;
    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.registerHandler(REQUEST_CODE, (resultCode, data) ->
                CallbackManager.deliver(callback, resultCode, data, result -> new Result(
                        result.getStringExtra("request"), result.getStringArrayListExtra("to"))));
    }

    /**
     * Starts an activity for ACTION_GAME_REQUEST, an action that only this stub defines, where
     * Facebook's class shows its own request dialog; the message, recipients and title travel as
     * plain intent extras.
     */
    public void show(GameRequestContent content) {
        Intent intent = new Intent(ACTION_GAME_REQUEST)
                .putExtra("message", content.message)
                .putExtra("to", content.to)
                .putExtra("title", content.title);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static class Result {
        private final String requestId;
        private final List<String> recipients;

        public Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients != null ? recipients : new ArrayList<>();
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
