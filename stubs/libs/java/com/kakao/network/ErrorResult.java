// Stand-in for the Kakao SDK's com.kakao.network.ErrorResult: the error a Kakao API request
// reports (no real sign-in here; account from system properties pico.kakao.*, see
// com.kakao.auth.Session).
package com.kakao.network;

public class ErrorResult {
    private final int mErrorCode;
    private final String mErrorMessage;

    public ErrorResult(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "ErrorResult{errorCode=" + mErrorCode + ", errorMessage='" + mErrorMessage + "'}";
    }
}
