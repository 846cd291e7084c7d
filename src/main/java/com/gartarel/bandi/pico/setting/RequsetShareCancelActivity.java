/*
 * Shows one pending device-sharing request passed in by the caller and lets the user withdraw it.
 * onCreate reads the request from the intent, fills the owner image, name and message views, and
 * wires two buttons: one confirms through a dialog and then calls reqCancelDevSharing, the other
 * just closes. A confirmed withdrawal posts the share id to the server's CancelDevSharing action.
 * Only on a reply whose Msg is "success" does it report RESULT_OK to the caller and finish.
 */
package com.gartarel.bandi.pico.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartarel.bandi.pico.BaseActivity;
import com.gartarel.bandi.pico.BaseApplication;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.model.SharingResults;
import com.gartarel.bandi.pico.network.CustomCallback;
import com.gartarel.bandi.pico.network.SendPostAsyncTask;
import com.gartarel.bandi.pico.utils.MyLog;

import org.json.JSONObject;

public class RequsetShareCancelActivity extends BaseActivity {
    private static final String TAG = RequsetShareCancelActivity.class.getSimpleName();

    Context context;
    ImageView iv_user_image;
    TextView tv_user_name;
    TextView tv_msg_introduce ;
    Button btn_request;
    Button btn_cancel;

    /**
     * The request being shown; set once in onCreate from the intent and read by both the view
     * filler and the cancel request.
     */
    SharingResults.Info.SharingResult mSharingResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_request_share_cancel);
        initTopViews(getString(R.string.setting_title_request_sharing));

        // The caller must put a SharingResult under "watingUserObject"; if it is absent this is
        // null and the log call below throws.
        mSharingResult = (SharingResults.Info.SharingResult)getIntent().getSerializableExtra("watingUserObject");
        MyLog.log(TAG, "sharingResult:  "+mSharingResult.toString());

        iv_user_image = findViewById(R.id.iv_owner_image);
        tv_user_name = findViewById(R.id.tv_owner_name);
        tv_msg_introduce = findViewById(R.id.tv_msg_introduce);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_request = findViewById(R.id.btn_request);

        // Runs after the views are looked up and the request is loaded, since it reads both.
        setFillDataInViews();

        btn_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseApplication.showDialog(context, null,
                        getString(R.string.popup_text_cancel_request),
                        getString(R.string.popup_button_ok),
                        getString(R.string.popup_button_cancel),
                        new BaseApplication.DialogButtonClickListener() {
                            @Override
                            public void callback(DialogInterface dialog, boolean isOkButton) {
                                if (isOkButton){
                                    // The server call starts only on the OK button; either button
                                    // then closes the dialog.
                                    reqCancelDevSharing();
                                }
                                dialog.dismiss();
                            }
                        });
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void reqCancelDevSharing() {
        JSONObject json = SendPostAsyncTask.createParams(context);
        try {
            // Only this one request's sharedId is sent under shareIdList.
            json.put("shareIdList", mSharingResult.sharedId);
            SendPostAsyncTask request = new SendPostAsyncTask(context, "CancelDevSharing", json,
                    new CustomCallback() {
                        @Override
                        public void completionHandler(boolean success, JSONObject jsonObject) {
                            try {
                                if (success && jsonObject != null) {
                                    // Any other Msg, a failed call or an unparsable reply leaves
                                    // the screen open with no message, because the exception is
                                    // caught and dropped.
                                    if ("success".equalsIgnoreCase(jsonObject.getString("Msg"))) {
                                        Toast.makeText(context,
                                                getString(R.string.toast_cancel_dev_sharing_success_msg),
                                                Toast.LENGTH_SHORT).show();
                                        // RESULT_OK tells the opening screen the request is gone;
                                        // leaving through the other button keeps Android's default
                                        // RESULT_CANCELED.
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                }
                            } catch (Exception ex) {
                            }
                        }
                    });
            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the device description as the name and the request message as the introduction, and
     * loads the profile image through BaseApplication.showGlideImg.
     */
    private void setFillDataInViews() {
        tv_user_name.setText(mSharingResult.deviceDesc);
        tv_msg_introduce.setText(mSharingResult.requestMsg);
        BaseApplication.showGlideImg(context, mSharingResult.profileImg, iv_user_image);
    }

}
