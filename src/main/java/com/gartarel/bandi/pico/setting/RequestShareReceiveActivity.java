/*
 * Shows another user's pending request to share a device, with the name, message and photo taken
 * from the WaitingUser passed in the intent, and lets the owner accept or reject it. Both buttons
 * call reqGrantDeviceSharing, with "Y" or "N", and a successful response sets RESULT_OK and closes
 * the screen.
 */
package com.gartarel.bandi.pico.setting;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartarel.bandi.pico.BaseActivity;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.model.WaitingListForDevice;
import com.gartarel.bandi.pico.network.CustomCallback;
import com.gartarel.bandi.pico.network.SendPostAsyncTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import org.json.JSONObject;

public class RequestShareReceiveActivity extends BaseActivity
{
    Context context;

    ImageView iv_user_image;
    TextView tv_user_name;
    TextView tv_msg_introduce;

    Button btn_cancel;
    Button btn_request;

    /**
     * Read from the "watingUserObject" extra, spelled as the sending screen must spell it; when it
     * is null, setFillDataInViews leaves the views empty.
     */
    WaitingListForDevice.Info.WaitingUser mWaitingUser;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_share_receive);
        context = RequestShareReceiveActivity.this;

        mWaitingUser = (WaitingListForDevice.Info.WaitingUser)getIntent().getSerializableExtra("watingUserObject");


        iv_user_image = findViewById(R.id.iv_owner_image);
        tv_user_name = findViewById(R.id.tv_owner_name);
        tv_msg_introduce = findViewById(R.id.tv_msg_introduce);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_request = (Button) findViewById(R.id.btn_request);

        setFillDataInViews();

        initTopViews(getString(R.string.setting_label_request_share));

        btn_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqGrantDeviceSharing("Y");
            }
        });


        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel here sends a rejection ("N") rather than just closing the screen.
                reqGrantDeviceSharing("N");
            }
        });

        
        
    }


    //Shared 요청 수락/거부
    private void reqGrantDeviceSharing(final String grant)
    {
        // Sends the user's sharedId under the key "shareId" together with the grant flag. Only
        // success with a non-null response closes the screen; anything else leaves it open with no
        // message, and a JSONException from put is ignored.
        JSONObject obj = SendPostAsyncTask.createParams(context);

        try
        {
            obj.put("shareId", mWaitingUser.sharedId);
            obj.put("grant", grant);

            new SendPostAsyncTask(context, "GrantDeviceSharing", obj, new CustomCallback()
            {
                @Override
                public void completionHandler(boolean success, JSONObject jsonObject)
                {
                    if (success && jsonObject != null)
                    {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e)
        {}
    }


    private void setFillDataInViews()
    {
        if (mWaitingUser != null)
        {
            tv_user_name.setText(mWaitingUser.name);
            tv_msg_introduce.setText(mWaitingUser.requestMsg);

            // profileImg is loaded as given, with no BASE_URL prefix, unlike the photo in
            // MyProfileActivity.
            Glide.with(context)
                    .load(mWaitingUser.profileImg)
                    .apply(RequestOptions.circleCropTransform())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .into(iv_user_image);
        }
        
    }
}
