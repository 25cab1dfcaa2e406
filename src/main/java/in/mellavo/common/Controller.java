/*
 * Posts form-encoded requests to the game server and routes the reply. Each instance fixes its
 * address when it is built. sendHttpRequest builds a Volley POST and adds it to one RequestQueue
 * that all instances share. That queue is made from the application context given to setContext,
 * and setContext must have run before the first send. A reply goes to the handler set before
 * sending; without one, it goes to GameSpecific.processResponse.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.mellavo.GameSpecific;

import java.util.Map;

/**
 * Posts requests to the game server, form-encoded, through Volley. The system property
 * game.server.url, when set, takes the place of the url that the caller names.
 */
public class Controller {
    public static final String SERVER_URL_PROPERTY = "game.server.url";

    private static Context context = null;
    private static Context queueContext = null;
    private static RequestQueue requestQueue = null;
    private final String url;
    /**
     * Optional; while null, replies go to GameSpecific and failures are only logged.
     */
    private ServerResponseHandler serverResponseHandler = null;

    public Controller(String url) {
        // The property is read here, not per request, so it must be set before the Controller is
        // built.
        this.url = System.getProperty(SERVER_URL_PROPERTY, url);
    }

    public static void setContext(Context c) {
        context = c;
    }

    public void setServerRespHandlerObject(ServerResponseHandler handler) {
        serverResponseHandler = handler;
    }

    /**
     * controller and action appear only in the log; the server receives just params as the POST
     * body.
     */
    public void sendHttpRequest(String controller, String action, final Map<String, String> params) {
        Log.i("Crossword 2.0", "server: sending " + controller + "/" + action + " to " + url);
        // Capturing the handler ties this request to the handler set at send time, even if another
        // is set before the reply arrives.
        final ServerResponseHandler handler = serverResponseHandler;
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            if (handler != null) {
                handler.onSuccess(response);
            } else {
                GameSpecific.processResponse(response);
            }
        }, error -> {
            Log.i("Crossword 2.0", "server: " + controller + "/" + action + " failed " + error);
            if (handler != null) {
                handler.onFailure(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Returns the caller's map itself, not a copy.
                return params;
            }
        };
        getRequestQueue().add(request);
    }

    /**
     * Needs setContext to have run. The queue is rebuilt whenever the application context differs
     * from the one it was made with, such as a new Application in a later test.
     */
    private static RequestQueue getRequestQueue() {
        Context appContext = context.getApplicationContext();
        if (requestQueue == null || queueContext != appContext) {
            requestQueue = Volley.newRequestQueue(appContext);
            queueContext = appContext;
        }
        return requestQueue;
    }

    /**
     * Both methods are package-private, so handlers can only be written inside this package, as
     * the one in Track is.
     */
    public abstract static class ServerResponseHandler {
        abstract void onSuccess(String response);

        abstract void onFailure(VolleyError error);
    }
}
