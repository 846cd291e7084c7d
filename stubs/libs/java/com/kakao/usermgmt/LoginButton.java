// Stand-in for the Kakao SDK's com.kakao.usermgmt.LoginButton: the Kakao login button view, here
// an empty FrameLayout; the app opens the session itself (no real sign-in here; account from
// system properties pico.kakao.*, see com.kakao.auth.Session).
package com.kakao.usermgmt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LoginButton extends FrameLayout {

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
