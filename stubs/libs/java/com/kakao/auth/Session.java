// Stand-in for the Kakao SDK's com.kakao.auth.Session: the current Kakao login session (no real
// sign-in here; account from system properties: pico.kakao.id (numeric user id; the login is
// cancelled when it is not set), pico.kakao.name, pico.kakao.email, pico.kakao.picture (optional
// profile image URL)). Callbacks are delivered on the main thread, as the SDK delivers them.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static Session sCurrentSession;

    private final List<ISessionCallback> mCallbacks = new ArrayList<>();
    private volatile String mAccessToken;

    private Session() {
    }

    public static synchronized Session getCurrentSession() {
        if (sCurrentSession == null) {
            sCurrentSession = new Session();
        }
        return sCurrentSession;
    }

    public void addCallback(ISessionCallback callback) {
        synchronized (mCallbacks) {
            if (callback != null && !mCallbacks.contains(callback)) {
                mCallbacks.add(callback);
            }
        }
    }

    public void removeCallback(ISessionCallback callback) {
        synchronized (mCallbacks) {
            mCallbacks.remove(callback);
        }
    }

    /**
     * Opens the session from a token kept from an earlier login, if there is one.
     */
    public boolean checkAndImplicitOpen() {
        if (isOpened()) {
            notifyOpened();
            return true;
        }
        return false;
    }

    /**
     * The login screen's result: the account of pico.kakao.id, or the user's cancel when it is
     * not set.
     */
    public void open(AuthType authType, Activity activity) {
        String id = System.getProperty("pico.kakao.id");
        if (id == null || id.trim().length() == 0) {
            mAccessToken = null;
            final KakaoException exception = new KakaoException("CANCELED_OPERATION: user cancelled the Kakao login");
            post(new Runnable() {
                @Override
                public void run() {
                    for (ISessionCallback callback : copyCallbacks()) {
                        callback.onSessionOpenFailed(exception);
                    }
                }
            });
        } else {
            mAccessToken = "kakao-access-token-" + id.trim();
            notifyOpened();
        }
    }

    /**
     * No login activity is started here, so no result belongs to the session.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean isOpened() {
        return mAccessToken != null;
    }

    public void close() {
        mAccessToken = null;
    }

    private void notifyOpened() {
        post(new Runnable() {
            @Override
            public void run() {
                for (ISessionCallback callback : copyCallbacks()) {
                    callback.onSessionOpened();
                }
            }
        });
    }

    private List<ISessionCallback> copyCallbacks() {
        synchronized (mCallbacks) {
            return new ArrayList<>(mCallbacks);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
