/*
 * Shows one page of the main screen, either open API weather data or Pico device data depending on
 * the type argument, as a level bar, a guide message and a draggable grid of data rows.
 * setMainData reads the page's stored order list and last stored data from Pref, rebuilds the rows
 * and the top row, then schedules refreshViewPosition after the next layout to size the level bar
 * and place the content. When the top row's type or level differs from the previous call, it
 * requests a short guide message from the server and, if this page is current, asks MainActivity
 * for the detailed one. Connection state arrives through onConnectListener and drives the connect
 * button; new device data arrives through onDataReceiveListener. The open API page fetches weather
 * for the current location, stores it in Pref and then rebuilds from that stored copy.
 */
package com.gartarel.bandi.pico.main.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartarel.bandi.pico.BaseApplication;
import com.gartarel.bandi.pico.BaseFragment;
import com.gartarel.bandi.pico.BaseLocationActivity;
import com.gartarel.bandi.pico.Constants;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.ble.BleConstants;
import com.gartarel.bandi.pico.ble.BleService;
import com.gartarel.bandi.pico.helper.OnStartDragListener;
import com.gartarel.bandi.pico.helper.SimpleItemTouchHelperCallback;
import com.gartarel.bandi.pico.main.MainActivity;
import com.gartarel.bandi.pico.main.adapter.RecyclerAdapter;
import com.gartarel.bandi.pico.model.LevelTable;
import com.gartarel.bandi.pico.model.MainDataRowInfo;
import com.gartarel.bandi.pico.model.PicoDataInfo;
import com.gartarel.bandi.pico.model.PublicWeatherInfo;
import com.gartarel.bandi.pico.model.SimpleGuideMsg;
import com.gartarel.bandi.pico.network.CustomCallback;
import com.gartarel.bandi.pico.network.SendPostAsyncTask;
import com.gartarel.bandi.pico.realtime.RealTimeChartActivity;
import com.gartarel.bandi.pico.utils.MyLog;
import com.gartarel.bandi.pico.utils.Pref;
import com.gartarel.bandi.pico.utils.SpacesItemDecoration;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 측정화면 Fragment.
 */
public class PicoFragment extends BaseFragment implements OnStartDragListener {

    private static final String TAG = "PicoFragment";

    /**
     * One of MainActivity's page types: PAGE_TYPE_OPEN_API shows the open API weather data and
     * PAGE_TYPE_PICO the Pico device data.
     */
    int mType;

    /**
     * Color derived from the top row's type and level in setChangeValueViews; it paints the bottom
     * view, the top message text and the level bar, and is read back through getMainColor.
     */
    public int mainColor;

    /**
     * Formatted time of the last data, built by setDetectedTime and appended to the address in
     * changeExtraInfo.
     */
    private String mDetectedTime;
    /**
     * Null means changeExtraInfo falls back to the address stored in Pref for this page type.
     */
    private String mDetectedAddress;
    /**
     * Created once in onCreateView and then mutated in place: it always takes the first type of
     * the order list, and its value and level only change when stored data exists.
     */
    private MainDataRowInfo mTopMainDataRowInfo;

    private View mViewLevelBar;
    private View mViewLevelBarBg;
    private View mViewBottom;

    /**
     * Request code passed with the system request to turn Bluetooth on.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    /**
     * Static, so each instance's onCreateView overwrites it; getAdapter returns null on a device
     * without Bluetooth, which the click handler checks.
     */
    public static BluetoothAdapter mBluetoothAdapter;

    /**
     * Performs drag reordering of the grid; onStartDrag hands it the row to drag.
     */
    ItemTouchHelper mTouchHelper;

    RecyclerView mRecyclerView;
    RecyclerAdapter mAdapter;

    LinearLayout mLlExtraTvContainer;
    LinearLayout mLlMainContentContainer;
    TextView mTvTopMsg;
    TextView mTvExtraInfo;
    TextView mTvExtraSubInfo;
    TextView mTvPicoConnectBtn;
    RelativeLayout mRlPicoConnectBtn;

    Context mContext;
    Pref mPref;

    /**
     * Data types in display order, read from Pref per page type; the first entry becomes the top
     * item.
     */
    ArrayList<Integer> picoDataOrderList;
    /**
     * Replaced by a new list on every setChangeValueViews call, one row per entry of
     * picoDataOrderList.
     */
    ArrayList<MainDataRowInfo> mainDataRowInfoArrayList;

