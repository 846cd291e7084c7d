/*
 * Hosts a two-page chart pager whose first page shows six charts and whose second shows one
 * comfort-zone chart, with two indicator dots that track the selected page. While the activity is
 * resumed, a BLE data listener reads the latest stored sample from preferences and pushes it into
 * both fragments. Guest mode exists only to decide whether destroying the screen also drops the
 * shared GATT connection, after marking that disconnect as user-initiated.
 */
package com.gartarel.bandi.pico.realtime;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartarel.bandi.pico.BaseApplication;
import com.gartarel.bandi.pico.BaseLocationActivity;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.ble.BleBroadcastReceiver;
import com.gartarel.bandi.pico.ble.BleConstants;
import com.gartarel.bandi.pico.ble.BleDataListener;
import com.gartarel.bandi.pico.model.PicoDataInfo;
import com.gartarel.bandi.pico.main.adapter.MyPagerAdapter;
import com.gartarel.bandi.pico.realtime.fragment.OneChartFragment;
import com.gartarel.bandi.pico.realtime.fragment.SixChartFragment;
import com.gartarel.bandi.pico.utils.MyLog;

public class RealTimeChartActivity extends BaseLocationActivity {
    private static final String TAG = RealTimeChartActivity.class.getSimpleName();

    ViewPager vp_main;

    private SparseArray<Fragment> mFragments;
    MyPagerAdapter chartPagerAdapter;

    OneChartFragment oneChartFragment;
    SixChartFragment sixChartFragment;

    PicoDataInfo lastPicoDataInfo;

    ImageView iv_back_btn;
    TextView tv_title;

    ImageView iv_indicator1, iv_indicator2;

    Context context;

    boolean isGuestMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_time);
        context = this;

        // Defaults to false when the intent lacks the extra; the flag is read again only in
        // onDestroy.
        isGuestMode = getIntent().getBooleanExtra("is_guest_mode", false);

        iv_indicator1 = (ImageView) findViewById(R.id.iv_indicator1);
        iv_indicator2 = (ImageView) findViewById(R.id.iv_indicator2);

        iv_back_btn = (ImageView) findViewById(R.id.iv_back_btn);
        // The back arrow and the title both just finish the activity, so either one returns to the
        // previous screen.
        iv_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        vp_main = (ViewPager) findViewById(R.id.vp_main);

        mFragments = new SparseArray<>();
        sixChartFragment = new SixChartFragment();
        oneChartFragment = new OneChartFragment();

        // The SparseArray keys are the page positions, so key 0 (six charts) must stay aligned
        // with setCurrentItem(0) and with case 0 of the indicator switch below.
        mFragments.put(0, sixChartFragment);
        mFragments.put(1, oneChartFragment);
        chartPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), mFragments);
        vp_main.setAdapter(chartPagerAdapter);
        // The page-change listener is added after this call, so this initial selection is not
        // handled there and the first indicator state comes from the layout.
        vp_main.setCurrentItem(0);
        vp_main.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.e("Indicator", "position " + position);
                // reset iv_indicator
                iv_indicator1.setImageResource(R.drawable.non_selected_indicator);
                iv_indicator2.setImageResource(R.drawable.non_selected_indicator);

                // init params to init size of iv_indicator to origin size --> if don't do this, size of iv_indicator will become bigger every time when we selected
                // init origin param
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_indicator1.getLayoutParams();
                // Normal dots are 20dp and the selected dot is 24dp; at a density of 2.0 these
                // become 40px and 48px.
                params.width = convertDpToPixels(20, context);
                params.height = convertDpToPixels(20, context);
                iv_indicator1.setLayoutParams(params);

                params = (LinearLayout.LayoutParams) iv_indicator2.getLayoutParams();
                params.width = convertDpToPixels(20, context);
                params.height = convertDpToPixels(20, context);
                iv_indicator2.setLayoutParams(params);

                // Only positions 0 and 1 exist in the adapter, so any other value would leave both
                // dots unselected.
                switch (position) {
                    case 0:
                        // The selected dot's params are replaced with a fresh 24dp × 24dp
                        // LinearLayout.LayoutParams, not resized in place like the reset above.
                        iv_indicator1.setLayoutParams(new LinearLayout.LayoutParams(convertDpToPixels(24, context), convertDpToPixels(24, context)));
                        iv_indicator1.setImageResource(R.drawable.selected_indicator);
                        break;
                    case 1:
                        iv_indicator2.setLayoutParams(new LinearLayout.LayoutParams(convertDpToPixels(24, context), convertDpToPixels(24, context)));
                        iv_indicator2.setImageResource(R.drawable.selected_indicator);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);

        mPref.getValue("pref_pico_last_address", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyLog.log(TAG, "onDestroy");

        try{
            // Outside guest mode the connection is left open when this screen closes.
            if(isGuestMode){
                // disconnectType is assigned before disconnect() is called, so it already holds
                // DISCONNECT_TYPE_USER_INTENT while the disconnect runs.
                BaseApplication.disconnectType = BleConstants.DISCONNECT_TYPE_USER_INTENT;

                // Any exception here, such as a missing GATT object, is caught and ignored so
                // activity teardown still completes.
                BaseApplication.bluetoothGatt.disconnect();
            }
        }catch (Exception ex){}
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on every resume so the callback always refers to this activity's fragment
        // instances.
        BleBroadcastReceiver.setGetDataListener(new BleDataListener() {
            @Override
            public void onConnectListener(int what) {

            }

            @Override
            public void onDataReceiveListener() {

                // The callback carries no payload, so the sample is read back from preferences
                // under the last-data key.
                lastPicoDataInfo = mPref.getPicoData("pref_last_pico_data", null);
                // A null sample makes toString throw, and a fragment that is not yet laid out can
                // throw as well; either way the error is logged and this sample is skipped.
                try {

                    MyLog.log(TAG, "lastPicoDataInfo: " + lastPicoDataInfo.toString());
                    sixChartFragment.setFillDataInGraph(lastPicoDataInfo);

                    // Temperature is passed as the x value and humidity as the y value of the
                    // comfort chart.
                    oneChartFragment.addEntry(lastPicoDataInfo.getTemp(), lastPicoDataInfo.getHumidity());
                }  catch (Exception e) {
                    MyLog.log(TAG, "zone onDataReceiveListener Exception: " + e.toString());
                }
            }
        });
    }

    /**
     * With COMPLEX_UNIT_DIP the result is dp × density, truncated by the cast; for example, 24dp
     * at density 2.625 gives 63.0, which becomes 63.
     */
    public static int convertDpToPixels(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
