// Stand-in for the Naver login SDK's com.nhn.android.naverlogin.data.OAuthErrorCode: the last
// login error (no real sign-in here; account from system properties pico.naver.*, see
// OAuthLogin). Only the codes the stand-in reports are kept.
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    NONE("", "none"),
    CLIENT_USER_CANCEL("user_cancel", "the user cancelled the login");

    private final String mCode;
    private final String mDesc;

    OAuthErrorCode(String code, String desc) {
        mCode = code;
        mDesc = desc;
    }

    public String getCode() {
        return mCode;
    }

    public String getDesc() {
        return mDesc;
    }
}
