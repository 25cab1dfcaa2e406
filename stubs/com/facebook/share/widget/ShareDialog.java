package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's share dialog: Facebook's screens are not rebuilt here. show
 * starts the share screen (ACTION_SHARE) for REQUEST_CODE; its RESULT_OK answer carries
 * "post_id".
 */
public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.stand_in.SHARE";
    public static final int REQUEST_CODE = 0xFB03;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        // Always true here, whereas the SDK's canShow can return false.
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerHandler(REQUEST_CODE, (resultCode, data) ->
                CallbackManager.deliver(callback, resultCode, data, result -> new Sharer.Result(result.getStringExtra("post_id"))));
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        // Only a link's URL is passed on; other content is dropped here.
        if (content instanceof ShareLinkContent) {
            intent.setData(((ShareLinkContent) content).contentUrl);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
