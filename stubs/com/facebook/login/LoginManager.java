package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's login manager: Facebook's sign-in is not rebuilt here. A login
 * starts the sign-in screen (ACTION_LOGIN) for REQUEST_CODE; its RESULT_OK answer carries
 * "user_id" and the granted "permissions", and the new token becomes the current one.
 */
public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.stand_in.LOGIN";
    public static final int REQUEST_CODE = 0xFB01;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE, (resultCode, data) ->
                CallbackManager.deliver(callback, resultCode, data, result -> {
                    Set<String> granted = new LinkedHashSet<>(result.getStringArrayListExtra("permissions"));
                    AccessToken token = AccessToken.issue(result.getStringExtra("user_id"), granted);
                    AccessToken.setCurrentAccessToken(token);
                    return new LoginResult(token, granted);
                }));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, false);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, true);
    }

    private void logIn(Activity activity, Collection<String> permissions, boolean publish) {
        Intent intent = new Intent(ACTION_LOGIN)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions))
                .putExtra("publish", publish);
        // Starts an intent with this stub's own action, whereas the SDK opens its own login screen
        // or the Facebook app.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        // Only clears the token here; the SDK's logOut also clears the current profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
