/*
 * Drives a drag-only line chart of one pollutant forecast and an overlay strip of day and sun
 * markers that is kept aligned with it. The constructor finds the views and derives the y range
 * from both pm10 and pm25. It then configures the chart and plots the selected pollutant, with x
 * measured in hours since the first sample. After the first layout, the overlay container is sized
 * to the zoomed chart width, and markers are placed at (x + 3) / 77 of that width, which matches
 * the chart's axis. Each chart drag reports the visible position to the listener and scrolls the
 * overlay to match.
 */
package com.gartarel.bandi.pico.main.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartarel.bandi.pico.BaseApplication;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.model.WeatherForecast;
import com.gartarel.bandi.pico.utils.CustomHorizontalScrollView;
import com.gartarel.bandi.pico.utils.MyLog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WeatherForecastGraphViewController {

    private static final String TAG = "WeatherForecastGraphViewController";
    Context mContext;

    TextView mTvPointVal;
    TextView mTvPointUnit;
    TextView mTvCurPointDate;
    ImageView mIvCurPoint;
    LinearLayout mLlPointValContainer;
    LinearLayout mLlPointTextContainer;
    RelativeLayout mParentView;
    private LineChart mChart;

    private OnGraphMoveListener mOnGraphMoveListener;

    /**
     * Selects the plotted pollutant: PM10 plots pm10 and PM25 plots pm25. The other pollutant goes
     * into lineValuesExtra, which only sizes the overlay markers.
     */
    int mDataType;

    public static final int GRAPH_TYPE_WEATHER_FORECAST_PM25 = 2;
    public static final int GRAPH_TYPE_WEATHER_FORECAST_PM10 = 1;

    /**
     * Epoch milliseconds of the first forecast sample. Every x in the chart and the overlay is
     * counted in hours after it, so setLineValues must run before any marker is placed.
     */
    private long mSDate;

    /**
     * x of the first and the latest successfully parsed samples, both set by setLineValues.
     */
    private float mFirstXValue;
    private float mLastXValue;

    /**
     * The data axis spans hours 0 to 71, and addSunInfoViews draws only markers strictly inside
     * that range.
     */
    private float TIME_START_VALUE = 0;
    private float TIME_END_VALUE = 71;
    /**
     * Six x units stay in view. With 3-unit margins on both ends, the axis covers 71 + 6 = 77
     * units, so a fixed zoom of 77 / 6 ≈ 12.83 leaves exactly six of them visible.
     */
    private float visibleXCount=6;
    private float scaleXValue = (TIME_END_VALUE + visibleXCount) / visibleXCount;
    /**
     * Half the visible window, padded onto both ends of the axis so the first and last hours can
     * sit at the centre of the window.
     */
    private float marginScaleX = visibleXCount / 2f;

    /**
     * Top of the y axis. It is also the denominator when marker heights are scaled to the overlay
     * height.
     */
    private float graphMaximum=0f;
    private float graphMiniMum=0f;


    /**
     * Receives the highest visible x and the plotted value interpolated at the window centre,
     * which lies three units to the left of that x.
     */
    public interface OnGraphMoveListener {
        void onGraphMove(float xPos, float yPos);
    }

    public long getSDate() {
        return mSDate;
    }

    public LineChart getChart() {
        return mChart;
    }

    public int getDataType() {
        return mDataType;
    }

    public void setGraphMoveListener(OnGraphMoveListener listener) {
        mOnGraphMoveListener = listener;
    }

    WeatherForecast mWeatherForecast;

    /**
     * Order matters here. mDataType is set before initChartData, which reads values through it.
     * setData runs last and fills lineValues and mSDate, which the layout callback registered in
     * initChartSetting later uses to place markers.
     */
    public WeatherForecastGraphViewController(RelativeLayout parentView, int dataType, WeatherForecast weatherForecast) {
        mContext = parentView.getContext();
        this.mParentView = parentView;
        this.mWeatherForecast = weatherForecast;
        initFindViews();

        this.mDataType = dataType;
        initChartData();
        initChartSetting();
        setData();

    }

    /**
     * Every view is looked up under mParentView, so its layout must contain each of these ids. A
     * missing id leaves that field null.
     */
    private void initFindViews() {
        mChart = (LineChart) mParentView.findViewById(R.id.chart);
        mIvCurPoint = (ImageView) mParentView.findViewById(R.id.iv_cur_point);
        mLlPointTextContainer = (LinearLayout) mParentView.findViewById(R.id.ll_point_text_container);
        mTvCurPointDate = (TextView) mParentView.findViewById(R.id.tv_cur_point_date);
        mLlPointValContainer = (LinearLayout) mParentView.findViewById(R.id.ll_point_val_container);
        mTvPointVal = (TextView) mParentView.findViewById(R.id.tv_point_val);
        mTvPointUnit = (TextView) mParentView.findViewById(R.id.tv_point_unit);
        mHsv = (CustomHorizontalScrollView) mParentView.findViewById(R.id.hsv);
        mRlHsvContainer = (RelativeLayout) mParentView.findViewById(R.id.rl_hsv_container);

    }

    /**
     * Leaves headroom above the highest value: a peak of 100 gives a maximum of 120. With no
     * samples, the maximum stays 0.
     */
    private void initChartData() {
        graphMaximum = getMaxYValue();
        graphMiniMum = 0f;

//        top_gap : (max-min)/5
        graphMaximum += ((graphMaximum - graphMiniMum) / 5f);
    }

    /**
     * Takes the maximum over both pollutants, not just the plotted one, so both curves share one
     * vertical scale.
     */
    private float getMaxYValue() {
        float maximum=0f;
        for (int i = 0; i < mWeatherForecast.getInfo().airInfos.size(); i++) {
            // getValue and getValueExtra read pm10 and pm25 between them, a missing or unparsable
            // value as 0.
            float value = getValue(mWeatherForecast.getInfo().airInfos, i);
            float valueExtra = getValueExtra(mWeatherForecast.getInfo().airInfos, i);
            if (maximum < value) {
                maximum = value;
            }
            if (maximum < valueExtra) {
                maximum = valueExtra;
            }
        }
        return maximum;
    }


    public float getYMax() {
        return graphMaximum;
    }

    public float getYMin() {
        return graphMiniMum;
    }


    /**
     * All scaling gestures are disabled, yet setScaleMinima still applies the fixed 12.83 zoom. As
     * a result, the user can only drag through the six-hour window.
     */
    private void initChartSetting() {
        //Scale
        mChart.setDrawGridBackground(false);
        mChart.setDescription(null);
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(false);
        mChart.setScaleXEnabled(false);
        mChart.setScaleYEnabled(false);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setPinchZoom(false);
        mChart.setScaleMinima(scaleXValue, 1f);

        // Only translation is handled, and each drag step updates the listener and the overlay
        // scroll.
        mChart.setOnChartGestureListener(new OnChartGestureListener() {

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {

                changePointPosition();

            }

            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {


            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            }

            @Override
            public void onChartLongPressed(MotionEvent me) {

            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {

            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {

            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

            }

        });

        MyLog.log(TAG, "graphMaximum: " + graphMaximum + " , graphMiniMum:" + graphMiniMum);

        //XAxis
        XAxis xAxis = mChart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(false);

        // The axis runs from -3 to 74, the same 77 units that the overlay mapping divides by.
        xAxis.setAxisMinimum(TIME_START_VALUE - marginScaleX);
        xAxis.setAxisMaximum(TIME_END_VALUE + marginScaleX);

        xAxis.setGranularity(1f);


        mChart.getXAxis().setDrawGridLines(false);
        // Data sets bind to the right axis (see addLineDataOptions), so that axis stays enabled
        // but unlabelled. Its fixed minimum and maximum set the vertical scale that marker heights
        // rely on.
        mChart.getAxisLeft().setEnabled(false);
        mChart.getAxisRight().setEnabled(true);
        mChart.getAxisRight().setDrawGridLines(false);
        mChart.getAxisLeft().setDrawGridLines(false);
        //YAxis
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);

        rightAxis.removeAllLimitLines();

        rightAxis.setAxisMaximum(graphMaximum);
        rightAxis.setAxisMinimum(graphMiniMum);

        rightAxis.setDrawTopYLabelEntry(true);

        rightAxis.setGranularity(1f);
        rightAxis.setGranularityEnabled(true);

        rightAxis.setDrawLimitLinesBehindData(true);

        mChart.getLegend().setEnabled(false);


        // Zero offsets make the plotted content fill the whole view, so overlay pixel positions
        // can be computed from contentWidth alone.
        mChart.setViewPortOffsets(0f, 0f, 0f, 0f);
        moveScrollLastDataPosition();


        // View sizes are known only after layout, so the overlay is built at that point. The
        // listener removes itself so markers are added just once.
        mChart.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mChart.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        setInitHsv();
                    }
                });
    }


    CustomHorizontalScrollView mHsv;
    RelativeLayout mRlHsvContainer;

    /**
     * The left edge of the window in axis units is highestVisibleX - 6, which lies highestVisibleX
     * - 3 units past the axis minimum of -3. Dividing by 77 gives the fraction of the overlay
     * width to scroll to: highestVisibleX 16 on a 7700 px overlay scrolls to 13 / 77 * 7700 = 1300
     * px. Without a listener, nothing happens, including the scroll.
     */
    public void changePointPosition() {
        if (mOnGraphMoveListener != null) {
            mOnGraphMoveListener.onGraphMove(mChart.getHighestVisibleX(),
                    getYValue(mChart.getHighestVisibleX() - (visibleXCount / 2f)));
            // keep the overlay scroll view in sync with the chart position
            mHsv.scrollTo((int) ((mChart.getHighestVisibleX() - (visibleXCount / 2f)) / (TIME_END_VALUE + visibleXCount) * mRlHsvContainer.getWidth()), 0);
        }
    }


    /**
     * The container's layout params are cast to FrameLayout.LayoutParams, so its parent must
     * supply that type. The container width becomes the full zoomed content width, for example 600
     * px * 12.83 ≈ 7700 px, and markers are then placed against that width.
     */
    private void setInitHsv() {

        MyLog.log(TAG, "mChart height: " + mChart.getHeight());
        MyLog.log(TAG, "mChart getChartHeight: " + mChart.getViewPortHandler().getChartHeight());
        MyLog.log(TAG, "mChart getChartWidth: " + mChart.getViewPortHandler().getChartWidth());
        MyLog.log(TAG, "mChart getScaleX: " + mChart.getViewPortHandler().getScaleX());
        MyLog.log(TAG, "mChart get contentWidth(): " + mChart.getViewPortHandler().contentWidth());
        MyLog.log(TAG, "mChart get contentHeight(): " + mChart.getViewPortHandler().contentHeight());
        MyLog.log(TAG, "mChart contentLeft: " + mChart.getViewPortHandler().contentLeft());
        MyLog.log(TAG, "mChart contentRight: " + mChart.getViewPortHandler().contentRight());
        MyLog.log(TAG, "mChart top: " + mChart.getTop());
        MyLog.log(TAG, "mChart.getXAxis().getTextSize() : " + mChart.getXAxis().getTextSize());

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRlHsvContainer.getLayoutParams();
        // The chart answers getScaleX with its viewport zoom, so this is the full zoomed width.
        int width = (int) (mChart.getViewPortHandler().contentWidth() * mChart.getScaleX());
        int height = mChart.getHeight();
        params.width = width;
        params.height = height;
        mRlHsvContainer.setLayoutParams(params);

        setVerticalLines();
    }

    ArrayList<RelativeLayout> verticalLines;

    /**
     * Only the first three days are used: day-boundary lines for indices 1 and 2, and sunrise and
     * sunset markers for indices 0 to 2. Each call starts a fresh verticalLines list.
     */
    public void setVerticalLines() {
        verticalLines = new ArrayList<RelativeLayout>();
        ArrayList<WeatherForecast.Info.DayInfo> dayInfos = mWeatherForecast.getInfo().dayInfos;
        for (int i = 0; i < dayInfos.size(); i++) {
            if (i != 0 && i < 3) { //day boundary line
                addDayLine(dayInfos.get(i).day);
            }
            if (i < 3) {
                addSunInfoViews(true, dayInfos.get(i).sunrise);
                addSunInfoViews(false, dayInfos.get(i).sunset);
            }

        }

    }

    /**
     * Must run after setVerticalLines has built the list in the first layout callback, because
     * verticalLines is null until then. INVISIBLE keeps each marker's space in the layout.
     */
    public void setVisibleVerticalLines(boolean visibleFlag) {
        for (int i = 0; i < verticalLines.size(); i++) {
            if (visibleFlag) {
                verticalLines.get(i).setVisibility(View.VISIBLE);
            } else {
                verticalLines.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * The timestamp carries a zone ('z'), and x is the number of hours after mSDate. Any parse or
     * layout failure is logged, and the marker is skipped.
     */
    public void addSunInfoViews(boolean isSunrise, String sdate) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
        try {
            Date date = timeFormat.parse(sdate);
            MyLog.log(TAG, "addSunInfoViews String date: " + sdate);
            MyLog.log(TAG, "addSunInfoViews ori date: " + date.toString());
            MyLog.log(TAG, "addSunInfoViews mSDate:" + new Date(mSDate).toString());


            // For example, a sunrise 7.5 hours after the first sample gives x = 7.5.
            float x = ((float) (date.getTime() - mSDate)) / (1000f * 60f * 60f);      //ms -> hours
            MyLog.log(TAG, "addSunInfoViews  x :" + x);
            if(x>0 && x<TIME_END_VALUE) {
                LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                RelativeLayout sunView = (RelativeLayout) layoutInflater.inflate(R.layout.layout_sun_dott, null);
                mRlHsvContainer.addView(sunView);
                RelativeLayout rlDottedLine = (RelativeLayout) sunView.findViewById(R.id.rl_dotted_line);
                TextView tvsun_time = (TextView) sunView.findViewById(R.id.tv_sun_time);
                ImageView ivSun = (ImageView) sunView.findViewById(R.id.iv_sun);
                if(isSunrise){
                    ivSun.setImageResource(R.drawable.weather_01);
                }else{
                    ivSun.setImageResource(R.drawable.weather_01);
                }
                // aa hh:mm prints the AM/PM marker before a 12-hour clock time.
                tvsun_time.setText(new SimpleDateFormat("aa hh:mm").format(date));

                float y1 = getYValue(x);
                float y2 = getYValueExtra(x);
                // The dotted line reaches the higher of the two pollutant values interpolated at
                // x.
                float y = (y1 > y2 ? y1 : y2);

                float totalWidth = (int) (mChart.getViewPortHandler().contentWidth() * mChart.getScaleX());
                MyLog.log(TAG, "addSunInfoViews x+visibleXCount/2f : " + (x + visibleXCount / 2f));
                MyLog.log(TAG, "addSunInfoViews (TIME_END_VALUE+visibleXCount) : " + (TIME_END_VALUE + visibleXCount));
                MyLog.log(TAG, "addSunInfoViews totalWidth : " + totalWidth);
                MyLog.log(TAG, "addSunInfoViews leftMargin : " + (int) ((x + visibleXCount / 2f) / (TIME_END_VALUE + visibleXCount) * totalWidth));
                MyLog.log(TAG, "addSunInfoViews y: " + y);
                MyLog.log(TAG, "addSunInfoViews getYMax(): " + getYMax() + " mRlHsvContainer.getHeight: " + mRlHsvContainer.getHeight());
                MyLog.log(TAG, "addSunInfoViews height: " + (int) ((y / getYMax()) * mRlHsvContainer.getHeight()));
                MyLog.log(TAG, "addSunInfoViews mRlHsvContainer.getWidth() " + totalWidth);
                MyLog.log(TAG, "addSunInfoViews =============================================================");
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlDottedLine.getLayoutParams();
                params.width = BaseApplication.getPxFromDp(mContext, 1);
                // Height scales y against the y maximum: y 50 with a maximum of 120 in a 300 px
                // container gives 125 px.
                params.height =  (int) ((y / getYMax()) * mRlHsvContainer.getHeight());
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
                rlDottedLine.setLayoutParams(params);

                RelativeLayout.LayoutParams paramsSun = (RelativeLayout.LayoutParams) sunView.getLayoutParams();
                paramsSun.width=BaseApplication.getPxFromDp(mContext,100);
                paramsSun.height=RelativeLayout.LayoutParams.WRAP_CONTENT;
                // Uses the same mapping as changePointPosition: x = 10 on a 7700 px overlay gives
                // (10 + 3) / 77 * 7700 = 1300 px, where the left edge of the 100 dp view sits.
                paramsSun.leftMargin = (int) ((x + visibleXCount / 2f) / (TIME_END_VALUE + visibleXCount) * totalWidth);
                paramsSun.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
                sunView.setLayoutParams(paramsSun);
                // Tracked so that setVisibleVerticalLines can show or hide it.
                verticalLines.add(sunView);
            }
        } catch (Exception e) {
            MyLog.log(TAG, "addSunInfoViews exception: " + e.toString());
        }
    }


    /**
     * Snaps the date to midnight in the default Calendar time zone, then draws a 1 dp white line
     * at that hour, as tall as the higher pollutant value there. Unlike addSunInfoViews, this
     * method applies no range check, so a midnight outside 0 to 71 hours still gets a line.
     */
    private void addDayLine(String sdate) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
        RelativeLayout selectedDayLine = new RelativeLayout(mContext);
        try {
            Date date = timeFormat.parse(sdate);
            MyLog.log(TAG, "addDayLine String date: " + sdate);
            MyLog.log(TAG, "addDayLine ori date: " + date.toString());
            MyLog.log(TAG, "addDayLine converted dateLong: " + date.getTime() / (1000l * 60l * 60l * 24l) * 24l * 60l * 60l * 1000l);
            MyLog.log(TAG, "addDayLine converted mSDate: " + mSDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            Date convertedDate = cal.getTime();
            MyLog.log(TAG, "addDayLine converted resDate: " + convertedDate.toString());
            // A midnight 14 hours after the first sample gives x = 14 and, on a 7700 px overlay, a
            // left margin of 17 / 77 * 7700 = 1700 px.
            float x = ((float) (convertedDate.getTime() - mSDate)) / (1000f * 60f * 60f);      //ms -> hours

            float y1 = getYValue(x);
            float y2 = getYValueExtra(x);
            float y = (y1 > y2 ? y1 : y2);

            float totalWidth = (int) (mChart.getViewPortHandler().contentWidth() * mChart.getScaleX());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(BaseApplication.getPxFromDp(mContext, 1),
                    (int) ((y / getYMax()) * mRlHsvContainer.getHeight())
            );
            params.leftMargin = (int) ((x + visibleXCount / 2f) / (TIME_END_VALUE + visibleXCount) * totalWidth);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            selectedDayLine.setLayoutParams(params);
            selectedDayLine.setBackgroundColor(Color.rgb(255, 255, 255));
            mRlHsvContainer.addView(selectedDayLine);
            verticalLines.add(selectedDayLine);
            MyLog.log(TAG, "addDayLine totalWidth: " + totalWidth);
            MyLog.log(TAG, "addDayLine leftMargin: " + (int) ((x + visibleXCount / 2f) / (TIME_END_VALUE + visibleXCount) * totalWidth));
            MyLog.log(TAG, "addDayLine y:" + getYValue(x));
            MyLog.log(TAG, "addDayLine x:" + x);
        } catch (Exception e) {
            MyLog.log(TAG, "addDayLine exception: " + e.toString());
        }

    }

    ArrayList<Entry> lineValues;
    ArrayList<Entry> lineValuesExtra;

    /**
     * Linearly interpolates between the first entry whose x is at or past xIndex and the entry
     * before it, so lineValues must be sorted by strictly increasing x. For example, (2, 10) and
     * (3, 16) at xIndex 2.5 give 6 * 0.5 + 10 = 13. Past the last x, the last sample's value is
     * returned as is.
     */
    public float getYValue(float xIndex) {
        // Any x at or before 0 returns the first sample. An empty list makes get throw
        // IndexOutOfBoundsException in either branch.
        if (xIndex > 0) {
            Entry fEntry = null;
            Entry sEntry = null;
            for (int i = 0; i < lineValues.size(); i++) {
                // A match at index 0 is passed over because it has no predecessor, so the search
                // moves on to index 1.
                if (lineValues.get(i).getX() >= xIndex) {
                    if (i - 1 >= 0) {
                        fEntry = lineValues.get(i);
                        sEntry = lineValues.get(i - 1);
                        break;
                    }
                }
            }
            if (fEntry == null) {
                return lineValues.get(lineValues.size() - 1).getY();
            }
            float x = xIndex;
            float y1 = fEntry.getY();
            float y2 = sEntry.getY();
            float x1 = fEntry.getX();
            float x2 = sEntry.getX();
            float gradient = (y1 - y2) / (x1 - x2);
            float yintercept = y2;
            float y = gradient * (x - x2) + yintercept;       // y = mx + y_intercept
            return y;
        } else {
            return lineValues.get(0).getY();
        }
    }

    /**
     * Applies the same interpolation as getYValue, but over lineValuesExtra, the pollutant that is
     * not plotted. Its result only sizes the overlay markers.
     */
    public float getYValueExtra(float xIndex) {
        if (xIndex > 0) {
            Entry fEntry = null;
            Entry sEntry = null;
            for (int i = 0; i < lineValuesExtra.size(); i++) {
                if (lineValuesExtra.get(i).getX() >= xIndex) {
                    if (i - 1 >= 0) {
                        fEntry = lineValuesExtra.get(i);
                        sEntry = lineValuesExtra.get(i - 1);
                        break;
                    }
                }
            }
            if (fEntry == null) {
                return lineValuesExtra.get(lineValuesExtra.size() - 1).getY();
            }
            float x = xIndex;
            float y1 = fEntry.getY();
            float y2 = sEntry.getY();
            float x1 = fEntry.getX();
            float x2 = sEntry.getX();
            float gradient = (y1 - y2) / (x1 - x2);
            float yintercept = y2;
            float y = gradient * (x - x2) + yintercept;       // y = mx + y_intercept
            return y;
        } else {
            return lineValuesExtra.get(0).getY();

        }
    }




    /**
     * moveViewToX sets the left edge of the window, so subtracting 3 places mLastXValue at the
     * centre of the six-unit window.
     */
    private void moveScrollLastDataPosition() {
        mChart.moveViewToX(mLastXValue-marginScaleX);
    }

    /**
     * Subtracting 6 units puts x at the right edge of the window, matching the highestVisibleX
     * that the listener receives.
     */
    public void moveToScrollX(float x) {
        mChart.moveViewToX(x-marginScaleX*2);
    }


    /**
     * Highlighting is turned off only after the data is attached, because getData returns the
     * object set here.
     */
    private void setData() {
        setLineValues();
        LineData lineData = generateLinData();
        mChart.setData(lineData);
        mChart.invalidate();

        mChart.getData().setHighlightEnabled(false);
    }

    /**
     * Replaces 'T' with a space so that times parse as 'yyyy-MM-dd HH:mm:ss' without a zone. The
     * first sample fixes mSDate, so a sample 90 minutes later gets x = 1.5. A sample that fails to
     * parse is logged and left out of both lists, so the two lists keep the same length and order.
     */
    private void setLineValues() {
        ArrayList<WeatherForecast.Info.AirInfo> airInfos = mWeatherForecast.getInfo().airInfos;

        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        lineValues = new ArrayList<Entry>();
        lineValuesExtra = new ArrayList<Entry>();
        for (int i = 0; i < airInfos.size(); i++) {
            float x;
            try {
                Date date = timeFormat.parse(airInfos.get(i).time.replace("T", " "));
                if (i == 0) {
                    mSDate = date.getTime();
                }
                x = ((float) (date.getTime() - mSDate)) / (1000f * 60f * 60f);     //ms/1000 :s/60 :min/60 :hour
                {
                    float value = getValue(airInfos, i);
                    Entry chartEntry = new Entry(x, value);
                    lineValues.add(chartEntry);

                    float valueExtra = getValueExtra(airInfos, i);
                    Entry chartEntryExtra = new Entry(x, valueExtra);
                    lineValuesExtra.add(chartEntryExtra);
                    if (i == 0) {
                        mFirstXValue = x;
                    }
                    mLastXValue = x;
                }
            } catch (Exception e) {
                MyLog.log(TAG, "setLineValues err: " + e.toString());
            }
        }
    }


    /**
     * Builds one data set from lineValues only. If the chart already holds data, an empty LineData
     * is returned instead.
     */
    private LineData generateLinData() {
        LineData result = new LineData();

        if (mChart.getData() == null || mChart.getData().getDataSetCount() <= 0) {
            ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
            LineDataSet lineSet = new LineDataSet(lineValues, "");
            addLineDataOptions(lineSet);
            lineDataSets.add(lineSet);

            result = new LineData(lineDataSets);
        }

        return result;
    }


    /**
     * A line width of 0 combined with filled drawing at alpha 200 leaves only a translucent area.
     * PM10 is drawn black and any other type blue, and the right-axis binding matches the axis
     * whose range initChartSetting fixed.
     */
    private LineDataSet addLineDataOptions(LineDataSet set) {

        set.disableDashedLine();

        set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        set.setAxisDependency(YAxis.AxisDependency.RIGHT);
        set.setValueTextColor(ColorTemplate.getHoloBlue());

        set.setLineWidth(0f);

        set.setDrawCircles(false);
        set.setDrawValues(false);

        set.setDrawHorizontalHighlightIndicator(false);
        set.setDrawCircleHole(false);

        set.setDrawFilled(true);
        if (mDataType == GRAPH_TYPE_WEATHER_FORECAST_PM10) {
            set.setFillColor(ContextCompat.getColor(mContext, R.color.colorGraphBlack));
            set.setColor(ContextCompat.getColor(mContext, R.color.colorGraphBlack));
            set.setFillAlpha(200);
        } else {
            set.setFillColor(ContextCompat.getColor(mContext, R.color.colorGraphBlue));
            set.setColor(ContextCompat.getColor(mContext, R.color.colorGraphBlue));
            set.setFillAlpha(200);
        }


        return set;
    }


    /**
     * Any mDataType other than the two constants leaves value null. parseFloat then throws, the
     * exception is caught, and the result is 0.
     */
    private float getValue(ArrayList<WeatherForecast.Info.AirInfo> item, int i) {
        String value = null;
        switch (mDataType) {
            case GRAPH_TYPE_WEATHER_FORECAST_PM10:
                value = item.get(i).pm10;
                break;
            case GRAPH_TYPE_WEATHER_FORECAST_PM25:
                value = item.get(i).pm25;
                break;

        }
        float resValue = 0;
        try{
            resValue = Float.parseFloat(value);
        }catch (Exception e){

        }
        return resValue;
    }

    /**
     * For the same mDataType, this reads the opposite pollutant from the one getValue reads.
     */
    private float getValueExtra(ArrayList<WeatherForecast.Info.AirInfo> item, int i) {
        String value = null;
        switch (mDataType) {
            case GRAPH_TYPE_WEATHER_FORECAST_PM10:
                value = item.get(i).pm25;
                break;
            case GRAPH_TYPE_WEATHER_FORECAST_PM25:
                value = item.get(i).pm10;
                break;

        }
        float resValue=0;
        try{
            resValue = Float.parseFloat(value);
        }catch (Exception e){

        }

        return resValue;
    }


}
