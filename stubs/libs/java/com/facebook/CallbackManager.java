// Stand-in for the Facebook SDK's com.facebook.CallbackManager: the object an activity hands its
// onActivityResult to (no real sign-in here; account from system properties pico.facebook.*, see
// login.LoginManager). No login activity is started, so no result belongs to it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
