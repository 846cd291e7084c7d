// Stand-in for the Facebook SDK's com.facebook.AccessTokenTracker: tells its subclass when the
// current access token changes, on the main thread (no real sign-in here; account from system
// properties pico.facebook.*, see login.LoginManager).
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> sTrackers = new ArrayList<>();

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        synchronized (sTrackers) {
            if (!sTrackers.contains(this)) {
                sTrackers.add(this);
            }
        }
    }

    public void stopTracking() {
        synchronized (sTrackers) {
            sTrackers.remove(this);
        }
    }

    static void notifyChanged(final AccessToken oldAccessToken, final AccessToken currentAccessToken) {
        final List<AccessTokenTracker> trackers;
        synchronized (sTrackers) {
            trackers = new ArrayList<>(sTrackers);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AccessTokenTracker tracker : trackers) {
                    tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
                }
            }
        });
    }
}
