/*
 * Draws one shared device's air readings as a draggable, non-zoomable line chart over time, with a
 * marker image and a text box that follow the middle of the visible window. The constructor looks
 * up the views in the given layout and, when readings exist, computes the Y range, configures the
 * chart and builds entries whose x is hours since the first reading. changeGraphDataType reruns
 * those same three steps for another measurement type. The drag listener, setData and getYValue
 * share lineValues, graphMaximum and mLastXValue, and both getValue overloads pick the reading
 * field by mDataType.
 */
package com.gartarel.bandi.pico.main.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartarel.bandi.pico.Constants;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.model.AirInfoOfSharedDev;
import com.gartarel.bandi.pico.model.LevelTable;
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
import java.util.Date;
import java.util.TimeZone;

/**
 * 피코 친구의 그래프 View를 담당한다
 */

public class FriendGraphViewController {
    private static final String TAG = "FriendGraphViewController";

    RelativeLayout mParentView;
    Context mContext;
    private LineChart mChart;
    // 선그래프 Point 그려지는 텍스트 컨테이너 View
    LinearLayout mLlPointTextContainer;

    // 선그래프 Point 날짜
    TextView mTvPointDate;
    // 선그래프 텍스트 단위
    TextView mTvPointUnit;
    // 선그래프 텍스트 값
    TextView mTvPointVal;

    // 노란색 그래프 포인트 뷰
    ImageView mIvPoint;

    // 선 그래프에 쓰이는 데이터
    ArrayList<Entry> lineValues;
    /**
     * The same list as the model's airInfos, taken in setLineValues; entry i of lineValues comes
     * from element i only when every reportTime parsed.
     */
    ArrayList<AirInfoOfSharedDev.Info.AirInfo> dataList;

    /**
     * X range in hours; TIME_END_VALUE starts at 24 but setData replaces it with the last entry's
     * x before it is used for the axis.
     */
    private float TIME_START_VALUE = 0f;
    private float TIME_END_VALUE = 24f;
    /**
     * X of the first and last successfully parsed readings; mLastXValue is where the view scrolls
     * to after data is set.
     */
    private float mFirstXValue, mLastXValue;

    /**
     * Width in hours of the visible window; setScaleMinima in setData is derived from it.
     */
    private float visibleXCount = 6f;

    /**
     * Initially (24 + 6) / 6 = 5; setData recomputes it from the real data span.
     */
    private float scaleXValue = (TIME_END_VALUE + visibleXCount)
            / visibleXCount;
    /**
     * Half the visible window (3 hours), added before the first and after the last x so the marker
     * point at the window's middle can reach both ends.
     */
    private float marginScaleX = visibleXCount / 2f;

    /**
     * Y axis range of the right axis; graphMiniMum is always 0 after initChartData, and
     * graphMaximum is the largest reading raised to the level table maximum, plus 25% headroom.
     */
    private float graphMaximum = 0f;
    private float graphMiniMum = 0f;

    // 온도,습도 ..등 DATA타입
    private int mDataType = 0;
    // 그래프 미세먼지 Data
    AirInfoOfSharedDev mAirInfoOfSharedDev;

    // 시작 날짜
    private long mSDate;

    // 그래프 Data 초기화 및 셋팅
    public FriendGraphViewController(RelativeLayout parentView, AirInfoOfSharedDev airInfoOfSharedDev, int dataType, long sDate) {
        this.mContext = parentView.getContext();
        this.mParentView = parentView;
        this.mAirInfoOfSharedDev = airInfoOfSharedDev;
        this.mDataType = dataType;
        this.mSDate = sDate;
        initFindViews();
        try {
            if (mAirInfoOfSharedDev != null && mAirInfoOfSharedDev.getInfo().airInfos != null) {
                // Order matters: the Y range must be computed before initChartSetting applies it
                // to the right axis, and setData needs the axes configured. A missing or
                // non-numeric reading counts as 0; any exception is swallowed here and the chart is
                // left as it was.
                initChartData();
                initChartSetting();
                setData();
            }
        }catch(Exception e){

        }
    }

    /**
     * 그래프 타입 변경
     * @param dataType
     */
    public void changeGraphDataType(int dataType) {
        this.mDataType = dataType;
        try {
            // A null data type change is tolerated only by the null checks here; an exception from
            // any step leaves the chart with whatever was applied before it.
            if (mAirInfoOfSharedDev != null && mAirInfoOfSharedDev.getInfo().airInfos != null) {
                initChartData();
                initChartSetting();
                setData();
            }
        }catch(Exception e){

        }
    }

