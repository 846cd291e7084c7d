/*
 * Lets the user ask a device's owner for sharing access. It shows the owner's photo and name and
 * the device description from the Device passed in the "deviceDescObject" extra, and takes an
 * introduction message. After the user confirms, it posts "RequestDeviceSharing", and the screen
 * closes only when the response "Msg" equals "success" in any letter case; the cancel button just
 * closes it.
 */
package com.gartarel.bandi.pico.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartarel.bandi.pico.BaseActivity;
import com.gartarel.bandi.pico.BaseApplication;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.model.SearchSharableDevice;
import com.gartarel.bandi.pico.network.CustomCallback;
import com.gartarel.bandi.pico.network.SendPostAsyncTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import org.json.JSONObject;

public class RequestShareSendActivity extends BaseActivity
{
    Context context;
    ImageView iv_owner_image;
    TextView tv_owner_name;
    TextView tv_device_desc;
    EditText et_msg_introduce;
    Button btn_cancel;
    Button btn_request;

    SearchSharableDevice.Info.Device mSharableDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_share_send);
        context = RequestShareSendActivity.this;

        initTopViews(getString(R.string.setting_title_request_sharing));

        iv_owner_image = findViewById(R.id.iv_owner_image);
        tv_owner_name = findViewById(R.id.tv_owner_name);
        tv_device_desc = findViewById(R.id.tv_device_desc);
        et_msg_introduce = findViewById(R.id.et_msg_introduce);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_request = findViewById(R.id.btn_request);

        // setFillDataInViews dereferences this object directly, so the extra is required and must
        // be read before that call.
        mSharableDevice = (SearchSharableDevice.Info.Device) getIntent().getSerializableExtra("deviceDescObject");

        setFillDataInViews();

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The request is sent only after the user confirms; cancel dismisses the dialog
                // and leaves the screen open.
                BaseApplication.showDialog(context, null, getString(R.string.popup_text_send_share_request), getString(R.string.popup_button_ok), getString(R.string.popup_button_cancel),
                        new BaseApplication.DialogButtonClickListener()
                        {
                            @Override
                            public void callback(DialogInterface dialog, boolean isOk)
                            {
                                if (isOk)
                                {
                                    reqRequestDeviceSharing();
                                } else
                                {
                                    dialog.dismiss();
                                }
                            }
                        });
            }
        });


    }


    /**
     * Fills the views straight from mSharableDevice, with both Glide caches skipped so the photo
     * is fetched again each time.
     */
    public void setFillDataInViews() {
        Glide.with(context)
                .load(mSharableDevice.profileImg)
                .apply(RequestOptions.circleCropTransform())
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .into(iv_owner_image);

        tv_owner_name.setText(mSharableDevice.ownerName);
        tv_device_desc.setText(mSharableDevice.deviceDesc);

    }

    /**
     * isValidEt checks the message field and is given the hint text; a false result stops the
     * method before anything is sent. The message travels under the key "Msg", the same key the
     * response is read from. A JSONException from put, or any failure while reading the response,
     * is ignored silently.
     */
    public void reqRequestDeviceSharing() {
        JSONObject obj = SendPostAsyncTask.createParams(context);

        boolean isValid = BaseApplication.isValidEt(context, et_msg_introduce, getString(R.string.setting_text_ph_request_sharing));
        if (!isValid)
        {
            return;
        }


        try {
            obj.put("deviceId", mSharableDevice.deviceId);
            obj.put("Msg", "" + et_msg_introduce.getText().toString());

            new SendPostAsyncTask(context, "RequestDeviceSharing", obj, new CustomCallback()
            {
                @Override
                public void completionHandler(boolean success, JSONObject jsonObject)
                {
                    try {
                        // Any other outcome, such as a failure, a null response or a different
                        // "Msg", keeps the screen open with no message.
                        if (success && jsonObject != null)
                        {
                            String key = jsonObject.getString("Msg");
                            if ("success".equalsIgnoreCase(key))
                            {
                                finish();
                            }
                        }
                    } catch (Exception e)
                    {
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e)
        {
        }
    }
}
