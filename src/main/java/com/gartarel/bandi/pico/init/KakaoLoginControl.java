/*
 * Kakao LoginButton subclass that starts the login flow from code instead of a tap. call() reads
 * the button's private getAuthTypes by reflection. With exactly one auth type it opens the session
 * directly. With several types it invokes the private onClickLoginButton so the button offers the
 * choice.
 */
package com.gartarel.bandi.pico.init;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.kakao.auth.AuthType;
import com.kakao.auth.Session;
import com.kakao.usermgmt.LoginButton;

import java.lang.reflect.Method;
import java.util.List;

public class KakaoLoginControl extends LoginButton {
    public KakaoLoginControl(Context context) {
        super(context);
    }

    public KakaoLoginControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void call() {
        try {
            Method method = LoginButton.class.getDeclaredMethod("getAuthTypes");
            method.setAccessible(true);
            List<AuthType> authTypes = (List<AuthType>) method.invoke(this);
            if (authTypes.size() == 1) {
                Session.getCurrentSession().open(authTypes.get(0), (Activity) getContext());
            } else {
                Method clickMethod = LoginButton.class.getDeclaredMethod("onClickLoginButton", List.class);
                clickMethod.setAccessible(true);
                clickMethod.invoke(this, authTypes);
            }
        } catch (Exception ignore) {
            // Any reflection failure, such as a renamed private method, falls back to a
            // KAKAO_ACCOUNT login. The context must be an Activity, or the cast throws.
            Session.getCurrentSession().open(AuthType.KAKAO_ACCOUNT, (Activity) getContext());
        }
    }
}
