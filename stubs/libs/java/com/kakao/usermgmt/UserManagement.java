// Stand-in for the Kakao SDK's com.kakao.usermgmt.UserManagement: the user-profile and logout
// requests (no real sign-in here; account from system properties pico.kakao.id, pico.kakao.name,
// pico.kakao.email, pico.kakao.picture). Callbacks are delivered on the main thread.
package com.kakao.usermgmt;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

import java.util.List;

public class UserManagement {

    /**
     * Answers with the profile of the signed-in account: onSessionClosed without an open session,
     * onFailure when pico.kakao.id is missing or not a number.
     */
    public static void requestMe(final MeResponseCallback callback, final List<String> propertyKeys,
                                 final boolean secureResource) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!Session.getCurrentSession().isOpened()) {
                    callback.onSessionClosed(new ErrorResult(-401, "session is closed"));
                    return;
                }
                long id;
                try {
                    id = Long.parseLong(System.getProperty("pico.kakao.id", "").trim());
                } catch (NumberFormatException e) {
                    callback.onFailure(new ErrorResult(-500, "no Kakao account (pico.kakao.id): " + e.getMessage()));
                    return;
                }
                callback.onSuccess(new UserProfile(id,
                        System.getProperty("pico.kakao.name"),
                        System.getProperty("pico.kakao.email"),
                        System.getProperty("pico.kakao.picture")));
            }
        });
    }

    /**
     * Closes the session; onCompleteLogout follows, as the SDK calls it whatever the outcome.
     */
    public static void requestLogout(final LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleteLogout();
                }
            }
        });
    }
}
