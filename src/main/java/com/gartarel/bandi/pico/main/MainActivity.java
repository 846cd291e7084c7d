/*
 * Runs the main dashboard screen. It holds a two-page ViewPager of PicoFragment instances
 * (open-data page and device page), a guide panel, a friend panel and a weather forecast panel
 * inside a scroll view, plus a settings button. Page switches, location updates and BLE events all
 * lead to reqGetDetailGuideMsg, which posts the last cached readings and a location and writes the
 * reply into the guide view. BLE callbacks set in onResume forward data to both fragments: a
 * connect selects the device page and checks registration, and a disconnect selects the open-data
 * page. Shared state is read from BaseApplication statics (connection state, location, device
 * address) and from mPref.
 */
package com.gartarel.bandi.pico.main;

import android.animation.Animator;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gartarel.bandi.pico.BaseApplication;
import com.gartarel.bandi.pico.BaseLocationActivity;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.ble.BleBroadcastReceiver;
import com.gartarel.bandi.pico.ble.BleConstants;
import com.gartarel.bandi.pico.ble.BleDataListener;
import com.gartarel.bandi.pico.init.SignInActivity;
import com.gartarel.bandi.pico.main.activities.MyPicoRegActivity;
import com.gartarel.bandi.pico.main.adapter.MyPagerAdapter;
import com.gartarel.bandi.pico.main.fragments.PicoFragment;
import com.gartarel.bandi.pico.main.views.FABCustomBehavior;
import com.gartarel.bandi.pico.main.views.FriendViewLayout;
import com.gartarel.bandi.pico.main.views.GuideViewLayout;
import com.gartarel.bandi.pico.main.views.WeatherForecastViewLayout;
import com.gartarel.bandi.pico.model.DetailGuideMsg;
import com.gartarel.bandi.pico.model.LevelTable;
import com.gartarel.bandi.pico.model.PicoDataInfo;
import com.gartarel.bandi.pico.network.CustomCallback;
import com.gartarel.bandi.pico.network.SendPostAsyncTask;
import com.gartarel.bandi.pico.setting.SettingMainActivity;
import com.gartarel.bandi.pico.utils.MyLog;
import com.google.gson.Gson;

import java.util.Locale;

import org.json.JSONObject;

public class MainActivity extends BaseLocationActivity {
    /**
     * Page types serve as the SparseArray keys and as ViewPager positions, so these values must
     * not change.
     */
    public static final int PAGE_TYPE_OPEN_API = 0;
    public static final int PAGE_TYPE_PICO = 1;

    /**
     * Request code for the settings screen; onActivityResult acts only on this code.
     */
    public static final  int REQ_CODE_SEARCH_PICO_ACTIVITY  = 1001;
    public static final  int REQ_CODE_CALL_SETTTING_MAIN_ACTIVITY    = 1002;
    /**
     * Scroll offset in pixels. Below it an upward scroll brings the button back; at or past it a
     * downward scroll hides the button.
     */
    private static final int VISIBLE_SCROLL_POSITION = 100;
    private String TAG = MainActivity.class.getSimpleName();
    /**
     * True only from onCreate until the first onResume. The first resume skips the forecast
     * refresh because initFindViews has just built that layout.
     */
    private boolean isOnCreate = false;

    Context mContext;

    //main(service page)
    RelativeLayout mRlViewPagerContainer;
    ImageView      mIvIndicator0;
    ImageView      mIvIndicator1;

    //view page
    ViewPager mDashboardPage;

    FloatingActionButton fab;

    //scrollview
    NestedScrollView mNestedScrollView;
    PicoFragment mPicoFragment;
    PicoFragment mOpenDataFragment;

    //guide view
    RelativeLayout mRlGuideContainer;
    FrameLayout        mGuidePageLayout;
    GuideViewLayout         mGuideViewLayout;

    RelativeLayout       mFriendPageLayout;
    FriendViewLayout mFriendViewLayout;

    LinearLayout mLlWeatherForecast;
    WeatherForecastViewLayout mWeatherForecastViewLayout;


