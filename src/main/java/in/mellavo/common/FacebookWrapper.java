/*
 * Connects the Facebook SDK to a Flutter/Dart layer, covering login, game requests, link and media
 * sharing, and Graph API calls. One lazily created instance, built by get() after setActivity,
 * owns the game request dialog, the share dialog and the login manager, and all three register on
 * one shared static CallbackManager. Most outcomes become a JSONObject tagged with a "type" key
 * and go through sendCallback to GameSpecific.sendCallBack. Login takes two steps: a successful
 * SDK login stores the LoginResult and fires a Graph "/me" request, and only that response
 * produces the login callback. handleDartCall routes incoming method calls by their "a" argument.
 */
package in.mellavo.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import in.mellavo.GameSpecific;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookWrapper {
    static final String PUBLISH_ACTIONS = "publish_actions";
    static final String TAG="Crossword 2.0/FB";

    /**
     * Name of the function that GameSpecific.sendCallBack receives alongside every JSON payload
     * sent from sendCallback.
     */
    private static final String CALLBACK_FUNCTION = "fbWrapperObj.jsbCallBack";

    /**
     * Graph request ids, passed to onApi as apiId. They come back in the response as API_ID and
     * also name the cached file, so REQ_FRIENDS (1) is written to "friendsData1.json".
     */
    private static final int REQ_FRIENDS = 1;
    private static final int REQ_INVITABLE_FRIENDS = 2;
    private static final int REQ_ALL_OPEN = 3;
    private static final int REQ_DELETE_OPEN = 4;
    private static final int USER_INFO = 8;

    /**
     * Must be set through setActivity before get(). It is used for SDK init, for the dialogs and
     * login, and to post Graph responses back onto the UI thread.
     */
    private static Activity activity = null;
    /**
     * The one manager shared by the game request, share and login callbacks. getCallbackManager
     * exposes it so the activity's results can be passed to it. Each initFbSDK call replaces it.
     */
    private static CallbackManager callbackManager;
    /**
     * Set by the login onSuccess callback and read by sendLoginCallBack. While it is still null, a
     * SUCCESS code there is reported as failure (-1).
     */
    private static LoginResult loginResult = null;
    public GameRequestDialog grd;
    public LoginManager loginManager;
    private ShareDialog shareDialog;

    public static void setActivity(Activity act){
        activity = act;
    }

    public GameRequestDialog getGrd() {
        return grd;
    }

    /**
     * Singleton built lazily by get(). Every static entry point that touches dialogs or the login
     * manager calls get() first when this is null.
     */
    static FacebookWrapper fbWrapperObj;

    public static CallbackManager getCallbackManager(){
        return callbackManager;
    }

    /**
     * Private so that get() is the only way to build an instance, and building one always
     * initialises the SDK and registers the callbacks.
     */
    private FacebookWrapper(){
        initFbSDK();
    }

    /**
     * Returns null without creating anything when no activity has been set, so setActivity must
     * come first. After that, every call returns the same instance.
     */
    public static FacebookWrapper get(){
        if(activity == null){
            Log.e("Crossword 2.0","Please set activity b4 init");
            return null;
        }
        if(fbWrapperObj == null){
            fbWrapperObj = new FacebookWrapper();
        }
        return fbWrapperObj;
    }

    public void initFbSDK (){
        try{
            Log.i("Crossword 2.0","Setting activity in FB sdk:"+activity);
            setActivity(activity);

            // The SDK is initialised before the CallbackManager and dialogs are created, since
            // both depend on it.
            FacebookSdk.sdkInitialize(activity);
            callbackManager = CallbackManager.Factory.create();

            grd = new GameRequestDialog(activity);
            // A game request reports its type, the request id, a LOGIN_RESULT code in "success"
            // and, on success, a comma-joined recipient list under "to".
            grd.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                public void onSuccess(GameRequestDialog.Result result) {
                    JSONObject jObj = new JSONObject();
                    boolean noFriends = false;
                    try {
                        String id = result.getRequestId();
                        // A null request id ends the callback with nothing sent to Dart and no
                        // message shown.
                        if(id==null){
                            return;
                        }
                        Log.i("Crossword 2.0/GRD",""+result.getRequestRecipients());
                        Log.i("Crossword 2.0/GRD",""+id);
                        jObj.put(TYPE, TYPE_APP_REQUEST);
                        jObj.put(KEY_REQ_ID, id);
                        jObj.put(SUCCESS, LOGIN_RESULT.SUCCESS.getValue());

                        // Joins recipients with a trailing comma and then cuts the last character.
                        // For example, ["11","22"] gives "11,22," (length 6), which becomes
                        // "11,22". An empty list leaves length 0, which sets noFriends.
                        List<String> arr = result.getRequestRecipients();
                        StringBuilder sb = new StringBuilder();
                        for (String to : arr) {
                            sb.append(to).append(",");
                        }
                        String toStr = sb.toString();
                        int toLen = toStr.length();
                        if(toLen <= 0) {
                            noFriends = true;
                        } else {
                            toStr = toStr.substring(0, toLen - 1);
                            jObj.put(KEY_TO, toStr);
                            Analytics.invite("request", "any", arr.size());
                        }
                    } catch (JSONException e) {
                        Analytics.logException(e);
                    }
                    // With no recipients, the user sees a prompt instead of a callback. If a
                    // JSONException stopped the block early, noFriends stays false and the partly
                    // filled object is still sent.
                    if (noFriends) {
                        PSUtil.showMessage("You have not selected any friends. Please select a friend to continue.");
                    } else {
                        sendCallback(jObj);
                    }
                }

                public void onCancel() {
                    Log.e("Crossword 2.0", "error cancel");
                    JSONObject jObj = new JSONObject();
                    try {
                        jObj.put(TYPE, TYPE_APP_REQUEST);
                        // FBERROR (-2) in the request field marks that no request id exists for
                        // cancel and error results.
                        jObj.put(KEY_REQ_ID, FBERROR);
                        jObj.put(SUCCESS, LOGIN_RESULT.CANCEL.getValue());
                    } catch (JSONException e) {
                        Analytics.logException(e);
                    }
                    sendCallback(jObj);
                }

                public void onError(FacebookException error) {
                    JSONObject jObj = new JSONObject();
                    try {
                        jObj.put(TYPE, TYPE_APP_REQUEST);
                        jObj.put(KEY_REQ_ID, FBERROR);
                        jObj.put(SUCCESS, LOGIN_RESULT.ERROR.getValue());
                        jObj.put(KEY_ERROR, error.getLocalizedMessage());
                    } catch (JSONException e) {
                        Analytics.logException(e);
                    }
                    sendCallback(jObj);
                }
            });

            shareDialog = new ShareDialog(activity);
            // Every share dialog result, whether from a link, photo or video share, is reported
            // with type TYPE_LINK_SHARE.
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.d(TAG, "share link success");
                    JSONObject jObj = new JSONObject();
                    try {
                        jObj.put(TYPE, TYPE_LINK_SHARE);
                        jObj.put(KEY_POST_ID, result.getPostId());
                        jObj.put(SUCCESS, LOGIN_RESULT.SUCCESS.getValue());
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                    // The success toast is shown before Dart is told, and it is shown even if
                    // building the JSON failed.
                    PSUtil.showMessage("Post Shared Successfully!");
                    sendCallback(jObj);
                }

                @Override
                public void onCancel() {
                    Log.d(TAG, "share link cancel");
                    JSONObject jObj = new JSONObject();
                    try {
                        jObj.put(TYPE, TYPE_LINK_SHARE);
                        jObj.put(SUCCESS, LOGIN_RESULT.CANCEL.getValue());
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                    sendCallback(jObj);
                }

                @Override
                public void onError(FacebookException error) {
                    Log.d(TAG, "share link error");
                    JSONObject jObj = new JSONObject();
                    try {
                        jObj.put(TYPE, TYPE_LINK_SHARE);
                        jObj.put(KEY_ERROR, error.getLocalizedMessage());
                        jObj.put(SUCCESS, LOGIN_RESULT.ERROR.getValue());
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                    sendCallback(jObj);
                }


            });

            loginManager = LoginManager.getInstance();
            // Login success only stores the result and starts the "/me" request. The Dart login
            // callback arrives later from onApi's USER_INFO branch. Cancel and error answer at
            // once with no profile data.
            loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.d(TAG, "login success");
                    FacebookWrapper.loginResult = loginResult;
                    getUserInformation();
                }
                @Override
                public void onCancel() {
                    Log.d(TAG, "login cancel");
                    sendLoginCallBack(LOGIN_RESULT.CANCEL, null);
                }
                @Override
                public void onError(FacebookException error) {
                    Log.d(TAG, "login error");
                    sendLoginCallBack(LOGIN_RESULT.ERROR, null);
                }
            });
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }


    /**
     * Expects a JSON string with optional "message", "to" and "title". The "to" value is passed
     * whole as a comma-separated string, so {"to":"1,2"} targets both ids. Malformed JSON throws
     * JSONException to the caller. The result comes back through the game request callback.
     */
    public static void appRequests(String info) throws JSONException {
        if(fbWrapperObj == null){
            fbWrapperObj = FacebookWrapper.get();
        }
        JSONObject obj = new JSONObject(info);

        GameRequestContent.Builder builder = new GameRequestContent.Builder();

        Analytics.sendReport("Sending FB Game Requests");

        if(obj.has("message")) {
            builder.setMessage(obj.getString("message"));
        }
        if(obj.has("to")) {
            String to_str = obj.getString("to");

            builder.setTo(to_str);
            Log.d("Crossword 2.0", "to = " + to_str.split(",").length + "," + to_str);
        }

        if(obj.has("title")) {
            builder.setTitle(obj.getString("title"));
        }

        fbWrapperObj.grd.show(builder.build());
    }

    /**
     * Takes a comma-separated permission list. If the raw string contains "publish_actions"
     * anywhere, the whole list is requested as publish permissions, otherwise as read permissions.
     * For example, "email,public_profile" goes through logInWithReadPermissions.
     */
    public static void login(String commaPermissions){
        Log.d(TAG, "login attempt");
        if(fbWrapperObj == null) {
            fbWrapperObj = FacebookWrapper.get();
        }
        Analytics.sendReport("Attempting FB Login");
        String permissionList[] = commaPermissions.split(",");
        if(commaPermissions.contains(PUBLISH_ACTIONS)){
            fbWrapperObj.loginManager.logInWithPublishPermissions(activity, Arrays.asList(permissionList));
        }else {
            fbWrapperObj.loginManager.logInWithReadPermissions(activity, Arrays.asList(permissionList));
        }
    }

    /**
     * Here "success" is 0 on success and -1 otherwise, not the LOGIN_RESULT values. Success also
     * needs loginResult to be set. Only id, name, gender, email and token_for_business are copied
     * from the profile data.
     */
    public static void sendLoginCallBack(LOGIN_RESULT code, JSONObject data){
        JSONObject jobj = new JSONObject();
        try {
            jobj.put(TYPE, TYPE_LOGIN);
            Analytics.sendReport("FBLogin Call back" + code);
            if (code == LOGIN_RESULT.SUCCESS && loginResult != null){
                jobj.put(SUCCESS, 0);
                jobj.put(ACCESS_TOKEN, loginResult.getAccessToken().getToken());

                // Only the permissions granted by the latest login are joined with commas. An
                // empty set gives "".
                Set<String> grantedPermissions = loginResult.getRecentlyGrantedPermissions();
                String permissions = "";
                for(String perm:grantedPermissions){
                    permissions += perm + ",";
                }
                if(permissions.length()>0){
                    permissions = permissions.substring(0,permissions.length()-1);
                }
                jobj.put(GRANTED_PERMISSIONS, permissions);

                if(data != null){
                    if(data.has("id")) { jobj.put("id", data.get("id")); }
                    if(data.has("name")) { jobj.put("name", data.get("name")); }
                    if(data.has("gender")) { jobj.put("gender", data.get("gender")); }
                    if(data.has("email")) { jobj.put("email", data.get("email")); }
                    if(data.has("token_for_business")) { jobj.put("token_for_business", data.get("token_for_business")); }
                }
            }
            else{
                jobj.put(SUCCESS, -1);
            }
        } catch (JSONException e) {
            Analytics.logException(e);
        }
        // The callback is sent even when a JSONException stopped filling the object, so Dart may
        // receive only some of the keys.
        sendCallback(jobj);
    }

    /**
     * Returns the token only while it is unexpired. An expired token starts an async refresh and
     * returns "" right away, and the refreshed token is not returned by this call. The result is
     * "" when not logged in.
     */
    public static String getAccessToken() {
        String accessToken = "";
        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
        if (isFacebookLoggedIn() ){
            if (!currentAccessToken.isExpired()){
                accessToken = currentAccessToken.getToken();
            } else {
                AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                    @Override
                    public void OnTokenRefreshed(AccessToken accessToken) {
                        Log.d("Crossword 2.0", "access token refreshed");
                    }

                    @Override
                    public void OnTokenRefreshFailed(FacebookException exception) {
                        Log.d("Crossword 2.0", "access token failed to refresh");
                    }
                });
            }
        }
        Log.d(TAG, "returning access token, empty = " + accessToken.isEmpty());
        return accessToken;
    }

    /**
     * Checks only that a current token exists, not whether it has expired. An exception from the
     * SDK counts as logged out.
     */
    public static boolean isFacebookLoggedIn() {
        boolean loggedIn = false;
        try {
            loggedIn = (AccessToken.getCurrentAccessToken() != null);
        } catch (Exception e){
            Analytics.logException(e);
        }
        return loggedIn;
    }

    /**
     * Asks for up to 200 friends with 200x200 pictures. The response goes to
     * Friends.updatePlayingFriends and is cached as friendsData1.json.
     */
    public static void getPlayingFriends(){
        JSONObject params = new JSONObject();
        try {
            params.put("fields", "name,picture.width(200).height(200)");
            params.put("limit", 200);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onApi("/me/friends", "GET", params.toString(), REQ_FRIENDS);
    }

    /**
     * Its USER_INFO response completes the login flow started by the login manager callback.
     */
    public static void getUserInformation(){
        JSONObject params = new JSONObject();
        try {
            params.put("fields", "id,name,email,gender,token_for_business");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onApi("/me", "GET", params.toString(), USER_INFO);
    }

    public static void getInvitableFriends(){
    }

    /**
     * The params value is a JSON object string. Every value is copied into the Bundle as a string,
     * so {"limit":200} sends "200". Unknown or null modes fall back to GET. The response is
     * handled on the UI thread.
     */
    public static void onApi(String graphPath, String mode, String params, final int apiId){
        try{
            Analytics.sendReport("Getting FB Request " + graphPath);
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            final String fileName = "friendsData" + apiId+".json";
            // With no token, or with params that do not parse, the method returns without any
            // callback to Dart.
            if(accessToken == null){
                Log.i("Crossword 2.0", "DEBUG:: Not making api call as access token is null");
                return;
            }

            HttpMethod httpMode = HttpMethod.GET;
            if(mode != null){
                switch (mode){
                    case "POST":
                        httpMode = HttpMethod.POST;
                        break;
                    case "DELETE":
                        httpMode = HttpMethod.DELETE;
                        break;
                    case "GET":
                    default:
                        httpMode = HttpMethod.GET;
                }
            }
            Bundle paramsBundle = new Bundle();
            JSONObject jObj = null;
            try {
                jObj = new JSONObject(params);
            } catch (JSONException e) {
                Log.e("Crossword 2.0", "Json exception while parsing in onApi:"+params);
                return;
            }
            Iterator<String> iter = jObj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    paramsBundle.putString(key, jObj.getString(key));
                } catch (JSONException e) {
                    Analytics.logException(e);
                }
            }

            GraphRequest graphRequest = new GraphRequest(accessToken, graphPath, paramsBundle, httpMode, new GraphRequest.Callback() {
                @Override
                public void onCompleted(final GraphResponse response) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject resp = response.getJSONObject();
                            // A response with no JSON body is reported only for USER_INFO, as a
                            // login error. Other ids get no callback.
                            if(resp == null){
                                if(apiId==USER_INFO) {
                                    sendLoginCallBack(LOGIN_RESULT.ERROR, null);
                                }
                                return;
                            }
                            try {
                                // The type and apiId keys are added to the response itself, so
                                // they are also written into the cached file.
                                resp.put(TYPE, TYPE_API);
                                resp.put(API_ID, apiId);
                                switch (apiId){
                                    case REQ_ALL_OPEN:
                                        Analytics.sendReport("FB Response - Open Requests");
                                        break;
                                    case REQ_DELETE_OPEN:
                                        Analytics.sendReport("FB Response - Delete Requests");
                                        break;
                                    case REQ_FRIENDS:
                                        Analytics.sendReport("FB Response - Playing Friends");
                                        Friends.updatePlayingFriends(resp);
                                        break;
                                    case REQ_INVITABLE_FRIENDS:
                                        Analytics.sendReport("FB Response - Invitable Friends");
                                        Friends.updateInvitableFriends(resp);
                                        break;
                                    // USER_INFO ends here with the login callback. An "error" key
                                    // in the body counts as failure. It is never cached and no api
                                    // callback is sent.
                                    case USER_INFO:
                                        if (resp.has("error")) {
                                            sendLoginCallBack(LOGIN_RESULT.ERROR, null);
                                        } else {
                                            sendLoginCallBack(LOGIN_RESULT.SUCCESS, resp);
                                        }
                                        return;

                                }
                            } catch (Exception e) {
                                Analytics.logException(e);
                            }
                            // For the other ids, the response is saved to local storage, and Dart
                            // receives only the file name under "data", not the data.
                            JSONObject json = new JSONObject();
                            try{
                                GameSpecific.saveToLocalStorage(fileName, resp.toString());
                                json.put(TYPE, TYPE_API);
                                json.put("data", fileName);
                                json.put(API_ID, apiId);
                            } catch (Exception e){
                                Analytics.logException(e);
                            }
                            sendCallback(json);
                        }
                    });
                }
            });
            graphRequest.executeAsync();
        } catch (Exception e){
            Analytics.logException(e);
        }
    }
    /**
     * No callback is sent to Dart on logout. Failures are logged and swallowed.
     */
    public static void logout() {
        if(fbWrapperObj == null){
            fbWrapperObj = FacebookWrapper.get();
        }
        try{
            fbWrapperObj.loginManager.logOut();
        } catch (Exception e){
            Log.e("Crossword 2.0", "Logging out had exception");
            e.printStackTrace();
            Analytics.logException(e);
        }
    }

    /**
     * Without a current token the call throws, the exception is logged, and "" is returned.
     */
    public static String getUserID() {
        String userID = "";
        try {
            userID = AccessToken.getCurrentAccessToken().getUserId();
        }catch (Exception e)
        {
            Analytics.logException(e);
        }
        return userID;
    }

    /**
     * When the dialog cannot show link content, nothing is shown and no callback is sent.
     */
    public static void shareLink(String link){
        if(fbWrapperObj == null){
            fbWrapperObj = FacebookWrapper.get();
        }
        if(ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(link))
                    .build();
            Analytics.sendReport("FB Share");
            fbWrapperObj.shareDialog.show(content);
        }
    }

    /**
     * Shares a fixed photo and video from the app's files directory together in one media post.
     * The result arrives through the share callback. Any exception shows a retry message instead.
     */
    public static  void shareVideo(){
        if(fbWrapperObj == null){
            fbWrapperObj = FacebookWrapper.get();
        }
        try{
            ShareVideo video = new ShareVideo.Builder()
                                .setLocalUrl(Uri.fromFile(new File(PSUtil.getFilesDirPath() + "/share_video.mp4"))).build();

            Bitmap photo = BitmapFactory.decodeFile(PSUtil.getFilesDirPath() + "/share_photo.png");
            SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(photo).build();

            ShareContent shareContent = new ShareMediaContent.Builder()
                    .addMedium(sharePhoto)
                    .addMedium(video)
                    .build();
            fbWrapperObj.shareDialog.show(shareContent);

        } catch (Exception e){
            Analytics.logException(e);
            Log.i("Crossword 2.0", "Video sharing failed");
            PSUtil.showMessage("Unable to complete action. Please try again in some time.");
        }
    }

    /**
     * Same as shareVideo but with only the saved photo.
     */
    public static  void sharePhotoOnFb(){
        if(fbWrapperObj == null){
            fbWrapperObj = FacebookWrapper.get();
        }
        try{
            Bitmap photo = BitmapFactory.decodeFile(PSUtil.getFilesDirPath() + "/share_photo.png");
            SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(photo).build();
            ShareContent shareContent = new ShareMediaContent.Builder().addMedium(sharePhoto).build();
            fbWrapperObj.shareDialog.show(shareContent);
        } catch (Exception e){
            Analytics.logException(e);
            Log.i("Crossword 2.0", "Video sharing failed");
            PSUtil.showMessage("Unable to complete action. Please try again in some time.");
        }
    }

    /**
     * When logged in, sends a "refreshToken" callback: at once if the token is still valid, or
     * after an async refresh. A failed refresh sends an empty token with an empty permission list.
     * When not logged in, nothing is sent.
     */
    public static void refreshAccessToken(){
        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
        if(isFacebookLoggedIn()) {
            if (!currentAccessToken.isExpired()) {
                sendRefreshedAccessToken(currentAccessToken.getToken(), currentAccessToken.getPermissions());
            } else {
                AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                    @Override
                    public void OnTokenRefreshed(AccessToken accessToken) {
                        Log.d("Crossword 2.0", "access token refreshed");
                        sendRefreshedAccessToken(accessToken.getToken(), accessToken.getPermissions());
                    }

                    @Override
                    public void OnTokenRefreshFailed(FacebookException exception) {
                        Log.d("Crossword 2.0", "access token failed to refresh");
                        sendRefreshedAccessToken("", null);
                    }
                });
            }
        }
    }

    /**
     * Joins all granted permissions with commas and strips the final comma. For example,
     * {"email","public_profile"} becomes "email,public_profile", and null gives "".
     */
    public static void sendRefreshedAccessToken(String accessToken, Set<String> grantedPermissions){

        String permissions = "";
        if(grantedPermissions != null) {
            for (String perm : grantedPermissions) {
                permissions += perm + ",";
            }
            if (permissions.length() > 0) {
                permissions = permissions.substring(0, permissions.length() - 1);
            }
        }
        JSONObject jObj = new JSONObject();
        try {
            jObj.put(TYPE, "refreshToken");
            jObj.put(ACCESS_TOKEN, accessToken);
            jObj.put(GRANTED_PERMISSIONS, permissions);
        } catch (JSONException e) {
            Analytics.logException(e);
        }
        sendCallback(jObj);
    }

    /**
     * Adds "route":"facebook" to each payload so the receiver can tell these messages apart. A
     * failure to add it is ignored and the object is sent anyway.
     */
    public static void sendCallback(JSONObject jObj){
        try {
            jObj.put("route", "facebook");
        } catch (Exception e) {
        }
        GameSpecific.sendCallBack(CALLBACK_FUNCTION, jObj.toString());
    }

    /**
     * Returns true for handled actions, except "isLoggedIn", which returns the login state.
     * Unknown actions return false. Results of login and refresh come back later through
     * sendCallback, not through this return value.
     */
    public static boolean handleDartCall(MethodCall call) {
        boolean result = true;
        String action = call.argument("a");
        Log.i("Crossword 2.0", "chat: handle Dart Call - action:" + action);
        switch (action) {
            case "login":
                FacebookWrapper.login(call.argument("p"));
                break;
            case "logout":
                FacebookWrapper.logout();
                break;
            case "isLoggedIn":
                result = FacebookWrapper.isFacebookLoggedIn();
                break;
            case "refreshToken":
                FacebookWrapper.refreshAccessToken();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Codes placed in the "success" field by the game request and share callbacks: 0, 1 or 2. The
     * login callback uses 0 and -1 instead.
     */
    enum LOGIN_RESULT{
        SUCCESS(0),
        CANCEL(1),
        ERROR(2);

        private int value;

        LOGIN_RESULT(int code) {
            value = code;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Keys and type values in the JSON payloads sent to Dart. Changing any of them changes what
     * the Dart side receives.
     */
    public static final String API_ID = "apiId";
    public static final String GRANTED_PERMISSIONS = "permissions";
    public static final String TYPE_API = "api";
    public static final String TYPE_LOGIN = "login";
    public static final String TYPE_LINK_SHARE = "linkShare";
    public static final String TYPE_APP_REQUEST = "appRequest";
    public static final String TYPE_LOGOUT = "logout";
    public static final String TYPE = "type";
    public static final String ACCESS_TOKEN = "accessToken";
    public static final String SUCCESS = "success";
    public static final String KEY_ERROR = "error";
    public static final String KEY_POST_ID = "postId";
    public static final String KEY_TO = "to";
    /**
     * Sent as the request id in game request cancel and error payloads.
     */
    public static final int FBERROR = -2;
    public static final String KEY_REQ_ID = "request";
}
