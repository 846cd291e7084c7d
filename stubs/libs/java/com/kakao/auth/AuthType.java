// Stand-in for the Kakao SDK's com.kakao.auth.AuthType: the way a Kakao sign-in is made (no real
// sign-in here; account from system properties pico.kakao.*, see Session). Only the value the app
// names is kept.
package com.kakao.auth;

public enum AuthType {
    KAKAO_ACCOUNT
}