    //Fragment
    private SparseArray<Fragment>   mFragments;
    /**
     * Built from mFragments, so each page position maps to the fragment stored under the same
     * page-type key.
     */
    MyPagerAdapter                  mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = MainActivity.this;
        isOnCreate = true;
        setContentView(R.layout.activity_main);
        // setFAB must run before the scroll listener, which reads fab. initFindViews must run
        // before the listeners are attached, because it assigns mNestedScrollView and
        // mDashboardPage.
        setFAB();
        reqGetLevelTable();
        initFindViews();

        mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Example: a scroll from 40 to 20 while the button is GONE makes it visible and
                // scales it back to 1. A scroll from 90 to 120 while it is VISIBLE scales it to 0.
                if(scrollY < VISIBLE_SCROLL_POSITION) {
                    // Shows only on an upward scroll (old offset greater than new) inside the top
                    // region, and only when the button is currently GONE.
                    if (oldScrollY > scrollY && fab.getVisibility() == View.GONE) {
                        fab.setVisibility(View.VISIBLE);
                        fab.animate().scaleY(1).scaleX(1).setDuration(500L).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }
                            @Override
                            public void onAnimationEnd(Animator animator) {

                            }
                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }
                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        }).start();
                    }
                } else {
                    // Visibility stays VISIBLE while the scale-down runs; it becomes GONE only
                    // when the animation ends.
                    if (oldScrollY < scrollY && fab.getVisibility() == View.VISIBLE) {
                        fab.animate().scaleY(0).scaleX(0).setDuration(500L).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // Tests the offsets captured from the scroll event that started
                                // this animation, not the current scroll position.
                                if (oldScrollY < scrollY && scrollY >= VISIBLE_SCROLL_POSITION) {
                                    fab.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        }).start();
                    }
                }
            }
        });

        mDashboardPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // The indicator dots and the guide background follow the newly selected page
                // before the guide message is refreshed.
                changeMainPageIndicator();
                setGuidePageBgColor();
                //페이지 넘어갈때
                // 가이드 메세지 호출-------------------------


                if(position==PAGE_TYPE_PICO) {
                    // The device page asks for a guide message only while BLE is connected.
                    // Otherwise a dialog appears, and its OK button sends the user back to the
                    // open-data page.
                    if(BaseApplication.bleConnectState == BluetoothProfile.STATE_CONNECTED) {
                        try {
                            // Any exception while reading the top row's data type is swallowed, so
                            // no guide request is sent.
                            int dataType = mPicoFragment.getTopMainDataRowInfo().getDataType();
                            reqGetDetailGuideMsg(dataType);
                        } catch (Exception e) {

                        }
                    } else {
                        BaseApplication.showDialog(mContext,null, getString(R.string.popup_text_not_connected_pico), getString(R.string.popup_button_ok), null, new BaseApplication.DialogButtonClickListener() {
                            @Override
                            public void callback(DialogInterface dialog, boolean button) {
                                dialog.dismiss();
                                mDashboardPage.setCurrentItem(PAGE_TYPE_OPEN_API);
                            }
                        });
                    }
                }
                else {
                    try {
                        // The open-data page needs no connection check; a failure reading its top
                        // row also skips the request.
                        int dataType = mOpenDataFragment.getTopMainDataRowInfo().getDataType();
                        reqGetDetailGuideMsg(dataType);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        MyLog.log(TAG,"확인 pref PK_USER_ID: " +mPref.getValue("pref_user_id", null));
        MyLog.log(TAG,"확인 pref PK_API_KEY: " +(mPref.getValue("pref_api_key", null) != null));
    }

    /**
     * The cast to CoordinatorLayout.LayoutParams requires the button's parent to be a
     * CoordinatorLayout. The custom behavior is set on the params and then applied back to the
     * button.
     */
    private void setFAB() {
        fab = (FloatingActionButton)findViewById(R.id.fab_setting);

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();

        FABCustomBehavior fabCustomBehavior = new FABCustomBehavior();
        params.setBehavior(fabCustomBehavior);

        fab.setLayoutParams(params);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SettingMainActivity.class);
                // Started for a result so onActivityResult can handle a logout or a change to
                // favorite devices.
                startActivityForResult(intent, REQ_CODE_CALL_SETTTING_MAIN_ACTIVITY);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is set again on each resume through a static setter, so the most recently
        // registered listener receives the events. Both fragments are created in initFindViews, so
        // they exist by the time any callback arrives.
        BleBroadcastReceiver.setGetDataListener(new BleDataListener() {
            @Override
            public void onDataReceiveListener() {
                mPicoFragment.onDataReceiveListener();
                mOpenDataFragment.onDataReceiveListener();
            }

            @Override
            public void onConnectListener(int connectState) {
                MyLog.log(TAG + " onConnectListener connectState: " + connectState);
                mPicoFragment.onConnectListener(connectState);
                mOpenDataFragment.onConnectListener(connectState);

                // 연결 상태에 따라 탭 상태를 변경
                if(connectState == BluetoothProfile.STATE_CONNECTED) {
                    mDashboardPage.setCurrentItem(PAGE_TYPE_PICO);
                    // The registration check runs only after a connect, once
                    // BaseApplication.deviceAddress refers to the connected device.
                    reqIsRegisteredDevice();
                }
                else if(connectState == BluetoothProfile.STATE_DISCONNECTED) {
                    mDashboardPage.setCurrentItem(PAGE_TYPE_OPEN_API);
                }
            }
        });
        // The forecast is refreshed on every resume after the first, for example when returning
        // from settings.
        if(!isOnCreate) {
            if(mWeatherForecastViewLayout != null) {
                    mWeatherForecastViewLayout.reqGetWeatherForecast();
            }
        } else {
            isOnCreate = false;
        }
    }

    public int getCurrentViewPage() {
        return mDashboardPage.getCurrentItem();
    }

    private void initFindViews() {
        mRlViewPagerContainer = (RelativeLayout) findViewById(R.id.rl_viewpager_container);
        mDashboardPage = (ViewPager) findViewById(R.id.view_pager);
        mGuidePageLayout = (FrameLayout) findViewById(R.id.fl_guide_page);
        mFriendPageLayout = (RelativeLayout) findViewById(R.id.ll_friend_page);
        mNestedScrollView = (NestedScrollView) findViewById(R.id.nested_sv);
        // The pager container is fixed to the content display height, so the dashboard fills
        // exactly one screen before the panels below it.
        mRlViewPagerContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, BaseApplication.mContentDisplayHeight));
        mRlGuideContainer = (RelativeLayout) findViewById(R.id.rl_guide_container);
        mLlWeatherForecast = (LinearLayout) findViewById(R.id.ll_weather_forecast);

        // Must be registered before the first layout pass for the guide container to be measured
        // and stretched.
        changeGuideContainerHeight();

        mFragments              = new SparseArray<>();

        mPicoFragment     = PicoFragment.newInstance(PAGE_TYPE_PICO);
        mOpenDataFragment = PicoFragment.newInstance(PAGE_TYPE_OPEN_API);

        // Keys match the page-type constants, so the open-data fragment is page 0 and the device
        // fragment is page 1.
        mFragments.put(PAGE_TYPE_OPEN_API, mOpenDataFragment);
        mFragments.put(PAGE_TYPE_PICO, mPicoFragment);

        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), mFragments);

        mDashboardPage.setAdapter(mPagerAdapter);

        mIvIndicator0 = (ImageView) findViewById(R.id.iv_indicator_0);
        mIvIndicator1 = (ImageView) findViewById(R.id.iv_indicator_1);

        // The pager still shows item 0 here, so the first dot starts active.
        changeMainPageIndicator();

        // The three panel layouts are built only after their container views have been looked up
        // above.
        mGuideViewLayout = new GuideViewLayout(mContext, mRlGuideContainer);
        mFriendViewLayout = new FriendViewLayout(mContext, mFriendPageLayout);
        mWeatherForecastViewLayout = new WeatherForecastViewLayout(mContext, mLlWeatherForecast);
    }

    /**
     * Waits for the first layout pass and removes itself so it runs once. It then stretches the
     * guide container to at least the content display height. Example: with a display height of
     * 1200, a measured height of 800 becomes 1200, while 1500 is left as is. The cast requires the
     * container's parent to be a FrameLayout.
     */
    public void changeGuideContainerHeight() {
        mRlGuideContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRlGuideContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (mRlGuideContainer.getHeight() < BaseApplication.mContentDisplayHeight) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRlGuideContainer.getLayoutParams();
                    params.height = BaseApplication.mContentDisplayHeight;
                    mRlGuideContainer.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Takes the main color from the fragment of the current page. An exception is logged and
     * leaves the background unchanged.
     */
    public void setGuidePageBgColor() {
        try {
            int mainColor = (mDashboardPage.getCurrentItem() == PAGE_TYPE_OPEN_API) ? mOpenDataFragment.getMainColor() : mPicoFragment.getMainColor();
            mGuidePageLayout.setBackgroundColor(mainColor);
        } catch (Exception e) {
            MyLog.log(TAG, "setGuidePageBgColor e: " + e.toString());
        }
    }

    public void changeMainPageIndicator() {
        // Position 0 activates the first dot; every other position activates the second.
        if (mDashboardPage.getCurrentItem() == PAGE_TYPE_OPEN_API) {
            mIvIndicator0.setImageResource(R.drawable.indicator_active);
            mIvIndicator1.setImageResource(R.drawable.indicator_inactive);
        } else {
            mIvIndicator0.setImageResource(R.drawable.indicator_inactive);
            mIvIndicator1.setImageResource(R.drawable.indicator_active);
        }
    }

    /*******************************************
     * 권한 얻어온 후 위치 ..등 처리
     ********************************************/
    @Override
    public boolean getPermission(OnPermissionGetCallback callback) {
        return super.getPermission(callback);
    }

    @Override
    public void onLocationChanged(Location location) {
        // curAddress, which comes from BaseLocationActivity, is read only after
        // super.onLocationChanged has run.
        super.onLocationChanged(location);

        MyLog.log(TAG, "Lat: " + location.getLatitude() + " Lon:" + location.getLongitude() + "\n주소:" + getCurAddress(location.getLatitude(), location.getLongitude()));
        // The address and extra info are pushed to the device fragment only while the device page
        // is showing.
        if (mDashboardPage.getCurrentItem() == PAGE_TYPE_PICO) {
            mPicoFragment.setCurAddress(curAddress);
            mPicoFragment.changeExtraInfo();
        }
        // The open-data weather request is made on every location update, whichever page is
        // showing.
        mOpenDataFragment.reqGetPublicWeatherInfo(237);

        MyLog.log(TAG, "mGuideViewLayout.isFilledTextInGuideView(): " + mGuideViewLayout.isFilledTextInGuideView());
        if(mGuideViewLayout != null) {
            // A guide message is requested here only if the guide view is still empty and only on
            // the open-data page. mainDataType stays 0 when the top row cannot be read.
            if (!mGuideViewLayout.isFilledTextInGuideView()) {
                int mainDataType = 0;
                try {
                    mainDataType = getCurrentViewPage() == PAGE_TYPE_PICO ? mPicoFragment.getTopMainDataRowInfo().getDataType() : mOpenDataFragment.getTopMainDataRowInfo().getDataType();
                } catch (Exception e) {

                }

                if(getCurrentViewPage() == PAGE_TYPE_OPEN_API) {
                    //OPENAPI,
                    reqGetDetailGuideMsg(mainDataType);
                }
            }
        }

        try {
            // Rebuilds the forecast layout if it has not finished initialising; any exception is
            // ignored.
            if (!mWeatherForecastViewLayout.isInit) {
                mWeatherForecastViewLayout = new WeatherForecastViewLayout(mContext, mLlWeatherForecast);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns the address last resolved by the base location activity, which may still be unset
     * before the first location update.
     */
    public String getAddress() {
        return curAddress;
    }

    /**
     * Posts GetLevelTable with the base params plus the default locale's country code (for example
     * "KR" for ko_KR). On success the raw JSON is cached under pref_level_table and parsed into
     * LevelTable only for logging. Failure, a null reply or an exception while building params
     * leaves the cache untouched.
     */
    public void reqGetLevelTable() {
        JSONObject object = SendPostAsyncTask.createParams(MainActivity.this);
        try {
            object.put("lang", Locale.getDefault().getCountry());
            MyLog.log(TAG, "reqGetLevelTable params: \nhttps://api-stg.exampleGetLevelTable");
            MyLog.log(TAG, "reqGetLevelTable params: \n" + object.toString());
            new SendPostAsyncTask(MainActivity.this, "GetLevelTable", object, new CustomCallback() {
                @Override
                public void completionHandler(boolean success, JSONObject data) {

                    if(success) {
                        if(data != null) {
                            mPref.put("pref_level_table", data.toString());

                            Gson gson = new Gson();
                            LevelTable levelTable = gson.fromJson(data.toString(), LevelTable.class);
                            MyLog.log(TAG, "levelTable: "+levelTable.toString());
                        }
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            MyLog.log(TAG, "reqGetLevelTable() err: " + e.toString());
        }
    }

    /**
     * Picks the cached reading for the current page; if there is none, nothing is sent.
     * mainDataType is final and captured by the callback, so the reply is shown for the data type
     * that was requested even if the page changes meanwhile.
     */
    public void reqGetDetailGuideMsg(final int mainDataType) {
        MyLog.log(TAG, "reqGetDetailGuideMsg Excute() ");
        try {
            PicoDataInfo picoData = null;
            if (mDashboardPage.getCurrentItem() == PAGE_TYPE_OPEN_API) {
                picoData = mPref.getPicoData("pref_last_open_api_data", null);
            } else {
                picoData = mPref.getPicoData("pref_last_pico_data", null);
            }

            if (picoData != null) {
                JSONObject object = SendPostAsyncTask.createParams(mContext);
                object.put("lang", Locale.getDefault().getCountry());
                Location location = null;
                // Prefers the live BaseApplication location and falls back to the coordinates
                // saved in preferences.
                if (BaseApplication.location == null) {
                    double lat = mPref.getValue("pref_lat", 0.0);
                    double lon = mPref.getValue("pref_lon", 0.0);

                    // A saved value of exactly 0 on either axis counts as no saved location.
                    if (lat != 0 && lon != 0) {
                        location = new Location("dummyProvider");
                        location.setLatitude(lat);
                        location.setLongitude(lon);
                    }
                } else {
                    location = BaseApplication.location;
                }
                object.put("latitude", location.getLatitude());
                object.put("longitude", location.getLongitude());
                object.put("pm25", picoData.getPm25());
                object.put("pm10", picoData.getPm10());
                // Every reading except pm25 and pm10 is truncated by the int cast; for example, a
                // temperature of 23.7 is sent as 23.
                object.put("co2", (int)picoData.getCo2());
                object.put("tvoc", (int)picoData.getTvoc());
                object.put("temperature", (int) picoData.getTemp());
                object.put("humid", (int) picoData.getHumidity());
                object.put("uv", (int) picoData.getUv());
                object.put("o3", (int) picoData.getOzone());

                MyLog.log(TAG, "reqGetDetailGuideMsg params: "+object.toString());

                new SendPostAsyncTask(mContext, "GetDetailGuideMsg", object, new CustomCallback() {
                    @Override
                    public void completionHandler(boolean success, JSONObject data) {

                        if(success) {
                            if(data != null) {
                                try {
                                    MyLog.log(TAG, "reqGetDetailGuideMsg: "+data.toString());

                                    Gson gson = new Gson();
                                    DetailGuideMsg detailGuideMsg = gson.fromJson(data.toString(), DetailGuideMsg.class);
                                    MyLog.log(TAG, "reqGetDetailGuideMsg detailGuideMsg: "+detailGuideMsg.toString());
                                    // The reply goes into the guide view first, then the indicator
                                    // dots are refreshed.
                                    mGuideViewLayout.setTextInGuideView(mainDataType, detailGuideMsg);
                                    changeMainPageIndicator();
                                } catch (Exception e) {
                                    MyLog.log(TAG, "reqGetDetailGuideMsg err "+ e.toString());
                                }
                            }
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            MyLog.log(TAG, "reqGetDetailGuideMsg Exception: " + e.toString());
        }

    }

    /**
     * Builds the serial number from the BLE address with its colons removed and lowercased, so
     * "AA:BB:CC:11:22:33" becomes "aabbcc112233". It is sent with the model name. Any exception,
     * when building the request or in the reply, is swallowed silently.
     */
    public void reqIsRegisteredDevice() {
        try {
            MyLog.log(TAG, "reqIsRegisteredDevice excute()");
            JSONObject object = SendPostAsyncTask.createParams(mContext);
            object.put("serialNum", BaseApplication.deviceAddress.replace(":","").toLowerCase());
            object.put("modelName", BaseApplication.modelNumber);
            MyLog.log(TAG, "reqIsRegisteredDevice url: IsRegisteredDevice");
            MyLog.log(TAG, "reqIsRegisteredDevice params: "+object.toString());
            MyLog.log(TAG + " reqIsRegisteredDevice url: https://api-stg.example/api/appapi/IsRegisteredDevice");
            MyLog.log(TAG + " reqIsRegisteredDevice params: "+object.toString());
            new SendPostAsyncTask(mContext, "IsRegisteredDevice", object, new CustomCallback() {
                @Override
                public void completionHandler(boolean success, JSONObject data) {

                    try {
                        if(success) {
                            if(data != null) {
                                String msg = data.getString("Msg");
                                MyLog.log(TAG, "reqIsRegisteredDevice data = " + data.toString());
                                // Msg is compared without regard to case. Messages other than
                                // these two change nothing.
                                if("success".equalsIgnoreCase(msg)) {
                                    JSONObject infoJson = data.getJSONObject("Info");
                                    // throws when the owner id is missing
                                    infoJson.getString("OwnerId");
                                    // The address is saved only after the OwnerId read above has
                                    // succeeded.
                                    mPref.put("pref_pico_last_mac_address", BaseApplication.deviceAddress);
                                } else if("err_unregistered_device".equalsIgnoreCase(msg)) {//미등록 상태일 때
                                    // An unregistered device opens the registration screen on top
                                    // of this activity, which stays open.
                                    Intent intent = new Intent(mContext, MyPicoRegActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {

        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        MyLog.log(TAG, "onActivityResult requestCode: "+ requestCode);
        // Only the settings request code is handled; every other result is ignored after the log
        // line.
        switch (requestCode) {
            case REQ_CODE_CALL_SETTTING_MAIN_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    if (data.getBooleanExtra("key_logout", false)) {

                        // 연결된 상태일경우 종료해주기
                        if(BaseApplication.bleConnectState == BluetoothProfile.STATE_CONNECTED && BaseApplication.bluetoothGatt != null) {
                            BaseApplication.disconnectType = BleConstants.DISCONNECT_TYPE_USER_INTENT;
                            BaseApplication.bluetoothGatt.disconnect();
                        }

                        Intent intent = new Intent(this, SignInActivity.class);
                        startActivity(intent);
                        // After finish() the rest of this case still runs, including the favorites
                        // check and the view refresh.
                        finish();

                    }
                }

                // The favorites check and the view refresh run for any result code, not only
                // RESULT_OK.
                if(BaseApplication.isChangedFavoriteDevice) {
                    MyLog.log(TAG, "onActivityResult BaseApplication.isChangedFavoriteDevic: "+BaseApplication.isChangedFavoriteDevice);
                    // 즐겨찾기 등록 변경이 있을 시 새로고침
                    BaseApplication.isChangedFavoriteDevice = false;
                    if(mFriendViewLayout!= null) {
                        mFriendViewLayout.reqGetSharedDevList();
                    }
                }
                //setting page에서 무언가의 변화가 있었을 때
                changeTempViews();
                break;
        }
    }

    /**
     * Only the fragment calls are guarded; an exception from the friend or forecast layout still
     * propagates.
     */
    private void changeTempViews() {
        mFriendViewLayout.changeTempViews();
        try {
            mOpenDataFragment.changeTempViews();
            mPicoFragment.changeTempViews();
        } catch (Exception e) {}
        mWeatherForecastViewLayout.changeTempViews();
    }

    /**
     * Adds nothing beyond the base class.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }
}
