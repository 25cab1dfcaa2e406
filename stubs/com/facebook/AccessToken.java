package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.Set;
import java.util.UUID;

/** Stand-in for the Facebook SDK: Facebook's sign-in and Graph service are not rebuilt here. */
public class AccessToken {
    private static final long LIFETIME_MS = 60L * 24 * 3600 * 1000;
    private static AccessToken current = null;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String token, String userId, Set<String> permissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
        this.expires = expires;
    }

    /** A fresh token for the signed-in user, as the sign-in service gives one. */
    public static AccessToken issue(String userId, Set<String> permissions) {
        return new AccessToken(UUID.randomUUID().toString(), userId, permissions,
                new Date(System.currentTimeMillis() + LIFETIME_MS));
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        // The token is only kept in a static field here; the SDK also caches it on the device.
        current = accessToken;
    }

    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (current == null) {
                callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
                return;
            }
            // Makes a new random token locally with a fresh 60-day lifetime, whereas the SDK's
            // refresh asks Facebook's server.
            current = issue(current.userId, current.permissions);
            callback.OnTokenRefreshed(current);
        });
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }
}
