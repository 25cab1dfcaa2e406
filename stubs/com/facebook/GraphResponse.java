package com.facebook;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK: Facebook's sign-in and Graph service are not rebuilt here. */
public class GraphResponse {
    private final JSONObject jsonObject;

    public GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /** null for an error response */
    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