    public MainDataRowInfo getTopMainDataRowInfo() {
        return mTopMainDataRowInfo;
    }

    /**
     * Type and level of the top row from the previous setMainData call; both start at 0, so the
     * first call requests guide messages unless the top type and level are both 0.
     */
    int mPreLevel;
    int mPreTopMainDataType;

    /**
     * The type is stored in the arguments Bundle under "TYPE" so it is still present when Android
     * recreates the fragment; onCreateView reads it back.
     */
    public static PicoFragment newInstance(int type) {
        PicoFragment fragment = new PicoFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("TYPE", type);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters here: views are looked up before setMainData writes to them, and
        // setMainData runs before the adapter is built so the row list already exists; during this
        // first call mAdapter is still null, so the notify step in setChangeValueViews ends in its
        // catch.
        View view = inflater.inflate(R.layout.fragment_pico, container, false);

        mType = getArguments().getInt("TYPE");
        mContext = getActivity();
        mPref = new Pref(mContext);
        mTopMainDataRowInfo = new MainDataRowInfo();

        initFindViews(view);

        final BluetoothManager bluetoothManager =
                (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);

        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Four spans per row; positions 0 and 1 take two spans each and share the first row, the
        // rest take one, so eight items lay out as 2, then 4, then 2.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if(i <= 1) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);

        setMainData();

        mAdapter = new RecyclerAdapter(mType, this, mainDataRowInfoArrayList, this);
        ItemTouchHelper.Callback callback =
                new SimpleItemTouchHelperCallback(mAdapter);
        mTouchHelper = new ItemTouchHelper(callback);
        mTouchHelper.attachToRecyclerView(mRecyclerView);

        // Spacing between grid items is 10dp converted to pixels for SpacesItemDecoration.
        final int pxFromDp = BaseApplication.getPxFromDp(mContext, 10);

        mRecyclerView.addItemDecoration(new SpacesItemDecoration(pxFromDp));

        mRecyclerView.setAdapter(mAdapter);

        // Sets the connect button from the global connection state and installs its click handler.
        initViewsState();

        // Only the open API page starts a network request at creation; the Pico page relies on
        // stored data and later callbacks.
        initDataSet();

        return view;
    }

    @Override public void onResume() {
        super.onResume();
        // On return, the Pico page refreshes its button only when the global state is connected.
        if(BaseApplication.bleConnectState == BleConstants.BLE_CONNECTED_STATE && mType == MainActivity.PAGE_TYPE_PICO) {
            onConnectListener(BleConstants.BLE_CONNECTED_STATE);
        }
    }

