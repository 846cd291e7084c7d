/*
 * Email and password sign-in screen. Tapping login checks that both fields are filled in, disables
 * the button and posts a JSON "Login" request through SendPostAsyncTask on the thread pool. The
 * callback decides the outcome from the "Msg" field. On "success" it stores the user id and API
 * key in preferences and opens MainActivity. Otherwise it shows a dialog built from ErrorMsg. The
 * stored pref_user_id is the key BleBroadcastReceiver checks before it restarts the BLE service.
 */
package com.gartarel.bandi.pico.init;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gartarel.bandi.pico.BaseActivity;
import com.gartarel.bandi.pico.BaseApplication;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.main.MainActivity;
import com.gartarel.bandi.pico.network.CustomCallback;
import com.gartarel.bandi.pico.network.ErrorMsg;
import com.gartarel.bandi.pico.network.SendPostAsyncTask;
import com.gartarel.bandi.pico.utils.MyLog;

import org.json.JSONObject;

public class BandiSingInActivity extends BaseActivity {
    private static final String TAG = BandiSingInActivity.class.getSimpleName();
    Context mContext;
    ProgressDialog mProgressDialog;
    EditText mEtEmail;
    EditText mEtPassword;
    Button mBtnLogin;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bandi_login);
        mContext = this;
        initTopViews(getString(R.string.label_bandi_login));
        mEtEmail = (EditText) findViewById(R.id.et_email);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mBtnLogin = (Button) findViewById(R.id.btn_login);

        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty fields are rejected, so input made only of spaces still goes to the
                // server.
                if ((mEtEmail.getText().length() == 0) || (mEtPassword.getText().length() == 0)) {
                    BaseApplication.showDialog(mContext, getString(R.string.popup_title_insufficient_login_info), getString(R.string.popup_text_insufficient_login_info), getString(R.string.popup_button_ok), null, new BaseApplication.DialogButtonClickListener() {
                        @Override
                        public void callback(DialogInterface dialog, boolean ok) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    // Disabling the button keeps repeated taps from sending duplicate requests
                    // until the callback turns it back on.
                    mBtnLogin.setClickable(false);
                    reqSignIn();
                }
            }
        });
    }



    private void reqSignIn() {
        MyLog.log(TAG, "reqSignIn excute ");
        JSONObject object = new JSONObject();

        try {
            object.put("id", mEtEmail.getText().toString());
            object.put("password", mEtPassword.getText().toString());
            object.put("kind", "bandi");
            object.put("phoneType", "android");
            // The device UUID from BaseApplication is sent as the phone token.
            object.put("phoneToken", BaseApplication.GetDevicesUUID(mContext));

            // The success flag is not read. The result depends only on the "Msg" field of data.
            new SendPostAsyncTask(mContext, "Login", object, new CustomCallback() {
                @Override
                public void completionHandler(boolean success, JSONObject data) {
                    try {
                        MyLog.log(TAG, "reqSignIn msg: " + data.optString("Msg"));
                        // The return value is discarded. A missing "Status" key throws and takes
                        // the network-error path in the catch below.
                        data.getString("Status");
                        String msg = data.getString("Msg");

                        // The comparison ignores case, so "Success" or "SUCCESS" also sign the
                        // user in.
                        if (msg.equalsIgnoreCase("success")) {
                            JSONObject info = data.getJSONObject("Info");
                            // These keys are read back through Pref, for example "pref_user_id" in
                            // BleBroadcastReceiver's auto-reconnect check.
                            mPref.put("pref_user_id", info.getString("userid"));
                            mPref.put("pref_api_key", info.getString("apiKey"));

                            Intent intent = new Intent(mContext, MainActivity.class);
                            startActivity(intent);
                            finish();
                            // MainActivity is started before this screen and the tracked ones in
                            // BaseApplication are finished.
                            BaseApplication.finishActivities();

                        } else {
                            // ErrorMsg maps the server message to a pair in which index 0 is the
                            // dialog title and index 1 its text.
                            String[] errorMsg = ErrorMsg.getErrorMsg(mContext, msg);

                            BaseApplication.showDialog(mContext, errorMsg[0], errorMsg[1],
                                    getString(R.string.popup_button_ok), null,
                                    new BaseApplication.DialogButtonClickListener() {

                                @Override
                                public void callback(DialogInterface dialog, boolean result) {
                                    dialog.dismiss();
                                }
                            });
                        }
                        showProgress(false);
                    } catch (Exception e) {
                        // This is reached when data is null or a required key such as "Status",
                        // "Msg", "Info", "userid" or "apiKey" is missing.
                        MyLog.log(TAG, "exception e: " + e.toString());
                        Toast.makeText(mContext, getString(R.string.error_network_msg), Toast.LENGTH_SHORT).show();
                        showProgress(false);
                    }

                    // This runs after both the success and the failure branches, so the button can
                    // be tapped again.
                    mBtnLogin.setClickable(true);

                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            // This catch handles failures while the request body is built or the task is created,
            // before any callback exists.
            MyLog.log(TAG, "exception e: " + e.toString());
            Toast.makeText(mContext, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
            showProgress(false);
        }
    }

    /**
     * This does nothing while mProgressDialog is null. Otherwise it shows or dismisses the dialog
     * only when the visible state changes, so repeated calls are harmless.
     */
    private void showProgress(boolean isAction) {
        if (mProgressDialog != null) {
            if (isAction) {
                mProgressDialog.setMessage(getString(R.string.wait_a_minute));
                if (!mProgressDialog.isShowing())
                    mProgressDialog.show();
            } else {
                if (mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
            }
        }
    }
}
