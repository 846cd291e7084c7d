/*
 * Drives one live metric chart: a LineChart plus title, value and unit text views found inside a
 * given container. The constructor binds the views and runs setChart, which installs an empty
 * LineData and a fixed Y range chosen by the metric code. Each addEntry call takes this item's
 * metric from a PicoDataInfo reading, writes the truncated value and labels, recolors line and
 * text by the band the value falls in, and appends the value as the next point. The LineDataSet is
 * created on the first addEntry, and the color methods need it to exist.
 */
package com.gartarel.bandi.pico.realtime.item;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.model.PicoDataInfo;
import com.gartarel.bandi.pico.utils.MyLog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.HashMap;

public class ChartItem implements OnChartValueSelectedListener {
    private static final String TAG = "ChartItem";
    /**
     * Metric codes, the same numbers as SixChartFragment's CHART_ constants; any other code
     * matches no branch in this class.
     */
    private static final int VOCs = 5;
    private static final int Humidity = 4;
    private static final int Temperature = 3;
    private static final int PM2_5 = 2;
    private static final int PM10 = 1;
    private static final int CO2 = 6;

    /**
     * The chart's single dataset, created by createSetWithoutColor on the first addEntry;
     * setTextColor writes the line color into it.
     */
    LineDataSet set;
    LineChart chart;
    Context context;

    int layoutId;
    int type;
    /**
     * Last color picked by setColorRgb, applied by setTextColor.
     */
    int color;
    Thread thread;


    TextView tv_title;
    TextView tv_result;
    TextView tv_unit;



    /**
     * v is a container holding an inflated chart item layout; the lookups need the ids tv_title,
     * tv_result, tv_unit and chart among v's descendants.
     */
    public ChartItem(View v, int type){
        this.type = type;
        layoutId = v.getId();
        tv_title = (TextView) v.findViewById(R.id.tv_title);
        tv_result= (TextView) v.findViewById(R.id.tv_result);
        tv_unit = (TextView) v.findViewById(R.id.tv_unit);
        chart = (LineChart) v.findViewById(R.id.chart);
        chart.setOnChartValueSelectedListener(this);

        context = v.getContext();

        setChart();



    }

