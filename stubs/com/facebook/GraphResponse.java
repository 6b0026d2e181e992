// Stand-in for the Facebook SDK's GraphResponse (com.facebook), which is not served: a Graph call's
// JSON reply (an object or an array) or its error.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject json;
    private final JSONArray array;
    private final FacebookRequestError error;

    GraphResponse(JSONObject json, FacebookRequestError error) {
        this(json, null, error);
    }

    public GraphResponse(JSONObject json, JSONArray array, FacebookRequestError error) {
        this.json = json;
        this.array = array;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    public JSONArray getJSONArray() {
        return array;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