    private void initFindViews() {
        mChart = (LineChart) mParentView.findViewById(R.id.chart);
        // LineChart 포인트 텍스트 View 초기 세팅
        mLlPointTextContainer = (LinearLayout) mParentView.findViewById(R.id.ll_point_text_container);
        mTvPointDate = (TextView) mParentView.findViewById(R.id.tv_cur_point_date);
        mTvPointUnit = (TextView) mParentView.findViewById(R.id.tv_point_unit);
        mTvPointVal = (TextView) mParentView.findViewById(R.id.tv_point_val);
        // 노란색 그래프 포인트 뷰
        mIvPoint = (ImageView) mParentView.findViewById(R.id.iv_cur_point);
    }

    /**
     * GraphMoveEvent
     * @param valueX
     * @param valueY
     */
    private void onGraphMoveEvent(float valueX, float valueY) {
        // 차트가 움직일때마다 LineChart target 포인트 위치값을 이동시킨다.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIvPoint.getLayoutParams();
        // Maps valueY linearly onto the parent's height, which the zero viewport offsets let the
        // plot fill, then subtracts half the icon so its centre sits on the value. Example: parent
        // 400 px, range 0 to 100, value 50, icon 20 px gives 200 - 10 = 190 px from the bottom.
        params.bottomMargin = (int) ((mParentView.getHeight() * valueY / (graphMaximum - graphMiniMum)) - (mIvPoint.getHeight() / 2f));
        mIvPoint.setLayoutParams(params);
        setPointTextViews(valueX, valueY);
    }

    /**
     * Set PointText X-Y
     * @param valueX
     * @param valueY
     */
    private void setPointTextViews(float valueX, float valueY) {
        // valueX is the highest visible x, so subtracting half the 6-hour window gives the x where
        // the Y value was sampled; it is clamped at 0 so the time never precedes the first
        // reading.
        float placeX = valueX - 3f;
        if (placeX < 0) placeX = 0;
        // 타입에 따른 해당 단위 setting
        mTvPointUnit.setText(Constants.getUnit(mContext, mDataType));
        // The value is truncated, not rounded: 37.8 shows as 37.
        mTvPointVal.setText((int) valueY + "");        // 선그래프 포인트 날짜

        // mSDate is the first reading's time after setLineValues, so x hours are added to it.
        // Example: placeX 7.5 gives the first reading plus 7 h 30 min.
        long day = (long) ((mSDate + (placeX * 60 * 60 * 1000)));
        Date nowDate = new Date(day);
        // Formats as AM/PM marker and 12-hour time in the device's default time zone, although
        // reportTime was parsed as GMT.
        SimpleDateFormat sdfNow = new SimpleDateFormat("aa hh:mm");
        String strNow = sdfNow.format(nowDate);
        mTvPointDate.setText(strNow);
    }

    /**
     * 그래프에 전달되는 Data초기화
     */
    private void initChartData() {
        graphMaximum = getMaxYValue();
        graphMiniMum = getMinYValue();
        // Adds a quarter of the top as headroom: a maximum of 80 becomes 100.
        graphMaximum = graphMaximum + graphMaximum / 4f;
    }

    /**
     * 그래프에 전달되는 Y-Max Data set
     * @return
     */
    private float getMaxYValue() {
        float maxValue = 0.0f;
        // getValue(int) reads a null or non-numeric reading as 0, as setLineValues plots it.
        for (int i = 0; i < mAirInfoOfSharedDev.getInfo().airInfos.size(); i++) {
            float currentVal = getValue(i);
            if (maxValue < currentVal) {
                maxValue = currentVal;
            }
        }
        // 만약 Max치가 LevelTable의 maxValue보다 작을 경우 기준레벨 값으로 변경
        if(maxValue < LevelTable.getMaxValue(mContext, mDataType)){
            // Keeps the axis at least as tall as the level table's top for this type, so low
            // readings don't fill the whole chart height.
            maxValue = LevelTable.getMaxValue(mContext, mDataType);
        }
        return maxValue;
    }

