/*
 * Plots the latest temperature/humidity reading as a single point on a fixed 15–30 °C by 0–100 %
 * chart. It overlays a comfort-zone view on the chart's content area and shows both a value label
 * at the point and a guide message chosen by the reading's zone. onCreateView first picks a
 * seasonal center point and configures the chart, then waits for the first layout pass to build
 * the overlay, because the content bounds are only known after layout. addEntry is called once per
 * sample; it replaces the chart data, moves the label and picks the message. It relies on
 * comfortZoneView and the overlay container, so it can only succeed once that first layout has
 * run.
 */
package com.gartarel.bandi.pico.realtime.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartarel.bandi.pico.BaseApplication;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.realtime.views.ComfortZoneView;
import com.gartarel.bandi.pico.utils.CustomTextView;
import com.gartarel.bandi.pico.utils.MyLog;
import com.gartarel.bandi.pico.utils.Pref;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Calendar;

public class OneChartFragment extends Fragment {
    private static final String TAG = OneChartFragment.class.getSimpleName();
    /**
     * These axis bounds also drive the linear pixel mapping in setValueLabelTV, so they must
     * change together with it.
     */
    private static final float MIN_TEMP = 15;
    private static final float MAX_TEMP = 30;
    private static final float MIN_HUMID = 0;
    private static final float MAX_HUMID = 100;

    /**
     * The summer center point applies from May 16 00:00 up to, but not including, Nov 16 of the
     * current year; all other dates use the winter pair.
     */
    public static final float CENTER_POINT_S_X = 24.7f; //May 16-Nov 16
    public static final float CENTER_POINT_S_Y = 40.8f;
    public static final float CENTER_POINT_W_X = 22f; //Nov 16-May 16
    public static final float CENTER_POINT_W_Y = 43.8f;
    /**
     * Set by setCenterPoint and used by getCurZonePosition as the corner that splits readings
     * outside the comfort zone into four quadrants.
     */
    public float mCenterPointX;
    public float mCenterPointY;

    private CustomTextView mTvHumidLabel;
    private TextView mTvTempLabel;
    private TextView mTvGuideMsg;
    private TextView mTVValueLabel;

    private RelativeLayout mRlContainer;

    /**
     * Created in drawComfortZone and null until the chart's first layout has run.
     */
    RelativeLayout mRlComfortZoneContainer;

    // Chart
    private LineChart mChart;
    ComfortZoneView comfortZoneView;

