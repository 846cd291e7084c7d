// Stand-in for the Naver login SDK's com.nhn.android.naverlogin.OAuthLogin: Naver login, token and
// profile API (no real sign-in here; account from system properties pico.naver.id,
// pico.naver.name, pico.naver.email, pico.naver.gender (M, F or U; male/female also taken),
// pico.naver.picture (optional profile image URL)). startOauthLoginActivity reports to the
// handler on the main thread: success with that account, or the user's cancel when pico.naver.id
// is not set. requestApi answers https://openapi.naver.com/v1/nid/me in Naver's response shape.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;

import com.nhn.android.naverlogin.data.OAuthErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthLogin {
    private static final String PROFILE_API_URL = "https://openapi.naver.com/v1/nid/me";
    private static OAuthLogin sInstance;

    private volatile String mAccessToken;
    private volatile OAuthErrorCode mLastErrorCode = OAuthErrorCode.NONE;

    private OAuthLogin() {
    }

    public static synchronized OAuthLogin getInstance() {
        if (sInstance == null) {
            sInstance = new OAuthLogin();
        }
        return sInstance;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
    }

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        String id = System.getProperty("pico.naver.id");
        boolean success = id != null && id.trim().length() > 0;
        if (success) {
            mAccessToken = "naver-access-token-" + id.trim();
            mLastErrorCode = OAuthErrorCode.NONE;
        } else {
            mAccessToken = null;
            mLastErrorCode = OAuthErrorCode.CLIENT_USER_CANCEL;
        }
        if (handler != null) {
            handler.sendEmptyMessage(success ? 1 : 0);
        }
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return mLastErrorCode;
    }

    public String getLastErrorDesc(Context context) {
        return mLastErrorCode.getDesc();
    }

    public String getAccessToken(Context context) {
        return mAccessToken;
    }

    /**
     * Blocking, like the SDK's; null for any other API (no network behind this stand-in).
     */
    public String requestApi(Context context, String accessToken, String url) {
        if (!PROFILE_API_URL.equals(url)) {
            return null;
        }
        String id = System.getProperty("pico.naver.id");
        try {
            JSONObject result = new JSONObject();
            if (accessToken == null || !accessToken.equals(mAccessToken) || id == null) {
                result.put("resultcode", "024");
                result.put("message", "Authentication failed");
                return result.toString();
            }
            JSONObject response = new JSONObject();
            response.put("id", id.trim());
            response.put("name", System.getProperty("pico.naver.name"));
            response.put("email", System.getProperty("pico.naver.email"));
            response.put("gender", toNaverGender(System.getProperty("pico.naver.gender")));
            response.put("profile_image", System.getProperty("pico.naver.picture"));
            result.put("resultcode", "00");
            result.put("message", "success");
            result.put("response", response);
            return result.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean logoutAndDeleteToken(Context context) {
        mAccessToken = null;
        return true;
    }

    private static String toNaverGender(String gender) {
        if (gender == null) {
            return null;
        }
        String g = gender.trim();
        if ("male".equalsIgnoreCase(g)) {
            return "M";
        } else if ("female".equalsIgnoreCase(g)) {
            return "F";
        }
        return g.toUpperCase();
    }
}
