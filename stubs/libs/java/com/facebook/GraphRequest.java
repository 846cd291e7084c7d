// Stand-in for the Facebook SDK's com.facebook.GraphRequest: the Graph API "me" request (no real
// sign-in here; account from system properties pico.facebook.id, pico.facebook.name,
// pico.facebook.email, pico.facebook.gender). The answer holds the requested "fields" that have a
// value and is delivered on the main thread; without a token or pico.facebook.id it is null.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters != null ? parameters : new Bundle();
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                String error = null;
                if (mAccessToken == null || System.getProperty("pico.facebook.id") == null) {
                    error = "OAuthException: An active access token must be used to query information about the current user.";
                } else {
                    try {
                        me = buildMe();
                    } catch (JSONException e) {
                        error = e.toString();
                    }
                }
                if (mCallback != null) {
                    mCallback.onCompleted(me, new GraphResponse(me, error));
                }
            }
        });
    }

    private JSONObject buildMe() throws JSONException {
        String fields = mParameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        for (String field : fields.split(",")) {
            field = field.trim();
            String value = "id".equals(field) ? mAccessToken.getUserId() : System.getProperty("pico.facebook." + field);
            if (value != null) {
                me.put(field, value);
            }
        }
        return me;
    }
}
