// Stand-in for the Kakao SDK's com.kakao.usermgmt.callback.MeResponseCallback: the answer to
// UserManagement.requestMe (no real sign-in here; account from system properties pico.kakao.*,
// see com.kakao.auth.Session).
package com.kakao.usermgmt.callback;

import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.response.model.UserProfile;

public abstract class MeResponseCallback {

    public abstract void onFailure(ErrorResult errorResult);

    public abstract void onSessionClosed(ErrorResult errorResult);

    public abstract void onNotSignedUp();

    public abstract void onSuccess(UserProfile result);
}
