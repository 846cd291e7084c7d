/*
 * Shows the latest readings of one device that another user shares with this one. onCreate takes
 * the device from the intent extra "sharedDevObject", shows its description and profile image,
 * then posts "GetLatestInfoOfSharedDev" for its deviceId. The reply is parsed with Gson into
 * deviceData, and setFillDataInViews then writes the report time and the readings into the text
 * views. deviceData stays null until that reply arrives, so setFillDataInViews only has data to
 * show once the request has completed.
 */
package com.gartarel.bandi.pico.setting;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartarel.bandi.pico.BaseActivity;
import com.gartarel.bandi.pico.BaseApplication;
import com.gartarel.bandi.pico.PrefConstants;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.model.LatestInfoOfSharedDev;
import com.gartarel.bandi.pico.model.SharedDevList;
import com.gartarel.bandi.pico.network.CustomCallback;
import com.gartarel.bandi.pico.network.SendPostAsyncTask;
import com.gartarel.bandi.pico.utils.FileDateUtil;
import com.gartarel.bandi.pico.utils.MyLog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONObject;

public class ShareMgmtDetailInfoActivity extends BaseActivity {

    private static final String TAG = ShareMgmtDetailInfoActivity.class.getSimpleName();

    ImageView iv_user_image;
    TextView tv_user_name, tv_device_description, tv_check_time, tv_temp_unit;

    TextView tv_PM25_data, tv_PM10_data, tv_temp_data, tv_humidity_data, tv_VOCs_data, tv_CO2_data;

    private Context mContext;
    /**
     * The shared device from the launching intent; onCreate dereferences it with no null check, so
     * the starter must always supply the extra.
     */
    SharedDevList.Info.Device mDevice;
    /**
     * Set only in the request callback, just before setFillDataInViews reads it.
     */
    LatestInfoOfSharedDev.Info deviceData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_mgmt_detail_info);
        mContext = this;

        iv_user_image = (ImageView) findViewById(R.id.iv_owner_image);
        tv_user_name = (TextView) findViewById(R.id.tv_owner_name);
        tv_device_description = (TextView) findViewById(R.id.tv_device_description);
        tv_check_time = (TextView) findViewById(R.id.tv_check_time);
        tv_PM25_data = (TextView) findViewById(R.id.tv_PM25_data);
        tv_PM10_data = (TextView) findViewById(R.id.tv_PM10_data);
        tv_temp_data = (TextView) findViewById(R.id.tv_temp_data);
        tv_temp_unit = (TextView) findViewById(R.id.tv_temp_unit);
        tv_humidity_data = (TextView) findViewById(R.id.tv_humidity_data);
        tv_VOCs_data = (TextView) findViewById(R.id.tv_VOCs_data);
        tv_CO2_data = (TextView) findViewById(R.id.tv_CO2_data);

        // The key must match the one the launching screen used to put the serialized device.
        mDevice = (SharedDevList.Info.Device) getIntent().getSerializableExtra("sharedDevObject");

        initTopViews(getString(R.string.setting_label_detail_info));

        tv_device_description.setText(mDevice.description);
        // Both Glide's disk cache and its memory cache are switched off, so the profile image is
        // loaded anew on each visit and shown circle-cropped.
        Glide.with(mContext).load(mDevice.profileImg)
                .apply(RequestOptions.circleCropTransform())
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .into(iv_user_image);

        // Started last, after every view has been looked up, because the callback writes into
        // those views.
        reqGetLatestInfoOfSharedDev();
    }

    public void setFillDataInViews() {

        try {
            // The report time is read as a zone-less "yyyy-MM-dd'T'HH:mm:ss" string taken as GMT;
            // its epoch milliseconds go to FileDateUtil.getModifiedDate for display.
            SimpleDateFormat srcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            srcDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

            MyLog.log(TAG, "setFillDataInViews lastReportTime " + deviceData.lastReportTime);
            // A string in any other shape makes parse throw, which jumps to the catch and leaves
            // every reading below unset.
            String lastCheckTime = FileDateUtil.getModifiedDate(srcDateFormat.parse(deviceData.lastReportTime).getTime());
            tv_check_time.setText(lastCheckTime);

            // Readings other than temperature are shown exactly as the server sent them, with no
            // conversion.
            tv_PM25_data.setText(deviceData.pm25);

            tv_PM10_data.setText(deviceData.pm10);

            String tempData = deviceData.temperature;
            // A non-numeric temperature throws here, so humidity, VOCs and CO2 are skipped as
            // well.
            double temp = Double.parseDouble(tempData);
            String tempDataUnit = mContext.getString(R.string.label_unit_temp_celsius);
            // 1 = Fahrenheit
            if ( mPref.getValue("pref_cur_temp_type", PrefConstants.TEMP_TYPE_DEFAULT) == PrefConstants.TEMP_TYPE_F ) {
                // Stored readings are Celsius; when the saved preference selects Fahrenheit, both
                // the value and its unit label are swapped.
                temp = BaseApplication.convertTempF(temp);
                tempDataUnit = mContext.getString(R.string.label_unit_temp_fahren);
            }
            // The int cast truncates toward zero, so 23.9 shows as "23" and -0.5 as "0".
            tv_temp_data.setText("" + (int) temp);
            tv_temp_unit.setText(tempDataUnit);

            tv_humidity_data.setText(deviceData.humid);

            tv_VOCs_data.setText(deviceData.tvoc);

            tv_CO2_data.setText(deviceData.co2);

        } catch (Exception e) {
            // Failures are only logged; views filled before the failing step keep their new text
            // and the rest keep their old text.
            MyLog.log(TAG, "setFillDataInViews() err: " + e.toString());
        }
    }

    /**
     * Builds the shared request params, adds this device's id and posts in the background on the
     * thread pool. A failed reply or a null body leaves the screen unchanged.
     */
    private void reqGetLatestInfoOfSharedDev() {
        MyLog.log(TAG, "reqGetLatestInfoOfSharedDev excute()");

        try {
            JSONObject params = SendPostAsyncTask.createParams(mContext);
            params.put("deviceId", mDevice.deviceId);

            MyLog.log(TAG, "reqGetLatestInfoOfSharedDev params: " + params.toString());
            SendPostAsyncTask sendPostAsyncTask = new SendPostAsyncTask(mContext, "GetLatestInfoOfSharedDev", params, new CustomCallback() {
                @Override
                public void completionHandler(boolean isSuccess, JSONObject data) {
                    if (isSuccess) {
                        if (data != null) {
                            Gson gson = new Gson();
                            // The whole reply is mapped onto LatestInfoOfSharedDev, and only its
                            // Info section is kept for display.
                            LatestInfoOfSharedDev latestInfoOfSharedDev = gson.fromJson(data.toString(), LatestInfoOfSharedDev.class);
                            deviceData = latestInfoOfSharedDev.getInfo();
                            MyLog.log(TAG, "reqGetLatestInfoOfSharedDev latestInfoOfSharedDev: " + latestInfoOfSharedDev.toString());


                            setFillDataInViews();
                        }

                    }
                }
            });
            sendPostAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            // Reached if building the params throws; in that case no request is sent.
            MyLog.log(TAG, "reqGetLatestInfoOfSharedDev Exception e: " + e.toString());
        }
    }

}
