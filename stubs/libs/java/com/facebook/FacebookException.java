// Stand-in for the Facebook SDK's com.facebook.FacebookException: a Facebook SDK error (no real
// sign-in here; account from system properties pico.facebook.*, see login.LoginManager).
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