    /**
     * 그래프에 전달되는 Y-Min Data set
     * @return
     */
    private float getMinYValue() {
        float minValue = 0.0f;

        // Every reading is still parsed, a bad one as 0.
        for (int i = 0; i < mAirInfoOfSharedDev.getInfo().airInfos.size(); i++) {
            float currentVal = getValue(i);
            if (minValue > currentVal) {
                minValue = currentVal;
            }
        }
        // Y 최소값은 항상 0
        minValue = 0f;
        return minValue;
    }

    /**
     * 데이터 타입에 따른 측정값
     * @param dev
     * @return
     */
    private float getValue(AirInfoOfSharedDev.Info.AirInfo dev) {
        // Unlike getValue(int), a null or non-numeric field here throws from Float.parseFloat and
        // reaches the caller; an unknown type returns 0.
        if (mDataType == Constants.DATA_TYPE_PM10) {
            return Float.parseFloat(dev.pm10);
        } else if (mDataType == Constants.DATA_TYPE_PM25) {
            return Float.parseFloat(dev.pm25);
        } else if (mDataType == Constants.DATA_TYPE_TEMP) {
            return Float.parseFloat(dev.temperature);
        } else if (mDataType == Constants.DATA_TYPE_HUMIDITY) {
            return Float.parseFloat(dev.humid);
        } else if (mDataType == Constants.DATA_TYPE_TVOC) {
            return Float.parseFloat(dev.tvoc);
        } else if (mDataType == Constants.DATA_TYPE_CO2) {
            return Float.parseFloat(dev.co2);
        } else {
            return 0f;
        }
    }

    /** 그래프 UI 설정부
     * LineChart 초기 설정
     */
    private void initChartSetting() {
        mChart.setDrawGridBackground(false);
        mChart.setDescription(null);
        // enable touch gestures
        mChart.setTouchEnabled(true);
        // enable dragging
        mChart.setDragEnabled(true);
        // disable scaling
        mChart.setScaleEnabled(false);
        // Only dragging stays enabled; the fixed zoom set by setScaleMinima is what keeps the
        // window at six hours.
        mChart.setScaleXEnabled(false);
        mChart.setScaleYEnabled(false);

        mChart.setDoubleTapToZoomEnabled(false);

        mChart.setPinchZoom(false);

        mChart.setOnChartGestureListener(new OnChartGestureListener() {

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

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
                MyLog.log(TAG, "onGraphMove onCharTranslate mType: " + mDataType +
                        " mOnGraphMoveListener!=null "
                        + "\n mChart.getHighestVisibleX(): " + mChart.getHighestVisibleX());

                MyLog.log(TAG, "onGraphMove  lineValues size: " + lineValues.size());
                MyLog.log(TAG, " onGraphMove getMaxY: " + mChart.getAxisRight().getAxisMaximum());
                MyLog.log(TAG, " onGraphMove getMinY: " + mChart.getAxisRight().getAxisMinimum());

                // Runs on every drag step: the marker's x is the right edge of the view and its y
                // is interpolated at the window's middle, three hours left of that edge.
                onGraphMoveEvent(mChart.getHighestVisibleX(), getYValue(mChart.getHighestVisibleX() - visibleXCount / 2f));
            }
        });

        MyLog.log(TAG, "graphMaximum: " + graphMaximum
                + " , graphMiniMum:" + graphMiniMum);
        XAxis xAxis = mChart.getXAxis();
        xAxis.setEnabled(true);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(false);
        xAxis.setGranularity(1f);
        mChart.getXAxis().setDrawGridLines(false);

