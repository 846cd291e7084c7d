/*
 * Builds a three-day air-quality and weather forecast panel inside an existing parent view. The
 * constructor does anything only when a nonzero latitude and longitude are stored: it binds the
 * views and posts a request for the next three days. The callback parses the JSON with Gson into a
 * WeatherForecast, builds two stacked PM2.5/PM10 line-chart layouts and fills three day rows
 * through the inner WeatherDayInfoLayout. The two graph lists are kept parallel, and index 1 is
 * the front chart: it gets move events and drives the marker image and its date and value labels,
 * while index 0 only follows its scroll. changeTempViews can redraw temperatures later from the
 * stored unit preference.
 */
package com.gartarel.bandi.pico.main.views;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartarel.bandi.pico.BaseApplication;
import com.gartarel.bandi.pico.Constants;
import com.gartarel.bandi.pico.PrefConstants;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.model.LevelTable;
import com.gartarel.bandi.pico.model.WeatherForecast;
import com.gartarel.bandi.pico.network.CustomCallback;
import com.gartarel.bandi.pico.network.SendPostAsyncTask;
import com.gartarel.bandi.pico.utils.MyLog;
import com.gartarel.bandi.pico.utils.Pref;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class WeatherForecastViewLayout {
    private static final String TAG = WeatherForecastViewLayout.class.getSimpleName();

    public int mSelectedTab = 0;
    /**
     * Set only when the constructor found a stored location and bound the views; while false, the
     * view fields and mParentView stay null, so callers can check it before using the other public
     * methods.
     */
    public boolean isInit = false;

    Context mContext;
    LinearLayout mLlWeatherDayInfo0;
    LinearLayout mLlWeatherDayInfo1;
    LinearLayout mLlWeatherDayInfo2;

    RelativeLayout mRlGraphContainer;
    TextView mTvPm25Btn;
    TextView mTvPm10Btn;

    ImageView mIvCurPoint;
    TextView mTvCurPointDate;
    TextView mTvCurPointVal;
    TextView mTvCurPointUnit;

    Pref mPref;
    View mParentView;
    WeatherForecast mWeatherForecast;
    private ArrayList<WeatherDayInfoLayout> weatherDayInfoLayouts;

    /**
     * Kept parallel with mGraphViewContainerViewList, and index 1 of both always refers to the
     * chart drawn on top.
     */
    ArrayList<WeatherForecastGraphViewController> mGraphViewControllerList;
    ArrayList<RelativeLayout> mGraphViewContainerViewList;

    /**
     * Fixed references to both layouts and controllers, so the two lists can be rebuilt in a known
     * order whenever the front chart is swapped.
     */
    RelativeLayout pm25GraphViewLayout;
    RelativeLayout pm10GraphViewLayout;
    WeatherForecastGraphViewController weatherForecastGraphViewController25;
    WeatherForecastGraphViewController weatherForecastGraphViewController10;

    public WeatherForecastViewLayout(Context context, View parentView) {
        mContext = context;
        mPref = new Pref(mContext);

        double lat = mPref.getValue("pref_lat", 0.0);
        double lon = mPref.getValue("pref_lon", 0.0);

        // A coordinate of exactly 0 is also the default for a missing preference, so either stored
        // value being 0 skips binding and the network request entirely.
        if (0 != lat && 0 != lon) {
            isInit = true;
            mParentView = parentView;
            initFindViews();
            reqGetWeatherForecast();
        }
    }

    /**
     * Must run before the request's callback, which writes into these views. The marker stays
     * hidden until the front chart has been laid out for the first time.
     */
    public void initFindViews() {
        mLlWeatherDayInfo0 = mParentView.findViewById(R.id.ll_weather_day_0);
        mLlWeatherDayInfo1 = mParentView.findViewById(R.id.ll_weather_day_1);
        mLlWeatherDayInfo2 = mParentView.findViewById(R.id.ll_weather_day_2);

        mRlGraphContainer = mParentView.findViewById(R.id.rl_graph_container);
        mTvPm25Btn = mParentView.findViewById(R.id.tv_pm25_btn);
        mTvPm10Btn = mParentView.findViewById(R.id.tv_pm10_btn);
        mTvPm25Btn.setText(mContext.getString(R.string.label_pm25) + " " + mContext.getString(R.string.label_criteria));
        mTvPm10Btn.setText(mContext.getString(R.string.label_pm10) + " " + mContext.getString(R.string.label_criteria));

        mIvCurPoint = mParentView.findViewById(R.id.iv_cur_point);
        mTvCurPointDate = mParentView.findViewById(R.id.tv_cur_point_date);
        mTvCurPointVal = mParentView.findViewById(R.id.tv_point_val);
        mTvCurPointUnit = mParentView.findViewById(R.id.tv_point_unit);

        mTvPm10Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFrontGraphViewPosition(WeatherForecastGraphViewController.GRAPH_TYPE_WEATHER_FORECAST_PM10);
            }
        });

        mTvPm25Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFrontGraphViewPosition(WeatherForecastGraphViewController.GRAPH_TYPE_WEATHER_FORECAST_PM25);
            }
        });

        setVisiblePointViews(false);
    }

    public void reqGetWeatherForecast() {
        JSONObject params = SendPostAsyncTask.createParams(mContext);
        try {
            Date nowTime = new Date();
            // 1000 * 60 * 60 * 24 * 3 = 259,200,000 ms, small enough that this int product does
            // not overflow before it is widened to long.
            long dayLong = 1000 * 60 * 60 * 24 * 3;
            Date futureTime = new Date(nowTime.getTime() + dayLong); // 현재일자 3일 이후 시간

            // Formats in the device's default time zone, with ASCII digits whatever the locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            params.put("startTime", sdf.format(nowTime));
            params.put("endTime", sdf.format(futureTime));

            params.put("latitude", mPref.getValue("pref_lat", 0.0));
            params.put("longitude", mPref.getValue("pref_lon", 0.0));

            // Sends the locale's country code, not its language code; for example, a ko_KR device
            // sends "KR".
            params.put("lang", Locale.getDefault().getCountry());

            MyLog.log(TAG, "reqGetWeatherForecast url: https://weather-stg.example/api/appapi/GetWeatherForecast");
            MyLog.log(TAG, "reqGetWeatherForecast params: " + params.toString());

            // On success, the graphs are built before the day rows. If the response has fewer than
            // three dayInfos, get() throws and the catch logs it; an earlier row may already be
            // filled, but nothing is added to weatherDayInfoLayouts.
            SendPostAsyncTask sendPost = new SendPostAsyncTask(mContext, "GetWeatherForecast", params, new CustomCallback() {
                @Override
                public void completionHandler(boolean isSuccess, JSONObject data) {

                    if (isSuccess && null != data) {
                        try {
                            // Created before parsing, so changeTempViews sees a non-null and
                            // possibly empty list even when parsing fails.
                            weatherDayInfoLayouts = new ArrayList<>();

                            MyLog.log(TAG, "reqGetWeatherForecast data: " + data.toString());

                            Gson gson = new Gson();
                            mWeatherForecast = gson.fromJson(data.toString(), WeatherForecast.class);

                            MyLog.log(TAG, "reqGetWeatherForecast weatherForecast: " + mWeatherForecast.toString());
                            MyLog.log(TAG, "reqGetWeatherForecast DayInfo: " + mWeatherForecast.getInfo().dayInfos.toString());

                            initGraphViewsLayout(mWeatherForecast);

                            WeatherDayInfoLayout weatherDayInfoLayout0 = new WeatherDayInfoLayout(mLlWeatherDayInfo0, mWeatherForecast.getInfo().dayInfos.get(0));
                            WeatherDayInfoLayout weatherDayInfoLayout1 = new WeatherDayInfoLayout(mLlWeatherDayInfo1, mWeatherForecast.getInfo().dayInfos.get(1));
                            WeatherDayInfoLayout weatherDayInfoLayout2 = new WeatherDayInfoLayout(mLlWeatherDayInfo2, mWeatherForecast.getInfo().dayInfos.get(2));

                            weatherDayInfoLayouts.add(weatherDayInfoLayout0);
                            weatherDayInfoLayouts.add(weatherDayInfoLayout1);
                            weatherDayInfoLayouts.add(weatherDayInfoLayout2);

                        } catch (Exception e) {
                            MyLog.log(TAG, "reqGetWeatherForecast Exception e: " + e.toString());
                        }
                    }
                }
            });
            // Runs on the shared thread pool, so the request does not wait behind other AsyncTasks
            // on the default serial executor.
            sendPost.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {

        }
    }

    /**
     * Each row reads the unit preference again. An exception in one row is ignored, so the
     * remaining rows are still updated.
     */
    public void changeTempViews() {
        if (null != weatherDayInfoLayouts) {
            for (int i = 0; i < weatherDayInfoLayouts.size(); i++) {
                try {
                    weatherDayInfoLayouts.get(i).changeTempView();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Inflates the same graph layout twice. PM10 is added first and PM25 second, so PM25 is drawn
     * on top and starts at index 1 of both lists.
     */
    public void initGraphViewsLayout(WeatherForecast weatherForecast) {
        mRlGraphContainer.removeAllViews();

        mGraphViewControllerList = new ArrayList<>();
        mGraphViewContainerViewList = new ArrayList<>();

        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pm25GraphViewLayout = (RelativeLayout) li.inflate(R.layout.layout_weather_forecast_graph, null);
        pm10GraphViewLayout = (RelativeLayout) li.inflate(R.layout.layout_weather_forecast_graph, null);

        try {
            // init pm10 graphview
            weatherForecastGraphViewController10 = new WeatherForecastGraphViewController(pm10GraphViewLayout, WeatherForecastGraphViewController.GRAPH_TYPE_WEATHER_FORECAST_PM10, weatherForecast);

            // init pm25 graphview
            weatherForecastGraphViewController25 = new WeatherForecastGraphViewController(pm25GraphViewLayout, WeatherForecastGraphViewController.GRAPH_TYPE_WEATHER_FORECAST_PM25, weatherForecast);

            mRlGraphContainer.addView(pm10GraphViewLayout);
            mRlGraphContainer.addView(pm25GraphViewLayout);

            mGraphViewContainerViewList.add(pm10GraphViewLayout);
            mGraphViewContainerViewList.add(pm25GraphViewLayout);
            mGraphViewControllerList.add(weatherForecastGraphViewController10);
            mGraphViewControllerList.add(weatherForecastGraphViewController25);

            final LineChart chart = mGraphViewControllerList.get(1).getChart();

            // This listener reads index 1 of the container list at call time.
            // changeFrontGraphViewPosition replaces it after any swap.
            weatherForecastGraphViewController25.setGraphMoveListener(new WeatherForecastGraphViewController.OnGraphMoveListener() {
                @Override
                public void onGraphMove(float xPos, float yVal) {
                    onGraphMoveEvent(mGraphViewContainerViewList.get(1), xPos, yVal);
                }
            });

            // Waits for the chart's first layout pass so its size is known, and removes itself so
            // it runs only once.
            chart.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    chart.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    setVisiblePointViews(true);

                    // After the marker is made visible, this waits for the marker's own layout
                    // pass before the front controller places the point. onGraphMoveEvent uses the
                    // marker's height to center it.
                    mIvCurPoint.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mIvCurPoint.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            mGraphViewControllerList.get(1).changePointPosition();
                            // Vertical guide lines are shown only on the front chart.
                            mGraphViewControllerList.get(0).setVisibleVerticalLines(false);
                            mGraphViewControllerList.get(1).setVisibleVerticalLines(true);
                        }
                    });

                    changePointCircleImg();
                }
            });
        } catch (Exception e) {

        }
    }

    private void setVisiblePointViews(boolean isVisible) {
        if (isVisible) {
            mIvCurPoint.setVisibility(View.VISIBLE);
        } else {
            mIvCurPoint.setVisibility(View.GONE);
        }
    }

    private void changePointCircleImg() {
        // The marker is blue while PM2.5 is in front and black otherwise.
        if (mGraphViewControllerList.get(1).getDataType() == WeatherForecastGraphViewController.GRAPH_TYPE_WEATHER_FORECAST_PM25) {
            mIvCurPoint.setImageResource(R.drawable.circle_point_blue);
        } else {
            mIvCurPoint.setImageResource(R.drawable.circle_point_black);
        }
    }

    /**
     * xPos is read as hours from the front controller's start date, moved back by 3 and clamped at
     * 0. For example, xPos 5.5 gives 2.5 h, which is 9,000,000 ms after getSDate(), and xPos 1
     * gives the start date itself.
     */
    private void setPointTextViews(float xPos, float yPos) {
        float val = xPos - 3;
        if (val < 0) {
            val = 0;
        }

        mTvCurPointUnit.setText(mContext.getString(R.string.label_unit_dust));
        // The value is truncated for display, so 37.8 shows as "37".
        mTvCurPointVal.setText("" + (int) yPos);

        long curDate = (long) (mGraphViewControllerList.get(1).getSDate() + (val * 60 * 60 * 1000));
        Date date = new Date(curDate);
        // Uses the default locale, with the AM/PM marker first and a 12-hour clock, for example
        // "PM 03:30".
        SimpleDateFormat sdfNow = new SimpleDateFormat("aa hh:mm");

        String strDate = sdfNow.format(date);
        mTvCurPointDate.setText(strDate);

    }

    private void onGraphMoveEvent(RelativeLayout targetLayout, float xPos, float yPos) {
        // The rear chart is scrolled to the same x so that both charts stay aligned under the
        // marker.
        mGraphViewControllerList.get(0).moveToScrollX(xPos);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mIvCurPoint.getLayoutParams();
        // margin = height × yPos / (yMax − yMin) − markerHeight / 2, which puts the marker's
        // center at the value's height. For example, with height 300, yPos 40, range 0–120 and a
        // 20 px marker, the margin is 100 − 10 = 90.
        layoutParams.bottomMargin = (int) ((targetLayout.getHeight() * yPos / (mGraphViewControllerList.get(1).getYMax() - mGraphViewControllerList.get(1).getYMin())) - (mIvCurPoint.getHeight() / 2.f));
        mIvCurPoint.setLayoutParams(layoutParams);

        setPointTextViews(xPos, yPos);
    }

    /**
     * Does nothing when the requested type is already in front. Otherwise it swaps the chart
     * order, moves the move listener and guide lines to the new front, and then always repositions
     * the point and recolors the marker. Exceptions are swallowed, including the one thrown when
     * this is called before the graphs exist and the lists are still null.
     */
    public void changeFrontGraphViewPosition(int dataType) {
        try {
            if (dataType == WeatherForecastGraphViewController.GRAPH_TYPE_WEATHER_FORECAST_PM25) {
                if (mGraphViewControllerList.get(1).getDataType() != dataType) {
                    mRlGraphContainer.removeView(mGraphViewContainerViewList.get(0));
                    mRlGraphContainer.removeView(mGraphViewContainerViewList.get(1));
                    // Removing both layouts and re-adding the former front first leaves the
                    // requested chart as the last child, which RelativeLayout draws on top.
                    mRlGraphContainer.addView(mGraphViewContainerViewList.get(1));
                    mRlGraphContainer.addView(mGraphViewContainerViewList.get(0));

                    mGraphViewContainerViewList.clear();
                    mGraphViewContainerViewList.add(pm10GraphViewLayout);
                    mGraphViewContainerViewList.add(pm25GraphViewLayout);

                    mGraphViewControllerList.clear();
                    mGraphViewControllerList.add(weatherForecastGraphViewController10);
                    mGraphViewControllerList.add(weatherForecastGraphViewController25);

                    // The rear chart's listener is cleared so that only the front chart reports
                    // moves.
                    mGraphViewControllerList.get(0).setGraphMoveListener(null);
                    mGraphViewControllerList.get(1).setGraphMoveListener(new WeatherForecastGraphViewController.OnGraphMoveListener() {
                        @Override
                        public void onGraphMove(float xPos, float yVal) {
                            onGraphMoveEvent(pm25GraphViewLayout, xPos, yVal);
                        }
                    });

                    mGraphViewControllerList.get(0).setVisibleVerticalLines(false);
                    mGraphViewControllerList.get(1).setVisibleVerticalLines(true);
                }
            } else {
                if (mGraphViewControllerList.get(1).getDataType() != dataType) {
                    mRlGraphContainer.removeView(mGraphViewContainerViewList.get(0));
                    mRlGraphContainer.removeView(mGraphViewContainerViewList.get(1));
                    mRlGraphContainer.addView(mGraphViewContainerViewList.get(1));
                    mRlGraphContainer.addView(mGraphViewContainerViewList.get(0));

                    mGraphViewContainerViewList.clear();
                    mGraphViewContainerViewList.add(pm25GraphViewLayout);
                    mGraphViewContainerViewList.add(pm10GraphViewLayout);

                    mGraphViewControllerList.clear();
                    mGraphViewControllerList.add(weatherForecastGraphViewController25);
                    mGraphViewControllerList.add(weatherForecastGraphViewController10);

                    mGraphViewControllerList.get(0).setGraphMoveListener(null);
                    mGraphViewControllerList.get(1).setGraphMoveListener(new WeatherForecastGraphViewController.OnGraphMoveListener() {
                        @Override
                        public void onGraphMove(float xPos, float yVal) {
                            onGraphMoveEvent(pm10GraphViewLayout, xPos, yVal);
                        }
                    });

                    mGraphViewControllerList.get(0).setVisibleVerticalLines(false);
                    mGraphViewControllerList.get(1).setVisibleVerticalLines(true);
                }
            }

            mGraphViewControllerList.get(1).changePointPosition();
            changePointCircleImg();
            MyLog.log(TAG, "changeFrontGraphViewPosition get cur front dataType: " + mGraphViewControllerList.get(1).getDataType());
        } catch (Exception e) {
        }
    }

    /**
     * Binds one day row of the panel. Errors while filling it are swallowed, so a row can stay
     * partly filled.
     */
    public class WeatherDayInfoLayout {
        View view;
        WeatherForecast.Info.DayInfo mDayInfo;

        TextView mTvMsg;
        TextView mTvDay;
        TextView mTvPm25Val;
        TextView mTvPm10Val;
        TextView mTvTempVal;
        TextView mTvTempUnit;
        ImageView mIvWeatherIcon;

        public WeatherDayInfoLayout(View view, WeatherForecast.Info.DayInfo dayInfo) {
            this.view = view;
            this.mDayInfo = dayInfo;

            initFindViews();

            try {
                setFillData();
            } catch (Exception e) {

            }
        }

        private void initFindViews() {
            mTvMsg = view.findViewById(R.id.tv_msg);
            mTvDay = view.findViewById(R.id.tv_day);
            mTvPm25Val = view.findViewById(R.id.tv_pm25_val);
            mTvPm10Val = view.findViewById(R.id.tv_pm10_val);
            mTvTempVal = view.findViewById(R.id.tv_temp_val);
            mTvTempUnit = view.findViewById(R.id.tv_unit_temp);
            mIvWeatherIcon = view.findViewById(R.id.iv_weather_icon);
        }

        private void setFillData() {
        	// The day label is chosen by the container's id. A container with any other id gets no
        	// label.
        	if (view.getId() == R.id.ll_weather_day_0) {
		        mTvDay.setText(mContext.getString(R.string.label_today));
	        } else if (view.getId() == R.id.ll_weather_day_1) {
		        mTvDay.setText(mContext.getString(R.string.label_tomorrow));
	        } else if (view.getId() == R.id.ll_weather_day_2) {
		        mTvDay.setText(mContext.getString(R.string.label_after_tomorrow));
	        }

	        // Loads the icon circle-cropped and skips both the disk and memory caches, so it is
	        // fetched again on every fill.
	        Glide.with(mContext)
                .load(mDayInfo.weather.icon)
                .apply(RequestOptions.circleCropTransform())
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .into(mIvWeatherIcon);
            // The AQI values arrive as strings; they are parsed as float and truncated, so "35.7"
            // shows as 35.
            mTvPm25Val.setText("" + (int)Float.parseFloat(mDayInfo.aqi.pm25));
            mTvPm10Val.setText("" + (int)Float.parseFloat(mDayInfo.aqi.pm10));

            changeTempView();

            // Both levels are computed, but only the PM10 stage drives the message and the row's
            // vertical offset.
            int pm25Stage = LevelTable.getLevel(mContext, Constants.DATA_TYPE_PM25, Float.parseFloat(mDayInfo.aqi.pm25));
            int pm10Stage = LevelTable.getLevel(mContext, Constants.DATA_TYPE_PM10, Float.parseFloat(mDayInfo.aqi.pm10));

			MyLog.log(TAG, "WeatherDayInfoLayout pm25Level: " + pm25Stage + " , pm10Level: " + pm10Stage);

            int dustStage = LevelTable.getLevel4Stage(pm10Stage);
            // Stage 0 leaves the message unchanged. Stages 1 and up index DAILY_DUST_MSG starting
            // from 0.
            if (0 != dustStage) {
                mTvMsg.setText(Constants.DAILY_DUST_MSG[dustStage - 1]);
            }

            setTopPosition(dustStage);
        }

        private void setTopPosition(int dustStage) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            // topMargin = (4 − stage) × 8dp, so stage 4 gives 0, stage 1 gives 24dp and stage 0
            // gives 32dp.
            layoutParams.topMargin = (4 - dustStage) * BaseApplication.getPxFromDp(mContext, 8);
            view.setLayoutParams(layoutParams);
        }

        /**
         * The temperature string is treated as Celsius and converted only when the preference
         * equals TEMP_TYPE_F. The int cast truncates toward zero, so −3.7 shows as "−3".
         */
        public void changeTempView() {
            double curTemp = Double.parseDouble(mDayInfo.temperature);
            String curTempUnit = mContext.getString(R.string.label_unit_temp_celsius);

            if (mPref.getValue("pref_cur_temp_type", PrefConstants.TEMP_TYPE_DEFAULT) == PrefConstants.TEMP_TYPE_F) {
                curTemp = BaseApplication.convertTempF(curTemp);
                curTempUnit = mContext.getString(R.string.label_unit_temp_fahren);
            }

            mTvTempVal.setText("" + (int) curTemp);
            mTvTempUnit.setText(curTempUnit);
        }
    }
}
