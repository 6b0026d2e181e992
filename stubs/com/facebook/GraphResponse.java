// Stand-in for the Facebook SDK's GraphResponse (com.facebook), which is not served: a Graph call's
// JSON reply or its error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject json;
    private final FacebookRequestError error;

    GraphResponse(JSONObject json, FacebookRequestError error) {
        this.json = json;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
