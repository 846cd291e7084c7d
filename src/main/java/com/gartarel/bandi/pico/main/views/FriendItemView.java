/*
 * Binds one shared-device card: the constructor looks up the card's views and requests the
 * device's latest readings, whose reply fills the header, the six measurement cells and a
 * follow-up request for a guide message. Opening the expandable area fetches a day of air-quality
 * history once, and its reply builds a FriendGraphViewController in the graph container. Tapping a
 * measurement cell changes mCurDataType, which redraws an existing graph. The refresh button
 * re-issues both requests. The network callbacks, the click handlers and changeTempDataViews share
 * the fields holding the last replies, the graph controller, the selected type and the expanded
 * flag.
 */
package com.gartarel.bandi.pico.main.views;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartarel.bandi.pico.BaseApplication;
import com.gartarel.bandi.pico.Constants;
import com.gartarel.bandi.pico.PrefConstants;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.model.AirInfoOfSharedDev;
import com.gartarel.bandi.pico.model.LatestInfoOfSharedDev;
import com.gartarel.bandi.pico.model.MainDataRowInfo;
import com.gartarel.bandi.pico.model.SharedDevList;
import com.gartarel.bandi.pico.model.SimpleGuideMsg;
import com.gartarel.bandi.pico.network.CustomCallback;
import com.gartarel.bandi.pico.network.SendPostAsyncTask;
import com.gartarel.bandi.pico.utils.AnimationUtil;
import com.gartarel.bandi.pico.utils.FileDateUtil;
import com.gartarel.bandi.pico.utils.MyLog;
import com.gartarel.bandi.pico.utils.Pref;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Only the six measurement cells send their clicks to this class's onClick; the expand and refresh
 * buttons use their own anonymous listeners.
 */
public class FriendItemView implements View.OnClickListener {
    private static final String TAG = FriendItemView.class.getSimpleName();
    Context mContext;
    Pref mPref;

    ImageView mIvProfile;

    TextView mTvName;
    TextView mTvDate;
    TextView mTvGuideMsg;

    LinearLayout mLlSharedDevData0;
    LinearLayout mLlSharedDevData1;
    LinearLayout mLlSharedDevData2;
    LinearLayout mLlSharedDevData3;
    LinearLayout mLlSharedDevData4;
    LinearLayout mLlSharedDevData5;

    RelativeLayout mRlRefreshBtn;
    ImageView mIvRefresh;
    ProgressBar mProgressBar;

    LinearLayout mLlExpandBtn;
    RelativeLayout mRlGraphContainer;
    LinearLayout mLlExpandContainer;
    ImageView mIvExpandIcon;

    /**
     * Pixel height the expand animation grows the container to, set from 290 dp in initFindViews.
     */
    int mExpandHeight = 0;
    private boolean isExpanded = false;

    SharedDevList.Info.Device mDeviceInfo;

    /**
     * Selected measurement for the graph, changed by onClick and read when a graph is built or
     * redrawn.
     */
    int mCurDataType = Constants.DATA_TYPE_PM25;
    View mParentView;

    FriendGraphViewController friendGraphViewController;
    /**
     * Both stay null until their first successful reply; a null airInfoOfSharedDev is how
     * changeExpandLayoutState decides it still has to fetch graph data.
     */
    LatestInfoOfSharedDev latestInfoOfSharedDev = null;
    AirInfoOfSharedDev airInfoOfSharedDev = null;

    /**
     * The view must be an inflated card that contains every id looked up in initFindViews; the
     * latest-info request starts before the constructor returns.
     */
    public FriendItemView(View view, SharedDevList.Info.Device device) {
        mContext = view.getContext();
        mPref = new Pref(mContext);
        mDeviceInfo = device;
        mParentView = view;
        initFindViews();
        reqData();
    }