        mChart.getAxisLeft().setEnabled(false);
        mChart.getAxisRight().setEnabled(true);
        mChart.getAxisRight().setDrawGridLines(false);
        mChart.getAxisLeft().setDrawGridLines(false);
        // The data set is bound to the right axis, so the Y range must be set on this axis; the
        // left one is disabled and its range is never set.
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);
        rightAxis.removeAllLimitLines();

        // Y범위
        rightAxis.setAxisMaximum(graphMaximum);
        rightAxis.setAxisMinimum(graphMiniMum);
        rightAxis.setDrawTopYLabelEntry(true);
        rightAxis.setGranularity(1f);
        rightAxis.setGranularityEnabled(true);
        // if true, limit line will be drawn behind data in the chart
        rightAxis.setDrawLimitLinesBehindData(true);
        mChart.getLegend().setEnabled(false);
        // Zero offsets make the plot area fill the chart view, which onGraphMoveEvent relies on
        // when turning a value into a pixel margin.
        mChart.setViewPortOffsets(0,0,0,0);

    }

    /**
     * 선그래프 ScrollPosition 마지막 셋팅 위치
     */
    private void moveScrollLastDataPosition() {
        // moveViewToX places the viewport's left edge, so with a 6-hour window the view spans last
        // - 3 to last + 3 and its middle is the last reading.
        mChart.moveViewToX(mLastXValue
                - marginScaleX);
        MyLog.log(TAG, "moveScrollLastDataPosition() mLastXValue: " + mLastXValue);
    }

    /**
     * 현재 시각 엔트리의 Y값 쿼리
     * @param curX
     */
    public float getYValue(float curX) {
        // At or left of the first reading, the first entry's Y is returned, or 0 if lineValues is
        // null or empty.
        if (curX <= 0) {
            try {
                return lineValues.get(0).getY();
            } catch (Exception e) {
            }
            return 0f;
        } else {
            try {
                Entry upperEntry = null;
                Entry underEntry = null;
                // Finds the first entry at or right of curX that has a predecessor; the search
                // assumes entries ascend by x.
                for (int i = 0; i < lineValues.size(); i++) {
                    if (lineValues.get(i).getX() >= curX && i - 1 >= 0) {
                        upperEntry = lineValues.get(i);
                        underEntry = lineValues.get(i - 1);
                        break;
                    }
                }
                float y1 = upperEntry.getY();
                float y0 = underEntry.getY();
                float x1 = upperEntry.getX();
                float x0 = underEntry.getX();
                // Linear interpolation between the two neighbours. Example: entries (1, 10) and
                // (2, 30) with curX 1.5 give slope 20 and 10 + 20 * 0.5 = 20.
                float k = (y1 - y0) / (x1 - x0);
                return (k * (curX - x0) + y0);
            } catch (Exception e) {
            }
        }
        // Reached when curX lies beyond the last entry (upperEntry stays null and the dereference
        // throws) and returns 0, the axis bottom.
        return graphMiniMum;
    }

    /**
     * 그래프 설계 및 Data setting
     */
    private void setData() {
        setLineValues();
        // Entries must exist before the axis bounds, because the X range is taken from the last
        // entry's x.
        TIME_END_VALUE = mLastXValue;
        // The axis runs from -3 to last + 3 so the window's middle can sit on either end reading.
        mChart.getXAxis().setAxisMinimum(TIME_START_VALUE - marginScaleX);
        mChart.getXAxis().setAxisMaximum(TIME_END_VALUE + marginScaleX);
        // Zoom factor that shows six hours of the whole axis span. Example: last x 24 gives span
        // 30, factor (24 + 6) / 6 = 5, and 30 / 5 = 6 hours.
        scaleXValue = (TIME_END_VALUE + visibleXCount) / visibleXCount;
        // now, the data has been prepared
        mChart.setData(generateLinData());
        // Called after setData so the factor applies to the axis just set; it fixes the minimum
        // zoom while scaling gestures stay disabled.
        mChart.setScaleMinima(scaleXValue, 1f);
        mChart.invalidate();
        LineData data = mChart.getData();
        // With highlighting off, taps don't select entries; the marker image shows the current
        // value instead.
        data.setHighlightEnabled(false);
        // The scroll must come before the marker update below, which reads the new highest visible
        // x.
        moveScrollLastDataPosition();
        onGraphMoveEvent(mChart.getHighestVisibleX(), getYValue(mChart.getHighestVisibleX() - visibleXCount / 2f));
    }

    /**
     * 그래프를 그리기 위한, yValue, xValue - entry setting
     */
    private void setLineValues() {
        dataList = mAirInfoOfSharedDev.getInfo().airInfos;
        // reportTime is read as GMT in ISO-like form without a zone; x becomes hours since the
        // first reading. Example: 09:00:00 first and 10:30:00 later gives x = 1.5.
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dt.setTimeZone(TimeZone.getTimeZone("GMT"));
        float yAxisVal = 0f;

        lineValues = new ArrayList<Entry>();

        MyLog.log(TAG, "lineValues x min:" + (TIME_START_VALUE - marginScaleX));
        MyLog.log(TAG, "lineValues x max:" + (TIME_END_VALUE + marginScaleX));
        MyLog.log(TAG, "lineValues y min:" + (graphMiniMum));
        MyLog.log(TAG, "lineValues y max:" + (graphMaximum));

        for (int i = 0; i < dataList.size(); i++) {
            Date date = null;
            try {
                date = dt.parse(dataList.get(i).reportTime);
                // Only a successful parse at index 0 resets mSDate; if the first reportTime fails,
                // later x values are counted from the sDate passed in.
                if (i == 0) mSDate = date.getTime();
                float xAxisVal = (date.getTime() - mSDate) / (float) (60 * 60 * 1000);
                yAxisVal = getValue(i);

                Entry entry = new Entry(xAxisVal, yAxisVal);
                MyLog.log(TAG, "setLineValues() date: " + date.toString());
                MyLog.log(TAG, "setLineValues() x: " + xAxisVal + " val: " + yAxisVal);
                lineValues.add(entry);
                if (i == 0) {
                    mFirstXValue = xAxisVal;
                }
                mLastXValue = xAxisVal;
            } catch (Exception e) {
                // A reading whose time fails to parse is logged and skipped, so lineValues can be
                // shorter than dataList and its indexes can shift.
                MyLog.log(TAG, "setLineValues err: " + e.toString());
            }
        }
    }

    /**
     * 그래프 Render Data
     * @return
     */
    private LineData generateLinData() {
        LineData d = new LineData();
        ArrayList<ILineDataSet> sets = new ArrayList<ILineDataSet>();
        // One unlabeled data set holds all entries; the legend is disabled in initChartSetting.
        LineDataSet lineDataSet = new LineDataSet(lineValues, "");
        addLineDataOptions(lineDataSet);
        sets.add(lineDataSet);
        d = new LineData(sets);
        return d;
    }

    /**
     * 그래프 현재 최적의 Option 변수 setting
     *
     * @param d
     * @return
     */
    private LineDataSet addLineDataOptions(LineDataSet d) {
        d.disableDashedLine();
        d.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        // Must match the right axis, the only one whose range initChartSetting sets.
        d.setAxisDependency(YAxis.AxisDependency.RIGHT);
        d.setColor(ColorTemplate.getHoloBlue());
        d.setValueTextColor(ColorTemplate.getHoloBlue());
        d.setLineWidth(2f);
        d.setDrawCircles(false);

        d.setDrawValues(false);
        d.setDrawHorizontalHighlightIndicator(false);
        d.setDrawCircleHole(false);
        d.setDrawFilled(true);
        d.setFillColor(ContextCompat.getColor(mContext, R.color.color_graph_yellow));
        // Replaces the holo blue set above, so the line and its fill are both yellow; fill alpha
        // 200 of 255 leaves it slightly transparent.
        d.setColor(ContextCompat.getColor(mContext, R.color.color_graph_yellow));
        d.setFillAlpha(200);
        return d;
    }

    /**
     * position 위치 데이터의 타입별 측정값
     * @param position
     * @return
     */
    private float getValue(int position) {
        String valStr = null;
        // An unknown type leaves valStr null, which parseFloat rejects, so the catch below returns
        // 0 as for a missing or non-numeric reading.
        switch (mDataType) {
            case Constants.DATA_TYPE_PM10:
                valStr = mAirInfoOfSharedDev.getInfo().airInfos.get(position).pm10;
                break;
            case Constants.DATA_TYPE_PM25:
                valStr = mAirInfoOfSharedDev.getInfo().airInfos.get(position).pm25;
                break;
            case Constants.DATA_TYPE_TEMP:
                valStr = mAirInfoOfSharedDev.getInfo().airInfos.get(position).temperature;
                break;
            case Constants.DATA_TYPE_HUMIDITY:
                valStr = mAirInfoOfSharedDev.getInfo().airInfos.get(position).humid;
                break;
            case Constants.DATA_TYPE_TVOC:
                valStr = mAirInfoOfSharedDev.getInfo().airInfos.get(position).tvoc;
                break;
            case Constants.DATA_TYPE_CO2:
                valStr = mAirInfoOfSharedDev.getInfo().airInfos.get(position).co2;
                break;
        }
        try {
            float val = Float.parseFloat(valStr);
            MyLog.log(TAG, "getValue mDataType : " + mDataType + " val: " + val);
            return val;

        } catch (Exception e) {
        }
        return 0;
    }
}