    public void setChart(){

        // no description text 얘가 차트에서 오른쪾 하단에 나온 텍스트 모습임;
        chart.getDescription().setEnabled(false);

        // 사용가능한 기능 한 체크해주는 거임
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setPinchZoom(true);

        chart.setBackgroundColor(Color.rgb(0, 0, 0));

        // data 를 chart에 넣어야 함
        LineData data = new LineData();

        // An empty LineData is set now so addEntry always finds non-null data and only has to add
        // the dataset.
        chart.setData(data);


        // get the legend (only possible after setting data)
        Legend l = chart.getLegend();

        // modify the legend ...
        l.setEnabled(false);

        // Legend, X axis and both Y axes end up hidden, so the chart shows only the line.
        XAxis xl = chart.getXAxis();
        xl.setDrawGridLines(false);
        xl.setAvoidFirstLastClipping(true);
        xl.setEnabled(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        // A fixed Y range per metric keeps the line height comparable across readings instead of
        // autoscaling. Axis and grid are hidden, so the range only sets the scale. A type outside
        // 1 to 6 has no range and autoscales.
        if (leftAxisSize().containsKey("max")) {
            leftAxis.setAxisMaximum(leftAxisSize().get("max"));
            leftAxis.setAxisMinimum(leftAxisSize().get("min"));
        }
        leftAxis.setEnabled(false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        Log.e("setChartCheck","success");

    }

    public HashMap<String , Float> leftAxisSize(){
        // A fresh map on every call; setChart calls it three times. Temperature is the only range
        // below zero, -50 to 50; an unknown code gives an empty map.
        HashMap<String , Float> maxminHashmap= new HashMap<>();
        if(type == VOCs){
            maxminHashmap.put("max",(float)2300);
            maxminHashmap.put("min", (float)0);
        }else if(type == Humidity){
            maxminHashmap.put("max",(float)110);
            maxminHashmap.put("min", (float)0);
        }else if(type == Temperature){
            maxminHashmap.put("max",(float)50);
            maxminHashmap.put("min", (float)-50);
        }else if(type == PM2_5){
            maxminHashmap.put("max",(float)200);
            maxminHashmap.put("min", (float)0);
        }else if(type == PM10){
            maxminHashmap.put("max",(float)200);
            maxminHashmap.put("min", (float)0);
        }else if(type == CO2){
            maxminHashmap.put("max",(float)2100);
            maxminHashmap.put("min", (float)0);
        }

        return maxminHashmap;
    }

    // create a new dataset and make changes to the settings
    public LineDataSet createSetWithoutColor(){

        // No color is set here; setGraghAndTextColor sets it on each reading. Circles, values and
        // value text are turned off so only the smoothed line is drawn.
        set = new LineDataSet(null, null);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setDrawCircles(false);
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER); // 그리는 방식을 cubic으로 흉내내서 그래프 그리는 mode
        set.setLineWidth(2f); // set the line width to a nice big size
        set.setFillAlpha(65); // 불투명도
        set.setValueTextSize(0f);
        set.setDrawValues(false);
        Log.e("createrSet()Check","success");

        return set;
    }

    /**
     * The value is truncated, not rounded: 23.7 shows as 23 and -3.7 as -3. An unknown code leaves
     * the labels unchanged.
     */
    public void setTextByCase(float val){
        if(type == PM2_5){
            tv_title.setText("PM 2.5");
            tv_result.setText(""+(int)val);
            tv_unit.setText("\u338d/\u33a5");
        }else if (type == PM10){
            tv_title.setText("PM 10");
            tv_result.setText(""+(int)val);
            tv_unit.setText("\u338d/\u33a5");
        }else if (type == Temperature){
            tv_title.setText(context.getString(R.string.label_temp));
            tv_result.setText(""+(int)val);
            tv_unit.setText("°C");
        }else if (type == Humidity){
            tv_title.setText(context.getString(R.string.label_humid));
            tv_result.setText(""+(int)val);
            tv_unit.setText("%");
        }else if (type == CO2){
            tv_title.setText(context.getString(R.string.carbon_dioxide));
            tv_result.setText(""+(int)val);
            tv_unit.setText("ppm");
        }else if (type == VOCs){
            tv_title.setText("VOCs");
            tv_result.setText(""+(int)val);
            tv_unit.setText("ppb");
        }
    }

    public void setColorRgb(int r, int g, int b){
        color = Color.rgb(r,g,b);
    }

    public void setTextColor(){
        // Uses the field set, so createSetWithoutColor must have run; in addEntry it has by this
        // point. The dataset has one color, so the whole line recolors, not just the newest point.
        set.setColor(color);
        tv_title.setTextColor(color);
        tv_result.setTextColor(color);
        tv_unit.setTextColor(color);
    }

    /**
     * Each metric has four bands that together cover every number, each choosing a color for line
     * and labels. Bands test the untruncated value: a PM2.5 reading of 15.5 displays as 15 but
     * falls in the 15 to 25 band. Humidity runs the scale the other way, red at 30 or below and
     * blue above 70.
     */
    public void setGraghAndTextColor(float val){
        if(type == PM2_5){
            if(val<=15){
                setColorRgb(0,45,255);
                setTextColor();
            }else if(15 <val && val <=25){
                setColorRgb(0,255,59);
                setTextColor();
            }else if(25 <val && val <=50){
                setColorRgb(255,210,0);
                setTextColor();
            }else if(50 < val){
                setColorRgb(255,0,0);
                setTextColor();
            }
        }else if (type == PM10){
            if(val<=30){
                setColorRgb(0,45,255);
                setTextColor();
            }else if(30 <val && val <=50){
                setColorRgb(0,255,59);
                setTextColor();
            }else if(50 <val && val <=100){
                setColorRgb(255,210,0);
                setTextColor();
            }else if(100 < val){
                setColorRgb(255,0,0);
                setTextColor();
            }
        }else if (type == Temperature){
            if(val<=-1){
                setColorRgb(0,45,255);
                setTextColor();
            }else if(-1 <val && val <=20){
                setColorRgb(0,255,59);
                setTextColor();
            }else if(20 <val && val <=40){
                setColorRgb(255,210,0);
                setTextColor();
            }else if(40 < val){
                setColorRgb(255,0,0);
                setTextColor();
            }
        }else if (type == Humidity){
            if(val<=30){
                setColorRgb(255,0,0);
                setTextColor();
            }else if(30 <val && val <=50){
                setColorRgb(255,210,0);
                setTextColor();
            }else if(50 <val && val <=70){
                setColorRgb(0,255,59);
                setTextColor();
            }else if(70 < val){
                setColorRgb(0,45,255);
                setTextColor();
            }
        }else if (type == CO2){
            if(val<=700){
                setColorRgb(0,45,255);
                setTextColor();
            }else if(700 <val && val <=1000){
                setColorRgb(0,255,59);
                setTextColor();
            }else if(1000 <val && val <=2000){
                setColorRgb(255,210,0);
                setTextColor();
            }else if(2000 < val){
                setColorRgb(255,0,0);
                setTextColor();
            }
        }else if (type == VOCs){
            if(val<=220){
                setColorRgb(0,45,255);
                setTextColor();
            }else if(220 <val && val <=660){
                setColorRgb(0,255,59);
                setTextColor();
            }else if(660 <val && val <=2200){
                setColorRgb(255,210,0);
                setTextColor();
            }else if(2200 < val){
                setColorRgb(255,0,0);
                setTextColor();
            }
        }
    }

    // adds an entry으로 data 를 추가함
    public void addEntry(PicoDataInfo picoDataInfo) {

        LineData data = chart.getData();


        if (data != null) {

            // Index 0 is the only dataset this item uses; it is created on the first reading.
            ILineDataSet set = data.getDataSetByIndex(0);

            if (set == null) {
                set = createSetWithoutColor();
                data.addDataSet(set);
            }


            // Labels and color are updated before the point is added; the dataset already exists
            // here, which setTextColor relies on.
            float val  = getValueInPicoData(picoDataInfo);

            setTextByCase(val);
            setGraghAndTextColor(val);

            MyLog.log(TAG," getValueInPicoData val: "+val);

            // The x value is the count before adding, so points get x = 0, 1, 2 and so on in
            // arrival order.
            data.addEntry(new Entry(set.getEntryCount(), val), 0);
            // Data bounds are recomputed, the chart refreshes, then the view keeps a 30-point
            // window and scrolls to the newest entry.
            data.notifyDataChanged();
            // let the chart know it's data has changed
            chart.notifyDataSetChanged();


            // limit the number of visible entries
            chart.setVisibleXRangeMaximum(30); // 30까지만 화면에 보이게 해줌

            // move to the latest entry
            chart.moveViewToX(data.getEntryCount());

        }

    }

    /**
     * Picks the reading field for the metric code; an unknown code yields 0, which is then charted
     * and shown as such.
     */
    public float getValueInPicoData(PicoDataInfo picoDataInfo){
        MyLog.log(TAG,"getValueInPicoData picoDataInfo: "+picoDataInfo.toString());
        MyLog.log(TAG,"getValueInPicoData type: "+type);
        float val;
        if(type == PM2_5){
            val = picoDataInfo.getPm25();
        }else if (type == PM10){
            val = picoDataInfo.getPm10();
        }else if (type == Temperature){
            val = picoDataInfo.getTemp();
        }else if (type == Humidity){
            val = picoDataInfo.getHumidity();
        }else if (type == CO2){
            val = picoDataInfo.getCo2();
        }else if (type == VOCs){
            val = picoDataInfo.getTvoc();
        }else{
            val = 0;
        }
        return val;
    }

    /**
     * Selection callbacks only log; tapping a point changes nothing else.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        Log.e("Entry selected", e.toString());
    }

    @Override
    public void onNothingSelected() {
        Log.e("Nothing selected", "Nothing selected.");
    }


}
