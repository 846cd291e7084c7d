// Stand-in for the Kakao SDK's com.kakao.util.exception.KakaoException: why a Kakao session did
// not open (no real sign-in here; account from system properties pico.kakao.*, see
// com.kakao.auth.Session).
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {

    public KakaoException(String message) {
        super(message);
    }
}