    private Context mContext;
    private Pref mPref;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onechart, container, false);
        mContext = getActivity();
        mPref = new Pref(mContext);
        mChart = (LineChart) view.findViewById(R.id.chart_bg);
        mRlContainer = (RelativeLayout) view.findViewById(R.id.rl_container);
        setCenterPoint();
        setChart();

        // Before layout the chart's content bounds are zero, so the overlay is built here, and the
        // listener removes itself so the overlay is added only once.
        mChart.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mChart.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                MyLog.log(TAG, "mChart height: " + mChart.getHeight());
                MyLog.log(TAG, "mChart getChartHeight: " + mChart.getViewPortHandler().getChartHeight());
                MyLog.log(TAG, "mChart getChartWidth: " + mChart.getViewPortHandler().getChartWidth());
                MyLog.log(TAG, "mChart getScaleX: " + mChart.getViewPortHandler().getScaleX());
                MyLog.log(TAG, "mChart get contentWidth(): " + mChart.getViewPortHandler().contentWidth());
                MyLog.log(TAG, "mChart get contentHeight(): " + mChart.getViewPortHandler().contentHeight());

                MyLog.log(TAG, "mChart contentLeft: " + mChart.getViewPortHandler().contentLeft());
                MyLog.log(TAG, "mChart contentRight: " + mChart.getViewPortHandler().contentRight());
                MyLog.log(TAG, "mChart contenteTop:" + mChart.getViewPortHandler().contentTop());
                MyLog.log(TAG, "mChart top: " + mChart.getTop());

                MyLog.log(TAG, "mChart.getXAxis().getTextSize() : " + mChart.getXAxis().getTextSize());

                drawComfortZone();
            }
        });

        // A single label instance is created here and moved on every update rather than recreated.
        mTVValueLabel = new TextView(getActivity());

        mTvHumidLabel = (CustomTextView) view.findViewById(R.id.tv_humid_label);
        mTvTempLabel = (TextView) view.findViewById(R.id.tv_temp_label);
        mTvGuideMsg = (TextView) view.findViewById(R.id.tv_guide_msg);
        mTvHumidLabel.setText(getString(R.string.label_humid) + "(" + getString(R.string.label_unit_percentage) + ")");
        mTvTempLabel.setText(getString(R.string.label_temp) + "(" + getString(R.string.label_unit_temp_celsius) + ")");

        return view;
    }

    /**
     * The container matches the chart content size and is offset from contentLeft/contentTop by an
     * extra 40dp and 25dp; the comfort view fills it.
     */
    private void drawComfortZone() {
        mRlComfortZoneContainer = new RelativeLayout(getActivity());

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) mChart.getViewPortHandler().contentWidth(), (int) mChart.getViewPortHandler().contentHeight());
        int leftMargin = (int) mChart.getViewPortHandler().contentLeft() + BaseApplication.getPxFromDp(getActivity(), 40);
        int topMargin = (int) mChart.getViewPortHandler().contentTop() + BaseApplication.getPxFromDp(getActivity(), 25);
        lp.leftMargin = leftMargin;
        lp.topMargin = topMargin;
        mRlComfortZoneContainer.setLayoutParams(lp);
        mRlContainer.addView(mRlComfortZoneContainer);

        comfortZoneView = new ComfortZoneView(getActivity());
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        comfortZoneView.setLayoutParams(lp2);
        mRlComfortZoneContainer.addView(comfortZoneView);

        // Turning off clipping lets the value label, which can get negative margins near the
        // edges, draw outside the container.
        mRlComfortZoneContainer.setClipChildren(false);
        mRlComfortZoneContainer.setClipToPadding(false);
    }

    /**
     * Both bounds take today's year from getInstance, so the check compares only within the
     * current year; for example, Dec 1 falls back to winter values and May 16 00:00 selects
     * summer.
     */
    public void setCenterPoint() {
        Calendar current = Calendar.getInstance();

        // May 16 - Nov 16
        Calendar sCal = Calendar.getInstance();
        sCal.set(Calendar.MONTH, Calendar.MAY);
        sCal.set(Calendar.DAY_OF_MONTH, 16);
        sCal.set(Calendar.HOUR_OF_DAY, 0);
        sCal.set(Calendar.MINUTE, 0);
        sCal.set(Calendar.MILLISECOND, 0);

        Calendar eCal = Calendar.getInstance();
        eCal.set(Calendar.MONTH, Calendar.NOVEMBER);
        eCal.set(Calendar.DAY_OF_MONTH, 16);
        eCal.set(Calendar.HOUR_OF_DAY, 0);
        eCal.set(Calendar.MINUTE, 0);
        eCal.set(Calendar.MILLISECOND, 0);

        if (current.getTimeInMillis() < eCal.getTimeInMillis() && current.getTimeInMillis() >= sCal.getTimeInMillis()) {
            mCenterPointX = CENTER_POINT_S_X;
            mCenterPointY = CENTER_POINT_S_Y;
        } else {
            mCenterPointX = CENTER_POINT_W_X;
            mCenterPointY = CENTER_POINT_W_Y;
        }
    }

    /**
     * Returns 0 inside the comfort zone. Otherwise it returns 1 for cooler and more humid, 2 for
     * warmer and more humid, 3 for cooler and drier, and 4 for warmer and drier than the center.
     * For example, with the summer center (24.7, 40.8), 22 °C at 50 % outside the zone gives 1.
     */
    private int getCurZonePosition(float temp, float humid) {
        MyLog.log(TAG, "temp: " + temp + " humid: " + humid);
        if (comfortZoneView.containComfortZone(temp, humid)) return 0;
        else if ((temp < mCenterPointX) && (humid > mCenterPointY))
            return 1;
        else if ((temp >= mCenterPointX) && (humid > mCenterPointY))
            return 2;
        else if ((temp >= mCenterPointX) && (humid <= mCenterPointY))
            return 4;
        else if ((temp < mCenterPointX) && (humid <= mCenterPointY))
            return 3;
        else
            return 0;
    }

    private void setGuideMsg(int zone) {
        // The array index equals the zone from getCurZonePosition, so it must hold five entries in
        // zone order 0–4.
        int[] msgArr = new int[]{R.string.realtime_comportzone_guide_safe, R.string.realtime_comportzone_guide_1, R.string.realtime_comportzone_guide_2,
                R.string.realtime_comportzone_guide_3, R.string.realtime_comportzone_guide_4};
        mTvGuideMsg.setText(mContext.getString(msgArr[zone]));
    }

    //=========Chart
    public void setChart() {

        // no description text
        mChart.getDescription().setEnabled(false);

        // disable touch gestures
        mChart.setTouchEnabled(false);

        // disable scaling and dragging
        mChart.setDragEnabled(false);
        // The chart is display-only: touch, drag and scaling are all off, so the fixed axes always
        // match the overlay geometry.
        mChart.setScaleEnabled(false);

        mChart.setDrawGridBackground(false);
        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(true);

        // set an alternative background color
        mChart.setBackgroundColor(Color.rgb(0, 0, 0));

        // add an empty data object
        LineData data = new LineData();
        // An empty data object is set so the chart has data before the first sample arrives.
        mChart.setData(data);

        // hide the legend
        Legend l = mChart.getLegend();
        l.setEnabled(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setGridColor(Color.rgb(125, 125, 125));

        // The x range is fixed to 15–30 °C rather than auto-scaled, so point positions match the
        // pixel math in setValueLabelTV.
        xAxis.setAxisMinimum(MIN_TEMP);
        xAxis.setAxisMaximum(MAX_TEMP);

        xAxis.setGranularity(1f);
        xAxis.setDrawLabels(true);
        xAxis.setGranularityEnabled(true);
        xAxis.setEnabled(true);
        // With granularity 1 over 15–30, sixteen labels gives one label per degree.
        xAxis.setLabelCount(16);
        xAxis.setTextColor(Color.rgb(125, 125, 125));

        YAxis leftAxis = mChart.getAxisLeft();
        // The humidity axis is fixed at 0–100 for the same reason as the x axis, because the
        // label's top margin assumes this range.
        leftAxis.setAxisMaximum(MAX_HUMID);
        leftAxis.setAxisMinimum(MIN_HUMID);
        leftAxis.setGranularity(10f);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setDrawLabels(true);
        leftAxis.setLabelCount(10);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(Color.rgb(125, 125, 125));
        leftAxis.setTextColor(Color.rgb(125, 125, 125));
        leftAxis.setEnabled(true);

        YAxis rightAxis = mChart.getAxisRight();
        // Only the left axis is used, and createSet ties the data to it.
        rightAxis.setEnabled(false);


        Log.e("setChartCheck", "success");
    }

    /**
     * Each call replaces the whole chart data with a one-point set, so only the latest reading is
     * shown and no history is kept.
     */
    public void addEntry(float temp, float humid) {
        MyLog.log(TAG, "addEntry temp: " + temp + " humid: " + humid);
        ArrayList<Entry> entries = new ArrayList<>();
        entries.add(new Entry(temp, humid));

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(createSet(new LineDataSet(entries, ""), temp, humid));
        LineData data = new LineData(dataSets);
        mChart.setData(data);

        MyLog.log(TAG, "data size: " + data.getDataSetCount());
        MyLog.log(TAG, "data x: " + data.getDataSetByIndex(0).getEntryForIndex(0).getX() + " data y: " + data.getDataSetByIndex(0).getEntryForIndex(0).getY());
        mChart.notifyDataSetChanged();
        mChart.invalidate();

        // The label is moved first, then the guide message is chosen from the same reading.
        setValueLabelTV(temp, humid);

        MyLog.log(TAG, "center x: " + mCenterPointX + " center y: " + mCenterPointY + " temp: " + temp + " humid:" + humid + " zone: " + getCurZonePosition(temp, humid));
        setGuideMsg(getCurZonePosition(temp, humid));
        MyLog.log(TAG, "temp: " + temp + " humid: " + humid + " zone:" + getCurZonePosition(temp, humid));
    }

    /**
     * The single label must be detached before it is re-added, since an Android view can have only
     * one parent; if removal fails, for example because the container is still null, the failure
     * is ignored.
     */
    private void setValueLabelTV(float temp, float humid) {
        try {
            mRlComfortZoneContainer.removeView(mTVValueLabel);
        } catch (Exception e) {

        }
        // when temp <= MAX_TEMP
        if (temp <= MAX_TEMP) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // leftMargin = contentWidth × (temp − 15) / 15 − 5dp; for example, a 900px width at 24
            // °C gives 540px, minus 15px at density 3, which is 525px within the offset container.
            int leftMargin = (int) ((mChart.getViewPortHandler().contentWidth() * (temp - MIN_TEMP)) / (MAX_TEMP - MIN_TEMP) - BaseApplication.getPxFromDp(getActivity(), 5));
            // topMargin = contentHeight × (100 − humid) / 100 − 35dp, which places the label above
            // the point; for example, a 600px height at 40 % gives 360px, minus 105px at density
            // 3, which is 255px.
            int topMargin = (int) ((mChart.getViewPortHandler().contentHeight() * (MAX_HUMID - humid)) / (MAX_HUMID - MIN_HUMID) - BaseApplication.getPxFromDp(getActivity(), 35));
            lp.leftMargin = leftMargin;
            lp.topMargin = topMargin;
            mTVValueLabel.setLayoutParams(lp);
            mTVValueLabel.setTextColor(Color.argb(255, 255, 255, 255));
            mTVValueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseApplication.getPxFromDp(getActivity(), 14));
            // The int casts truncate, so 24.9 °C is shown as 24.
            mTVValueLabel.setText((int) temp + getString(R.string.label_unit_temp_celsius) + "," + (int) humid + getString(R.string.label_unit_percentage));
            mRlComfortZoneContainer.addView(mTVValueLabel);
        }
    }

    /**
     * Styles the given set in place, coloring its circle orange when the reading is outside the
     * comfort zone and cyan when inside.
     */
    public LineDataSet createSet(LineDataSet set, float temp, float humid) {
        set.setAxisDependency(YAxis.AxisDependency.LEFT);

        set.setDrawCircles(true);
        set.setDrawCircleHole(false);

        // addEntry supplies a single entry, so there is no segment for the curve and only the
        // circle is drawn.
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setLineWidth(2f);

        set.setFillAlpha(65);
        set.setCircleRadius(BaseApplication.getPxFromDp(getActivity(), 2));

        if (!comfortZoneView.containComfortZone(temp, humid)) {
            set.setCircleColor(Color.argb(230, 255, 136, 0));
        } else {
            set.setCircleColor(Color.argb(230, 0, 252, 255));
        }

        set.setDrawValues(true);
        Log.e("createrSet()Check", "success");
        return set;
    }
}
