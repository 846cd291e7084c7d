// Stand-in for the Kakao SDK's com.kakao.auth.ISessionCallback: the listener Session calls when a
// Kakao session opens or fails to open (no real sign-in here; account from system properties
// pico.kakao.*, see Session).
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {

    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
