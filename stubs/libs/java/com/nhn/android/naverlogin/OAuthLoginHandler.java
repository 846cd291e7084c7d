// Stand-in for the Naver login SDK's com.nhn.android.naverlogin.OAuthLoginHandler: the Handler on
// the main thread that gets the login result (no real sign-in here; account from system
// properties pico.naver.*, see OAuthLogin).
package com.nhn.android.naverlogin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class OAuthLoginHandler extends Handler {

    public OAuthLoginHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        run(msg.what == 1);
    }

    public abstract void run(boolean success);
}
