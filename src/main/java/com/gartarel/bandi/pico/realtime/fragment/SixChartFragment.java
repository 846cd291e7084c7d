/*
 * Shows six live line charts, one per air-quality metric, in two large and four small slots.
 * onCreateView fills the six containers with chart layouts, reads the metric order from
 * preferences through setChartIndexList, and wraps each container in a ChartItem bound to that
 * slot's metric code. setFillDataInGraph then pushes each reading to all six items, so it needs
 * onCreateView to have built chartItems first.
 */
package com.gartarel.bandi.pico.realtime.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.model.PicoDataInfo;
import com.gartarel.bandi.pico.realtime.item.ChartItem;
import com.gartarel.bandi.pico.utils.Pref;

import java.util.ArrayList;

public class SixChartFragment extends Fragment {

    /**
     * Metric codes held in the stored order list; they are the same numbers ChartItem switches on.
     */
    public static final int CHART_PM10 = 1;
    public static final int CHART_PM25 = 2;
    public static final int CHART_TEMPERATURE = 3;
    public static final int CHART_HUMIDITY = 4;
    public static final int CHART_VOCs = 5;
    public static final int CHART_CO2 = 6;


    LinearLayout chart_case1;
    LinearLayout chart_case2;
    LinearLayout chart_case3;
    LinearLayout chart_case4;
    LinearLayout chart_case5;
    LinearLayout chart_case6;

    ArrayList<Integer> picoDataOrderList;
    public ArrayList<ChartItem> chartItems;
    /**
     * Metric code per slot, index 0 to 5 matching chart_case1 to chart_case6; a slot left at 0
     * matches no metric in ChartItem.
     */
    private int[] chartIndexList = new int[6];

    Pref mPref;

    public SixChartFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sixchart, container, false);
        mPref = new Pref(getActivity());

        chart_case1 = (LinearLayout) view.findViewById(R.id.chart_case1);
        chart_case2 = (LinearLayout) view.findViewById(R.id.chart_case2);
        chart_case3 = (LinearLayout) view.findViewById(R.id.chart_case3);
        chart_case4 = (LinearLayout) view.findViewById(R.id.chart_case4);
        chart_case5 = (LinearLayout) view.findViewById(R.id.chart_case5);
        chart_case6 = (LinearLayout) view.findViewById(R.id.chart_case6);

        // The first two slots get the large layout and the other four the small one, so the first
        // two codes in the stored order get the large charts.
        View v1 = inflater.inflate(R.layout.item_bigchart, container, false);
        View v2 = inflater.inflate(R.layout.item_bigchart, container, false);

        View v3 = inflater.inflate(R.layout.item_smallchart, container, false);
        View v4 = inflater.inflate(R.layout.item_smallchart, container, false);
        View v5 = inflater.inflate(R.layout.item_smallchart, container, false);
        View v6 = inflater.inflate(R.layout.item_smallchart, container, false);


        chart_case1.addView(v1);
        chart_case2.addView(v2);
        chart_case3.addView(v3);
        chart_case4.addView(v4);
        chart_case5.addView(v5);
        chart_case6.addView(v6);


        setChartIndexList();


        // Each ChartItem receives the container rather than the inflated child, and its lookups
        // find the child's views inside it. setChartIndexList must run before this so each slot
        // has its code.
        ChartItem itemCase1 = new ChartItem(chart_case1,chartIndexList[0]);
        ChartItem itemCase2 = new ChartItem(chart_case2,chartIndexList[1]);
        ChartItem itemCase3 = new ChartItem(chart_case3,chartIndexList[2]);
        ChartItem itemCase4 = new ChartItem(chart_case4,chartIndexList[3]);
        ChartItem itemCase5 = new ChartItem(chart_case5,chartIndexList[4]);
        ChartItem itemCase6 = new ChartItem(chart_case6,chartIndexList[5]);
        Log.e("ChartItemInstanceCheck","success");


        chartItems = new ArrayList<ChartItem>();
        chartItems.add(itemCase1);
        chartItems.add(itemCase2);
        chartItems.add(itemCase3);
        chartItems.add(itemCase4);
        chartItems.add(itemCase5);
        chartItems.add(itemCase6);

        return view;
    }

    public void setChartIndexList(){
        // Copies the stored order into the slots by position, e.g. a stored list [3, 1, 2, 4, 5,
        // 6] puts temperature in the first large chart and PM10 in the second. The list must hold
        // at most six codes; a shorter list leaves the trailing slots at 0.
        picoDataOrderList = mPref.getIntegerArrayList("pref_pico_data_order_list", null);
        for(int i =0; i<picoDataOrderList.size(); i++){
            chartIndexList[i] = picoDataOrderList.get(i);
        }
    }


    public void setFillDataInGraph(PicoDataInfo picoDataInfo){
        // Every chart gets the same reading; each ChartItem picks out its own metric from it.
        for(int i =0; i<chartItems.size(); i++){
            chartItems.get(i).addEntry(picoDataInfo);
        }
    }

}