    private void initFindViews() {

        mIvProfile = mParentView.findViewById(R.id.iv_profile);

        mTvName = mParentView.findViewById(R.id.tv_name);
        mTvDate = mParentView.findViewById(R.id.tv_date);
        mTvGuideMsg = mParentView.findViewById(R.id.tv_guide_msg);

        mLlSharedDevData0 = mParentView.findViewById(R.id.ll_shared_dev_data_0);
        mLlSharedDevData1 = mParentView.findViewById(R.id.ll_shared_dev_data_1);
        mLlSharedDevData2 = mParentView.findViewById(R.id.ll_shared_dev_data_2);
        mLlSharedDevData3 = mParentView.findViewById(R.id.ll_shared_dev_data_3);
        mLlSharedDevData4 = mParentView.findViewById(R.id.ll_shared_dev_data_4);
        mLlSharedDevData5 = mParentView.findViewById(R.id.ll_shared_dev_data_5);

        mIvRefresh = mParentView.findViewById(R.id.iv_refresh);
        mProgressBar = mParentView.findViewById(R.id.progress_bar);

        mLlSharedDevData0.setOnClickListener(this);
        mLlSharedDevData1.setOnClickListener(this);
        mLlSharedDevData2.setOnClickListener(this);
        mLlSharedDevData3.setOnClickListener(this);
        mLlSharedDevData4.setOnClickListener(this);
        mLlSharedDevData5.setOnClickListener(this);

        mRlRefreshBtn = mParentView.findViewById(R.id.rl_refresh_btn);
        mLlExpandContainer = mParentView.findViewById(R.id.ll_expand_container);
        mRlGraphContainer = mParentView.findViewById(R.id.rl_graph_container);

        mLlExpandBtn = mParentView.findViewById(R.id.ll_expand_btn);
        mIvExpandIcon = mParentView.findViewById(R.id.iv_expand_btn_icon);

        // Converts 290 dp to pixels for the current screen density.
        mExpandHeight = BaseApplication.getPxFromDp(mContext, 290);
        // Runs after the first layout pass, then collapses the container to zero height with zero
        // duration so the card starts closed. It removes itself first, so later layout passes do
        // not collapse the container again.
        mLlExpandContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mLlExpandContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                AnimationUtil.collapseH(mLlExpandContainer, 0, 0);
                isExpanded = false;
                mIvExpandIcon.setImageResource(R.drawable.arrow_open);
                MyLog.log(TAG, "mLlExpandContainer OnGlobalLayoutListener isExpanded: " + isExpanded);
            }
        });

        isExpanded = false;
        mLlExpandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyLog.log(TAG, "mLlExpandBtn click isExpanded: " + isExpanded);
                changeExpandLayoutState();
            }
        });

        mRlRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
    }

    private void changeExpandLayoutState() {
        // Opening fetches graph data only if no reply is stored yet; later openings reuse it and
        // only the refresh button fetches it again.
        if (isExpanded == false) {
            if (airInfoOfSharedDev == null) {
                reqGetAirInfoOfSharedDev(mCurDataType);
            }

            AnimationUtil.expandH(mLlExpandContainer, 500, mExpandHeight);
            mIvExpandIcon.setImageResource(R.drawable.arrow_close);
        } else {
            AnimationUtil.collapseH(mLlExpandContainer, 500, 0);
            mIvExpandIcon.setImageResource(R.drawable.arrow_open);
        }
        // The flag flips as soon as the animation starts, so a second tap during the animation
        // reverses the direction.
        isExpanded = !isExpanded;
    }

    /**
     * Called before each latest-info request with the stored info, which is null the first time,
     * so the image and name appear at once, then again with the reply.
     */
    private void setFillBaseDataViews(LatestInfoOfSharedDev latestInfoOfSharedDev) {
        MyLog.log(TAG, "setFillBaseDataViews deviceInfo " + mDeviceInfo.toString());

        // 아이콘
        try {
            // Glide crops the image to a circle and skips both disk and memory caches, so the
            // profile image is loaded again each time. A failure here is swallowed and leaves the
            // previous image.
            Glide.with(mContext)
                                    .load(mDeviceInfo.profileImg)
                                    .apply(RequestOptions.circleCropTransform())
                                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                    .apply(RequestOptions.skipMemoryCacheOf(true))
                                    .into(mIvProfile);
        }
        catch (Exception e) { }


        // 이름
        mTvName.setText(mDeviceInfo.description);

        // The date line is only touched once a reply exists, so before the first reply it keeps
        // the layout's text.
        if (latestInfoOfSharedDev != null) {
            // 날짜
            SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // The pattern carries no zone, so a value such as yyyy-MM-ddTHH:mm:ss is read as GMT
            // before being turned into epoch milliseconds.
            sdfInput.setTimeZone(TimeZone.getTimeZone("GMT"));

            try {
                MyLog.log(TAG, "setFillDataInViews lastReportTime " + latestInfoOfSharedDev.getInfo().lastReportTime);
                // A null or malformed lastReportTime throws, is logged, and leaves the old date
                // text in place.
                long ms = sdfInput.parse(latestInfoOfSharedDev.getInfo().lastReportTime).getTime();
                String dateString = FileDateUtil.getModifiedDate(ms);
                mTvDate.setText(dateString + " " + mContext.getString(R.string.label_sensing));
            } catch (Exception e) {
                MyLog.log(TAG, "setFillBaseDataViews Exception : " + e.toString());
            }
        }

    }

    /**
     * Cells are fixed: 0 PM2.5, 1 PM10, 2 temperature, 3 humidity, 4 TVOC, 5 CO2. One try covers
     * them all, so an exception on any cell skips the cells after it while earlier cells keep
     * their new values.
     */
    private void setFillMeasuredDataViews(LatestInfoOfSharedDev latestInfoOfSharedDev) {
        try {
            setFillMeasuredDataView(mLlSharedDevData0, Constants.DATA_TYPE_PM25, latestInfoOfSharedDev.getInfo().pm25);
            setFillMeasuredDataView(mLlSharedDevData1, Constants.DATA_TYPE_PM10, latestInfoOfSharedDev.getInfo().pm10);
            // The temperature is parsed to a double so it can be converted, then passed on as
            // text; for example 21.5 becomes "21.5".
            double temperature = Double.parseDouble(latestInfoOfSharedDev.getInfo().temperature);

            // A stored TEMP_TYPE_F shows the temperature converted by convertTempF. Any other
            // value shows it as received.
            if (mPref.getValue("pref_cur_temp_type", PrefConstants.TEMP_TYPE_DEFAULT) == PrefConstants.TEMP_TYPE_F) {
                temperature = BaseApplication.convertTempF(temperature);
            }
            setFillMeasuredDataView(mLlSharedDevData2, Constants.DATA_TYPE_TEMP, temperature + "");
            setFillMeasuredDataView(mLlSharedDevData3, Constants.DATA_TYPE_HUMIDITY, latestInfoOfSharedDev.getInfo().humid);
            setFillMeasuredDataView(mLlSharedDevData4, Constants.DATA_TYPE_TVOC, latestInfoOfSharedDev.getInfo().tvoc);
            setFillMeasuredDataView(mLlSharedDevData5, Constants.DATA_TYPE_CO2, latestInfoOfSharedDev.getInfo().co2);
        }
        catch (Exception e) {
        }

    }

    /**
     * Re-reads the stored reading and redraws only the temperature cell, in the unit now in the
     * preference. Before the first reply latestInfoOfSharedDev is null, so the exception is caught
     * and nothing changes.
     */
    public void changeTempDataViews() {
        try {

            double temperature = Double.parseDouble(latestInfoOfSharedDev.getInfo().temperature);

            if (mPref.getValue("pref_cur_temp_type", PrefConstants.TEMP_TYPE_DEFAULT) == PrefConstants.TEMP_TYPE_F) {
                temperature = BaseApplication.convertTempF(temperature);
            }

            setFillMeasuredDataView(mLlSharedDevData2, Constants.DATA_TYPE_TEMP, temperature + "");
        }
        catch (Exception e) {}
    }

    /**
     * Each cell layout is expected to hold tv_type, tv_value and tv_unit children.
     */
    private void setFillMeasuredDataView(LinearLayout llContainer, int dataType, String value) {
        TextView tvType = llContainer.findViewById(R.id.tv_type);
        TextView tvValue = llContainer.findViewById(R.id.tv_value);
        TextView tvUnit = llContainer.findViewById(R.id.tv_unit);

        // The label array is indexed by dataType minus one, so a type of 1 reads the first label.
        tvType.setText(Constants.DATA_LABEL_RES_INT_ARRAY[(dataType-1)]);
        // The value is truncated toward zero: "23.7" shows 23 and "-0.5" shows 0. Non-numeric text
        // throws NumberFormatException to the caller's catch.
        tvValue.setText(((int) Float.parseFloat(value) + ""));

        //단위
        tvUnit.setText(Constants.getUnit(mContext, dataType));
    }

    /**
     * Only the latest readings are fetched at creation; graph data waits until the card is opened.
     */
    private void reqData() {
        reqGetLatestInfoOfSharedDev();
    }

    /**
     * Refresh fetches graph data too, even when the card is collapsed.
     */
    private void refreshData() {
        reqGetLatestInfoOfSharedDev();
        reqGetAirInfoOfSharedDev(mCurDataType);
    }

    /**
     * While busy the refresh icon is swapped for the spinner and the button stops taking clicks.
     * Only the latest-info request drives this; the air-info request never does.
     */
    private void changeRefreshViews(boolean isProgress) {
        if (isProgress) {
            mRlRefreshBtn.setClickable(false);
            mIvRefresh.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
        else {
            mRlRefreshBtn.setClickable(true);
            mIvRefresh.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Before graph data has arrived there is no controller. In that case the new type is only
     * stored, and the graph built from the next air-info reply uses it.
     */
    private void refreshGraph() {
        if (friendGraphViewController != null) {
            friendGraphViewController.changeGraphDataType(mCurDataType);

            // INVISIBLE hides an empty graph but keeps its space in the expanded area.
            if(airInfoOfSharedDev.getInfo().airInfos == null || airInfoOfSharedDev.getInfo().airInfos.size() == 0) {
                mRlGraphContainer.setVisibility(View.INVISIBLE);
            }
            else {
                mRlGraphContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends all six readings with the device's country code in the lang field, and always asks for
     * the PM2.5 message, whatever cell is selected. Any failure leaves the previous guide text.
     */
    private void reqGetSimpleGuideMsg(LatestInfoOfSharedDev data) {
        try {
            JSONObject params = SendPostAsyncTask.createParams(mContext);
            params.put("lang", Locale.getDefault().getCountry());
            params.put("topItem", MainDataRowInfo.getDataTypeName(Constants.DATA_TYPE_PM25));
            params.put("pm25", data.getInfo().pm25);
            params.put("pm10", data.getInfo().pm10);
            params.put("co2", data.getInfo().co2);
            params.put("tvoc", data.getInfo().tvoc);
            params.put("temperature", data.getInfo().temperature);
            params.put("humid", data.getInfo().humid);

            SendPostAsyncTask sendPostAsyncTask = new SendPostAsyncTask(mContext, "GetSimpleGuideMsg", params, new CustomCallback() {
                @Override
                public void completionHandler(boolean isSuccess, JSONObject data) {
                    if (isSuccess == true && data != null) {
                        try {
                            MyLog.log(TAG, "reqSimpleGuideMsg: " + data.toString());

                            Gson gson = new Gson();
                            SimpleGuideMsg simpleGuideMsg = gson.fromJson(data.toString(),SimpleGuideMsg.class);
                            MyLog.log(TAG, "reqSimpeGuideMsg simpleGuideMsg: " + simpleGuideMsg.toString());
                            String guideMsg = simpleGuideMsg.getMsg(Constants.DATA_TYPE_PM25);
                            mTvGuideMsg.setText(guideMsg);
                        }
                        catch (Exception e) {
                            MyLog.log(TAG, "reqGetSimpleGuideMsg err " + e.toString());
                        }
                    }
                }
            });

            sendPostAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch (Exception e) {

        }
    }

    /**
     * Shows the spinner and redraws the header from stored data, then posts the device id; a
     * successful reply is stored and drives the base views, the cells and the guide request.
     */
    private void reqGetLatestInfoOfSharedDev() {
        MyLog.log(TAG, "reqGetLatestInfoOfSharedDev excute()");
        changeRefreshViews(true);
        setFillBaseDataViews(latestInfoOfSharedDev);

        try {
            JSONObject params = SendPostAsyncTask.createParams(mContext);
            params.put("deviceId", mDeviceInfo.deviceId);
            MyLog.log(TAG, "reqGetLatestInfoOfSharedDev params: " + params.toString());

            SendPostAsyncTask sendPostAsyncTask = new SendPostAsyncTask(mContext, "GetLatestInfoOfSharedDev", params, new CustomCallback() {
                @Override
                public void completionHandler(boolean isSuccess, JSONObject data) {
                    if (isSuccess == true && data != null) {
                        try {
                            Gson gson = new Gson();
                            // Overwrites the stored reply, so changeTempDataViews and later header
                            // redraws use the newest reading.
                            latestInfoOfSharedDev = gson.fromJson(data.toString(), LatestInfoOfSharedDev.class);

                            MyLog.log(TAG, "reqGetLatestInfoOfSharedDev latestInfoOfSharedDev: " + latestInfoOfSharedDev.toString());

                            setFillBaseDataViews(latestInfoOfSharedDev);
                            setFillMeasuredDataViews(latestInfoOfSharedDev);
                            reqGetSimpleGuideMsg(latestInfoOfSharedDev);
                        }
                        catch (Exception e) { }
                    }

                    // Reached on success and on failure alike, so the spinner stops whenever the
                    // callback runs.
                    changeRefreshViews(false);
                }
            });

            sendPostAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch (Exception e) {
            // If building the parameters or starting the task throws, the callback never runs, so
            // the button is restored here.
            changeRefreshViews(false);
        }
    }

    /**
     * dataType is only logged: the graph is built for the type current when the reply arrives, so
     * a cell tapped while the request is in flight is the one shown.
     */
    private void reqGetAirInfoOfSharedDev(final int dataType) {

        MyLog.log(TAG, "reqGetAirInfoOfSharedDev excute dataType: " + dataType);

        try {
            // Unlike the GMT parse above, these times are formatted in the device's default zone,
            // with no zone marker, and with ASCII digits whatever the locale.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // The window runs from now back one calendar day; at 10:00 the start is 10:00 the
            // previous day, and Calendar handles month and year rollover.
            Calendar cal = Calendar.getInstance();
            String eTime = format.format(cal.getTime());
            // 하루전
            cal.add(Calendar.DAY_OF_MONTH, -1);
            // Kept final so the callback can hand its epoch milliseconds to the controller as the
            // graph's start.
            final Date sDate = cal.getTime();
            String sTime = format.format(sDate);

            MyLog.log(TAG, "endTime: " + eTime + " sTime: " + sTime);
            JSONObject params = SendPostAsyncTask.createParams(mContext);
            params.put("startTime", sTime);
            params.put("endTime", eTime);
            params.put("deviceId", mDeviceInfo.deviceId);


            SendPostAsyncTask sendPostAsyncTask = new SendPostAsyncTask(mContext, "GetAirInfoOfSharedDev", params, new CustomCallback() {
                @Override
                public void completionHandler(boolean isSuccess, JSONObject data) {
                    if (isSuccess == true && data != null) {
                        try {
                            MyLog.log(TAG, "reqGetAirInfoOfSharedDev res data: " + data);

                            Gson gson = new Gson();
                            airInfoOfSharedDev = gson.fromJson(data.toString(), AirInfoOfSharedDev.class);

                            MyLog.log(TAG, "sendPostAsyncTask complete reqGetAirInfoOfSharedDev: \n" + airInfoOfSharedDev.toString());

                            // Each reply replaces any earlier controller with a new one built in
                            // the same container.
                            friendGraphViewController = new FriendGraphViewController(mRlGraphContainer, airInfoOfSharedDev, mCurDataType, sDate.getTime());

                            if(airInfoOfSharedDev.getInfo().airInfos == null || airInfoOfSharedDev.getInfo().airInfos.size() == 0) {
                                mRlGraphContainer.setVisibility(View.INVISIBLE);
                            }
                            else {
                                mRlGraphContainer.setVisibility(View.VISIBLE);
                            }
                        }
                        catch (Exception e) {
                        }
                    }
                }
            });

            sendPostAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch (Exception e) {

        }
    }

    @Override
    public void onClick(View view) {
        // The old type is kept so that tapping the already selected cell skips the redraw; an id
        // not in the switch leaves the type unchanged.
        int preDataType = mCurDataType;

        switch (view.getId()) {
            case R.id.ll_shared_dev_data_0 :
                mCurDataType = Constants.DATA_TYPE_PM25;
                break;
            case R.id.ll_shared_dev_data_1 :
                mCurDataType = Constants.DATA_TYPE_PM10;
                break;
            case R.id.ll_shared_dev_data_2 :
                mCurDataType = Constants.DATA_TYPE_TEMP;
                break;
            case R.id.ll_shared_dev_data_3 :
                mCurDataType = Constants.DATA_TYPE_HUMIDITY;
                break;
            case R.id.ll_shared_dev_data_4 :
                mCurDataType = Constants.DATA_TYPE_TVOC;
                break;
            case R.id.ll_shared_dev_data_5 :
                mCurDataType = Constants.DATA_TYPE_CO2;
                break;
        }

        if (preDataType != mCurDataType) {
            refreshGraph();
        }
    }
}