    /**
     * Only redraws rows from the current list; nothing is reloaded from Pref.
     */
    public void changeTempViews() {
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initDataSet() {
        if(mType == MainActivity.PAGE_TYPE_OPEN_API) {
            // The argument is only written to the log by reqGetPublicWeatherInfo.
            reqGetPublicWeatherInfo(126);
        }
    }

    /**
     * Called when new device data is available; only the Pico page rebuilds, and any exception is
     * logged instead of thrown.
     */
    public void onDataReceiveListener() {
        try {
            if (mType == MainActivity.PAGE_TYPE_PICO) {
                setMainData();
            }
        } catch (Exception e ) {
            MyLog.log(TAG, "onDataReceiveListener err: " + e.toString());
        }
    }

    /**
     * Exceptions from updating the button are swallowed.
     */
    public void onConnectListener(final int connectState) {
        try {
            MyLog.log(TAG, "onReceive onConnectListener connectState " + connectState);
            setViewsState(connectState);
        } catch (Exception e ) {

        }
    }

    /**
     * Without a known location it asks the activity, cast to BaseLocationActivity, to obtain one,
     * and sends nothing. On a successful reply the JSON is parsed with Gson, converted to
     * PicoDataInfo and saved to Pref with its address; setMainData then re-reads that stored copy,
     * so display always goes through Pref. A failed or null reply changes nothing.
     */
    public void reqGetPublicWeatherInfo(final int reqCode) {
        MyLog.log(TAG, "reqGetPublicWeatherInfo reqGetPublicWeatherInfo excute() reqCode: " + reqCode);
        if(BaseApplication.location != null) {
            try {
                JSONObject params = SendPostAsyncTask.createParams(getActivity());
                params.put("latitude", BaseApplication.location.getLatitude());
                params.put("longitude", BaseApplication.location.getLongitude());
                new SendPostAsyncTask(getActivity(), "GetPublicWeatherInfo", params, new CustomCallback() {
                    @Override
                    public void completionHandler(boolean isSuccess, JSONObject jsonObject) {
                        if (isSuccess && jsonObject != null) {
                            try {
                                MyLog.log(TAG, "reqGetPublicWeatherInfo data:  " + jsonObject.toString());
                                PublicWeatherInfo publicWeatherInfo = new Gson().fromJson(jsonObject.toString(), PublicWeatherInfo.class);

                                PicoDataInfo picoDataInfo = new PicoDataInfo(getActivity(), publicWeatherInfo);
                                mDetectedAddress = publicWeatherInfo.getInfo().weatherInfo.address;
                                mPref.put("pref_last_open_api_data", picoDataInfo);
                                mPref.put("pref_last_open_api_address", publicWeatherInfo.getInfo().weatherInfo.address);
                                setMainData();
                            } catch (Exception e) {
                                MyLog.log(TAG, "reqGetPublicWeatherInfo error:: " + e.toString());
                            }
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
            }
        } else {
            ((BaseLocationActivity)getActivity()).getLocation();
        }
    }

    /**
     * topItemInt is captured at call time, so the reply's message is picked for the type that was
     * on top when the request was sent, even if the top row changes before the reply. Most values
     * are cast to int and truncated, so a temperature of 23.7 is sent as 23. A null argument
     * throws inside the try, so no request is sent.
     */
    public void reqGetSimpleGuideMsg(final PicoDataInfo currentPicoDataInfo) {
        try {
            final int topItemInt = mTopMainDataRowInfo.getDataType();
            JSONObject params = SendPostAsyncTask.createParams(getActivity());
            // Sends the country code of the default locale, while reqGetUrl sends the language
            // code.
            params.put("lang", Locale.getDefault().getCountry());
            params.put("topItem", MainDataRowInfo.getDataTypeName(topItemInt));
            params.put("pm25", currentPicoDataInfo.getPm25());
            params.put("pm10", currentPicoDataInfo.getPm10());
            params.put("co2", (int)currentPicoDataInfo.getCo2());
            params.put("tvoc", (int)currentPicoDataInfo.getTvoc());
            params.put("temperature", (int)currentPicoDataInfo.getTemp());
            params.put("humid", (int)currentPicoDataInfo.getHumidity());
            params.put("uv", (int)currentPicoDataInfo.getUv());
            params.put("o3", (int)currentPicoDataInfo.getOzone());

            new SendPostAsyncTask(getActivity(), "GetSimpleGuideMsg", params, new CustomCallback() {
                @Override
                public void completionHandler(boolean isSuccess, JSONObject jsonObject) {
                    if (isSuccess && jsonObject != null) {
                        try {
                            MyLog.log(TAG, "reqSimpleGuideMsg: " + jsonObject.toString());
                            SimpleGuideMsg simpleGuideMsg = new Gson().fromJson(jsonObject.toString(), SimpleGuideMsg.class);
                            MyLog.log(TAG, "reqSimpeGuideMsg simpleGuideMsg: " + simpleGuideMsg.toString());

                            String mainMsg = simpleGuideMsg.getMsg(topItemInt);
                            mTvTopMsg.setText(mainMsg);
                            mTvTopMsg.setTextColor(mainColor);
                            // The new text can change the container's height, so its position is
                            // recomputed after the next layout; the second argument is not read by
                            // setViewPosition.
                            setViewPosition(mLlMainContentContainer, 217);

                        } catch (Exception e) {
                            MyLog.log(TAG, "reqGetSimpleGuideMsg err " + e.toString());
                        }
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
        }
    }

    /**
     * The extra info row with address and time is visible only on the open API page.
     */
    private void initFindViews(View view) {
        mViewLevelBar = view.findViewById(R.id.v_level);
        mViewLevelBarBg = view.findViewById(R.id.v_level_bg);

        mLlMainContentContainer = (LinearLayout) view.findViewById(R.id.ll_main_content_container);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mTvTopMsg = (TextView) view.findViewById(R.id.tv_top_msg);

        mLlExtraTvContainer = (LinearLayout) view.findViewById(R.id.ll_tv_extra_infos);
        mTvExtraInfo = (TextView) view.findViewById(R.id.tv_extra_info);
        mTvExtraSubInfo = (TextView) view.findViewById(R.id.tv_extra_sub_info);

        mRlPicoConnectBtn = (RelativeLayout) view.findViewById(R.id.rl_pico_connect_btn);
        mTvPicoConnectBtn = (TextView) view.findViewById(R.id.tv_pico_connect_btn);

        mViewBottom = view.findViewById(R.id.v_bottom);

        if(mType == MainActivity.PAGE_TYPE_OPEN_API) {
            mLlExtraTvContainer.setVisibility(View.VISIBLE);
        } else {
            mLlExtraTvContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Stores the address and immediately redraws the extra info line with the current time text.
     */
    public void setCurAddress(String curAddress) {
        mDetectedAddress = curAddress;
        changeExtraInfo();
    }

    /**
     * Korean locales get a 12-hour format with Korean hour and minute markers plus the
     * R.string.base text; other locales get "hh:mm aa", so 3:05 PM becomes "03:05 PM".
     */
    public void setDetectedTime(long date) {
        Date d = new Date(date);

        if(Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage())) {
            mDetectedTime = new SimpleDateFormat("aa hh시 mm분").format(d) + " " + getString(R.string.base);
        } else {
            mDetectedTime = new SimpleDateFormat("hh:mm aa").format(d);
        }
    }

    /**
     * Fills a missing address from Pref, using the Pico key or the open API key by page type, and
     * keeps it for later calls; with an address the text is "address ,time", without one only the
     * time.
     */
    public void changeExtraInfo() {
        try {
            if(mDetectedAddress == null) {
                if(mType != MainActivity.PAGE_TYPE_OPEN_API) {
                    mDetectedAddress = mPref.getValue("pref_pico_last_address", null);
                } else {
                    mDetectedAddress = mPref.getValue("pref_last_open_api_address", null);
                }
            }
            if(mDetectedAddress != null) {
                mTvExtraInfo.setText(mDetectedAddress + " ," + mDetectedTime);
            } else {
                mTvExtraInfo.setText(mDetectedTime);
            }
        } catch (Exception e) {}
    }

    /**
     * The click handler first requires MainActivity.getPermission to succeed. When connected with
     * a GATT object, the Pico page opens the real-time chart and the open API page disconnects.
     * Otherwise it asks to enable Bluetooth if the adapter is missing or off, or else shows the
     * connecting look and starts BleService.
     */
    private void initViewsState() {
        setViewsState(BaseApplication.bleConnectState);

        mRlPicoConnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                Activity activity = getActivity();
                if(((MainActivity)activity).getPermission(null)) {
                    if (BaseApplication.bleConnectState == BleConstants.BLE_CONNECTED_STATE && BaseApplication.bluetoothGatt != null) {

                        if (mType == MainActivity.PAGE_TYPE_PICO) {
                            Intent intent = new Intent(getActivity(), RealTimeChartActivity.class);
                            startActivity(intent);
                        } else {
                            try {
                                // The disconnect type is set before disconnect() so it is already
                                // in place when the disconnect is reported.
                                BaseApplication.disconnectType = BleConstants.DISCONNECT_TYPE_USER_INTENT;
                                BaseApplication.bluetoothGatt.disconnect();
                            } catch (Exception e) {


                            }
                        }
                    } else if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        PicoFragment.this.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    } else {
                        // The button shows the connecting look immediately, before BleService
                        // reports any state.
                        PicoFragment.this.setViewsState(BleConstants.BLE_CONNECTING_STATE);
                        Intent bleIntent = new Intent(getActivity(), BleService.class);
                        bleIntent.putExtra("start_in_main_activity_key", BleService.START_IN_MAIN_ACTIVITY_VALUE);
                        getActivity().startService(bleIntent);
                    }
                }
            }
        });
    }

    /**
     * Any exception while updating the button is swallowed.
     */
    private void setViewsState(final int connectState) {
        try {
            if(mType == MainActivity.PAGE_TYPE_OPEN_API) {
                // The open API page reacts per state. Connected hides the button. Connecting
                // disables clicks but leaves visibility unchanged. Disconnected and scan timeout
                // show the connect label, and scan timeout also offers the store dialog. Other
                // values change nothing.
                if(connectState == BleConstants.BLE_CONNECTED_STATE) {
                    mRlPicoConnectBtn.setClickable(true);
                    mRlPicoConnectBtn.setVisibility(View.GONE);
                } else if(connectState == BleConstants.BLE_DISCONNECT_STATE) {
                    mRlPicoConnectBtn.setVisibility(View.VISIBLE);
                    mRlPicoConnectBtn.setClickable(true);
                    mTvPicoConnectBtn.setText(getString(R.string.label_item_connect_pico));
                } else if (connectState == BleConstants.BLE_CONNECTING_STATE) {
                    mRlPicoConnectBtn.setClickable(false);
                    mTvPicoConnectBtn.setText(getString(R.string.connecting_pico));
                } else if (connectState == BleConstants.SCAN_TIMEOUT_MSG_FLAG) {
                    mRlPicoConnectBtn.setVisibility(View.VISIBLE);
                    mRlPicoConnectBtn.setClickable(true);
                    mTvPicoConnectBtn.setText(getString(R.string.label_item_connect_pico));
                    showPicoStoreDialog();
                }
            } else {
                // The Pico page always shows the real-time mode label, whatever the state.
                mRlPicoConnectBtn.setClickable(true);
                mTvPicoConnectBtn.setText(getString(R.string.label_item_real_time_mode));
            }
        } catch (Exception e ) {  }
    }

    /**
     * Only an OK press leads on, by requesting the store address with reqGetUrl.
     */
    private void showPicoStoreDialog() {
        // The global state is checked again so the dialog is not shown once the state has become
        // connected.
        if(BaseApplication.bleConnectState != BleConstants.BLE_CONNECTED_STATE) {
            BaseApplication.showDialog(mContext, null,
                    getString(R.string.popup_text_goto_pico_store),
                    getString(R.string.popup_button_ok), getString(R.string.popup_button_cancel),
                    new BaseApplication.DialogButtonClickListener() {
                        @Override
                        public void callback(DialogInterface dialogInterface, boolean isOK) {
                            if (isOK) {
                                reqGetUrl();
                            }
                        }
                    });
        }
    }

    /**
     * Sends the default locale's language code. The browser is opened only when "Msg" equals
     * "success" ignoring case; a missing key or failed request is silently ignored.
     */
    public void reqGetUrl() {
        try {
            JSONObject params = SendPostAsyncTask.createParams(mContext);
            params.put("lang", Locale.getDefault().getLanguage());

            MyLog.log(TAG, "reqGetStoreUrl params: " + params.toString());

            new SendPostAsyncTask(mContext, "GetStoreUrl", params, new CustomCallback() {
                @Override
                public void completionHandler(boolean isSuccess, JSONObject jsonObject) {
                    try {
                        if (isSuccess && jsonObject != null) {
                            if("success".equalsIgnoreCase(jsonObject.getString("Msg"))) {
                                JSONObject infoJsonObj = jsonObject.getJSONObject("Info");
                                String url = infoJsonObj.getString("Url");

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        }
                    } catch (Exception ignored) {}
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ignored) {}
    }

    /**
     * Chooses the order list and stored data by page type, rebuilds rows and top row, then
     * repositions the level bar after layout; guide messages are requested only when the top type
     * or level changed since the last call.
     */
    public void setMainData() {

        PicoDataInfo currentPicoData;

        if(mType == MainActivity.PAGE_TYPE_PICO) {

            picoDataOrderList = mPref.getIntegerArrayList("pref_pico_data_order_list", null);
            currentPicoData = mPref.getPicoData("pref_last_pico_data", null);
            setChangeValueViews(currentPicoData);
        } else {
            picoDataOrderList = mPref.getIntegerArrayList("pref_open_api_data_order_list", null);
            currentPicoData = mPref.getPicoData("pref_last_open_api_data", null);
            try {
                MyLog.log(TAG, "setChangeValueViews setMainData lastPicoDataInfo: " + currentPicoData.toString());
            } catch (Exception e) {
                MyLog.log(TAG, "setChangeValueViews setMainData lastPicoDataInfo: exception: " + e.toString());
            }
            setChangeValueViews(currentPicoData);
        }

        // The bar and content are placed only after the next layout pass, when view heights are
        // known; 370 is not read by setViewPosition.
        setViewPosition(mViewLevelBar, 370);
        if(mPreTopMainDataType!=mTopMainDataRowInfo.getDataType()) {
            MyLog.log(TAG, "mPreTopMainDataType!=mTopMainDataRowInfo.getDataType()");
            reqGetSimpleGuideMsg(currentPicoData);
            // The detailed guide message is requested only when this fragment's type matches
            // MainActivity's current page.
            if(mType==((MainActivity)getActivity()).getCurrentViewPage()) {
                ((MainActivity)getActivity()).reqGetDetailGuideMsg(mTopMainDataRowInfo.getDataType());
            }
        } else if(mPreLevel!=mTopMainDataRowInfo.getLevel()){
            MyLog.log(TAG, "mPreLevel!=mTopMainDataRowInfo.getLevel()");
            reqGetSimpleGuideMsg(currentPicoData);
            if(mType==((MainActivity)getActivity()).getCurrentViewPage()) {
                ((MainActivity)getActivity()).reqGetDetailGuideMsg(mTopMainDataRowInfo.getDataType());
            }
        }
        // Saved after the comparison so the next call compares against this call's result.
        mPreLevel = mTopMainDataRowInfo.getLevel();
        mPreTopMainDataType = mTopMainDataRowInfo.getDataType();
    }

    /**
     * With null data only a log line is written: setDetectedTime throws inside the try, so the
     * time and extra info keep their old text, and the top row gets its new type but keeps its old
     * value, level and color.
     */
    public void setChangeValueViews(PicoDataInfo lastPicoDataInfo) {

        mainDataRowInfoArrayList = new ArrayList<>();

        if(lastPicoDataInfo ==  null) {
            MyLog.log(TAG, "setChangeValueViews lastPicoDataInfo == null");
        }


        try {
            setDetectedTime(lastPicoDataInfo.getDate());
            changeExtraInfo();
        } catch (Exception e) { MyLog.log(TAG, "setChangeValueViews lastPicoDataInfo 487 err "  + e.toString()); }

        // Each row carries only its data type; the top row alone receives value and level here.
        for (int i = 0 ; i < picoDataOrderList.size(); i ++) {
            MainDataRowInfo mainDataRowInfo = new MainDataRowInfo();
            mainDataRowInfo.setDataType(picoDataOrderList.get(i).intValue());

            mainDataRowInfoArrayList.add(mainDataRowInfo);

            // The first type in the order list is the top item shown by the level bar and guide
            // message.
            if(i == 0) {
                mTopMainDataRowInfo.setDataType(picoDataOrderList.get(i).intValue());
                if(lastPicoDataInfo != null) {
                    int dataType = picoDataOrderList.get(i).intValue();
                    MyLog.log(TAG, "lastPicoDataInfo  "  + String.valueOf(picoDataOrderList.get(i)));
                    // 1: PM10, 2: PM2.5, 3: temperature, 4: humidity, 5: TVOC, 6: CO2, 7: UV, 8: O3
                    switch (dataType) {
                        case Constants.DATA_TYPE_HUMIDITY:
                            mTopMainDataRowInfo.setValue(lastPicoDataInfo.getHumidity());
                            mTopMainDataRowInfo.setLevel(lastPicoDataInfo.getHumLevel());
                            break;
                        case Constants.DATA_TYPE_TEMP:
                            mTopMainDataRowInfo.setValue(lastPicoDataInfo.getTemp());
                            mTopMainDataRowInfo.setLevel(lastPicoDataInfo.getTempLevel());
                            break;
                        case Constants.DATA_TYPE_PM10:
                            mTopMainDataRowInfo.setValue(lastPicoDataInfo.getPm10());
                            mTopMainDataRowInfo.setLevel(lastPicoDataInfo.getPm10Level());
                            break;
                        case Constants.DATA_TYPE_PM25:
                            mTopMainDataRowInfo.setValue(lastPicoDataInfo.getPm25());
                            mTopMainDataRowInfo.setLevel(lastPicoDataInfo.getPm25Level());
                            break;
                        case Constants.DATA_TYPE_CO2:
                            mTopMainDataRowInfo.setValue(lastPicoDataInfo.getCo2());
                            mTopMainDataRowInfo.setLevel(lastPicoDataInfo.getCo2Level());
                            break;
                        case Constants.DATA_TYPE_TVOC:
                            mTopMainDataRowInfo.setValue(lastPicoDataInfo.getTvoc());
                            mTopMainDataRowInfo.setLevel(lastPicoDataInfo.getTvocLevel());
                            break;
                        case Constants.DATA_TYPE_OZONE:
                            mTopMainDataRowInfo.setValue(lastPicoDataInfo.getOzone());
                            mTopMainDataRowInfo.setLevel(lastPicoDataInfo.getOzoneLevel());
                            break;
                        case Constants.DATA_TYPE_UV:
                            mTopMainDataRowInfo.setValue(lastPicoDataInfo.getUv());
                            mTopMainDataRowInfo.setLevel(lastPicoDataInfo.getUvLevel());
                            break;
                        // An unknown type leaves the top row's previous value and level.
                        default:
                            break;
                    }

                    // The color follows the top type and its level and is pushed to the bottom
                    // view, the message text and MainActivity's guide page background.
                    mainColor = LevelTable.getMainColor(getActivity(), picoDataOrderList.get(i), mTopMainDataRowInfo.getLevel());
                    mViewBottom.setBackgroundColor(mainColor);
                    mTvTopMsg.setTextColor(mainColor);
                    ((MainActivity)getActivity()).setGuidePageBgColor();
                }
            }

            // This runs once per row inside the loop; the redraw is skipped while a row is being
            // dragged so the grid is not rebuilt under the drag.
            try {
                if(!mAdapter.isItemMoving) {
                    MyLog.log(TAG, "setChangeValueViews mAdapter.isItemMoving == false");
                    mAdapter.notifyDataSetChanged();
                } else {
                    MyLog.log(TAG, "setChangeValueViews == mAdapter.isItemMoving == true");
                }
            } catch (Exception e) {
                MyLog.log(TAG, "setChangeValueViews mAdapter err: " + e.toString());
            }
        }
    }

    public int getMainColor(){
        return mainColor;
    }

    /**
     * The listener removes itself on its first call, so refreshViewPosition runs once after the
     * next layout pass; the height argument is not used.
     */
    public void setViewPosition(final View view, int height) {
        view.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        refreshViewPosition();
                    }
                });
    }

    /**
     * The bar height is the level's share of the background height less 2dp, and the container's
     * top margin is the rest. For a 400px range, level 3 and size 5: margin 400·0.4 = 160 and bar
     * 240. With a 300px container the margin is clamped to 100 so the container stays inside the
     * background; level 0 gives margin 400, clamped the same way.
     */
    public void refreshViewPosition() {
        int level = mTopMainDataRowInfo.getLevel();
        int size = LevelTable.getLevelSize(getActivity(), mTopMainDataRowInfo.getDataType());
        int maxBarPixel = mViewLevelBarBg.getHeight() - BaseApplication.getPxFromDp(getActivity(), 2);
        int topMarginPixel = (int)(maxBarPixel * (1 - ((float)level / (float)size)));
        int barRatio = (int)(maxBarPixel * ((float)level / (float)size));

        // Keep the content container inside the level bar background.
        if(topMarginPixel > maxBarPixel - mLlMainContentContainer.getHeight()) {
            topMarginPixel = maxBarPixel - mLlMainContentContainer.getHeight();
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLlMainContentContainer.getLayoutParams();
        lp.topMargin = topMarginPixel;
        mLlMainContentContainer.setLayoutParams(lp);

        RelativeLayout.LayoutParams barLp = (RelativeLayout.LayoutParams) mViewLevelBar.getLayoutParams();
        barLp.height = barRatio;
        mViewLevelBar.setLayoutParams(barLp);
        mViewLevelBar.setBackgroundColor(mainColor);
    }

    /**
     * Called through OnStartDragListener when a row should start dragging; ItemTouchHelper then
     * moves it.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mTouchHelper.startDrag(viewHolder);
    }
}
