// Stand-in for the Facebook SDK's com.facebook.login.LoginManager: Facebook login and logout (no
// real sign-in here; account from system properties pico.facebook.id, pico.facebook.name,
// pico.facebook.email, pico.facebook.gender, pico.facebook.picture (optional picture URL)).
// The login result reaches the callback registered with registerCallback on the main thread:
// onSuccess with that account, or onCancel when pico.facebook.id is not set.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    private static LoginManager sInstance;

    private volatile FacebookCallback<LoginResult> mCallback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FacebookCallback<LoginResult> callback = mCallback;
                String id = System.getProperty("pico.facebook.id");
                if (id == null || id.trim().length() == 0) {
                    if (callback != null) {
                        callback.onCancel();
                    }
                    return;
                }
                AccessToken accessToken = new AccessToken("facebook-access-token-" + id.trim(), id.trim());
                AccessToken.setCurrentAccessToken(accessToken);
                Profile.setCurrentProfile(new Profile(id.trim(), System.getProperty("pico.facebook.name"),
                        System.getProperty("pico.facebook.picture")));
                if (callback != null) {
                    callback.onSuccess(new LoginResult(accessToken));
                }
            }
        });
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
