/*
 * Shows the account's devices in a swipeable list. onCreateView sets up the RecyclerView, starts
 * the GetDevInfo request and attaches an adapter that holds the same devInfoList instance. When
 * the reply arrives, the callback refills that shared list from the parsed DevInfo and notifies
 * the adapter, so the list object is only ever changed in place and never replaced. A failed,
 * empty or unreadable reply shows a network error toast.
 */
package com.gartarel.bandi.pico.setting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.model.DevInfo;
import com.gartarel.bandi.pico.network.CustomCallback;
import com.gartarel.bandi.pico.network.SendPostAsyncTask;
import com.gartarel.bandi.pico.utils.MyLog;
import com.daimajia.swipe.util.Attributes;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DevMgmtFragment extends Fragment {

    private static final String TAG = DevMgmtFragment.class.getSimpleName();

    RecyclerView recyclerView;

    /**
     * Shared with the adapter by reference; rows change only through clear, addAll or add,
     * followed by notifyDataSetChanged.
     */
    private List<DevInfo.Info.Device> devInfoList;
    DevMgmtFragmentRecyclerAdapter devMgmtFragmentRecyclerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dev_mgmt, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        devInfoList = new ArrayList<>();

        // The request starts before the adapter is assigned, and its callback uses
        // devMgmtFragmentRecyclerAdapter, so the adapter must be set by the time the reply is
        // handled.
        reqGetDevInfo();
        devMgmtFragmentRecyclerAdapter = new DevMgmtFragmentRecyclerAdapter(getActivity(), devInfoList);
        // Single mode in the swipe library lets only one row stay swiped open at a time.
        devMgmtFragmentRecyclerAdapter.setMode(Attributes.Mode.Single);
        recyclerView.setAdapter(devMgmtFragmentRecyclerAdapter);
        recyclerView.setOnScrollListener(onScrollListener);

        return v;
    }


    /**
     * Only logs scroll state changes; onScrolled adds nothing to the default behaviour.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            Log.e("ListView", "onScrollStateChanged");
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    public void reqGetDevInfo(){

        JSONObject params = SendPostAsyncTask.createParams(getActivity());
        MyLog.log(TAG, "getDeviceInfo: params: "+params.toString());

        try {
            SendPostAsyncTask request = new SendPostAsyncTask(getActivity(), "GetDevInfo", params, new CustomCallback() {
                @Override
                public void completionHandler(boolean success, JSONObject _info) {
                    // The user may have left the screen; a detached fragment has no strings.
                    if (!isAdded()) {
                        return;
                    }
                    if (success) {
                        if (_info != null) {
                            try {
                                MyLog.log(TAG, "getDeviceInfo: " + _info.toString());
                                // Cleared before parsing so that a reload replaces the rows
                                // instead of appending to them. On a parse exception the emptied
                                // list is redrawn and the network error is shown.
                                devInfoList.clear();
                                Gson gson = new Gson();
                                DevInfo devInfo = gson.fromJson(_info.toString(), DevInfo.class);
                                MyLog.log(TAG, "reqGetDevInfo "+devInfo.toString());

                                // A null Info or devices field throws here and lands in the same
                                // catch as a parse error.
                                devInfoList.addAll(devInfo.getInfo().devices);

                                devMgmtFragmentRecyclerAdapter.notifyDataSetChanged();

                            }catch (Exception e){
                                devMgmtFragmentRecyclerAdapter.notifyDataSetChanged();
                                Toast.makeText(getActivity(), getString(R.string.error_network_msg), Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(getActivity(), getString(R.string.error_network_msg), Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(getActivity(), getString(R.string.error_network_msg), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Running on the thread pool lets this request proceed alongside other AsyncTasks
            // instead of queueing behind them.
            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }catch (Exception e){}
    }

    /**
     * Appends six Device entries that carry only a description to the end of the current list; the
     * caller must notify the adapter to show them.
     */
    public void createDummyData(){
        DevInfo.Info.Device dd1 = new DevInfo.Info.Device();
        dd1.description = "테스트1";
        DevInfo.Info.Device dd2 = new DevInfo.Info.Device();
        dd2.description = "테스트2";
        DevInfo.Info.Device dd3 = new DevInfo.Info.Device();
        dd3.description = "테스트3";
        DevInfo.Info.Device dd4 = new DevInfo.Info.Device();
        dd4.description = "테스트4";
        DevInfo.Info.Device dd5 = new DevInfo.Info.Device();
        dd5.description = "테스트5";
        DevInfo.Info.Device dd6 = new DevInfo.Info.Device();
        dd6.description = "테스트6";

        devInfoList.add(dd1);
        devInfoList.add(dd2);
        devInfoList.add(dd3);
        devInfoList.add(dd4);
        devInfoList.add(dd5);
        devInfoList.add(dd6);
    }

}
