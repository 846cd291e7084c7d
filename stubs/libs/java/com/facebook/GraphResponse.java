// Stand-in for the Facebook SDK's com.facebook.GraphResponse: the answer of a Graph request (no
// real sign-in here; account from system properties pico.facebook.*, see GraphRequest).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject mJSONObject;
    private final String mError;

    GraphResponse(JSONObject jsonObject, String error) {
        mJSONObject = jsonObject;
        mError = error;
    }

    @Override
    public String toString() {
        return "{Response: responseCode: " + (mError == null ? 200 : 400) + ", graphObject: " + mJSONObject
                + ", error: " + mError + "}";
    }
}
