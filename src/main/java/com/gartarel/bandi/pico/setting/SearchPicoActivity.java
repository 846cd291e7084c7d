/*
 * Searches for shareable devices by the description typed in a text box and shows the matches in a
 * list that loads more pages as the user scrolls. Pressing Done asks for the first page with start
 * index "0". Reaching the fully visible last row asks for the next page, using the last loaded
 * deviceId as the start index. Each reply is parsed with Gson and appended to deviceList, a list
 * shared with the adapter, after a first-page reply has cleared it. mIsLoading keeps a second page
 * request from starting while one is pending. mTotalRecordNum, the server's total, stops paging
 * once every record is loaded or after a reply fails to parse.
 */
package com.gartarel.bandi.pico.setting;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gartarel.bandi.pico.BaseActivity;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.model.SearchSharableDevice;
import com.gartarel.bandi.pico.network.CustomCallback;
import com.gartarel.bandi.pico.network.SendPostAsyncTask;
import com.gartarel.bandi.pico.utils.MyLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchPicoActivity extends BaseActivity {
    private static final String TAG = SearchPicoActivity.class.getSimpleName();

    SearchPicoActivityRecyclerAdapter searchPicoActivityRecyclerAdapter;

    RecyclerView recyclerView;
    EditText et_search_pico;

    Context context;

    String deviceDesc;
    /**
     * The same list object the adapter draws from, so every change to it must be followed by
     * notifyDataSetChanged to show.
     */
    private List<SearchSharableDevice.Info.Device> deviceList;

    /**
     * Total record count from the last parsed reply; 0 means none known and blocks paging.
     */
    private int mTotalRecordNum;
    // A search request is on its way; no next page is asked for until its reply arrives.
    private boolean mIsLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_pico);

        context = this;

        et_search_pico = findViewById(R.id.et_search_pico);

        recyclerView = findViewById(R.id.recycler_view);

        deviceDesc = getIntent().getStringExtra("deviceDescObject");

        initTopViews(getString(R.string.setting_title_search_pico), true);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        deviceList = new ArrayList<>();
        searchPicoActivityRecyclerAdapter = new SearchPicoActivityRecyclerAdapter(context, deviceList);
        recyclerView.setAdapter(searchPicoActivityRecyclerAdapter);

        et_search_pico.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action starts a search, always from the first page; the listener
                // returns true for every action.
                if(EditorInfo.IME_ACTION_DONE == actionId) {
                    reqSearchSharableDevice("0");
                }
                return true;
            }
        });

        /**
         *
         *  리스트 끝에 진입 되것을 감지 할수 있는 메소드
         *
         * */

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Next-page trigger. It fires when the last item is completely visible, no request
                // is pending and the server total exceeds the item count. For example, with 20
                // items loaded totalCount is 19, so a totalRecordNum of 21 or more triggers a
                // request.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastPos = layoutManager.findLastCompletelyVisibleItemPosition();
                int totalCount = recyclerView.getAdapter().getItemCount() -1;
                if (lastPos == totalCount) {
                    if(!mIsLoading && mTotalRecordNum != 0 && mTotalRecordNum > totalCount + 1) {
                        // The start index for a next page is the deviceId of the last loaded
                        // device, not a count of items.
                        reqSearchSharableDevice(deviceList.get(deviceList.size()-1).deviceId);
                    }
                }
            }
        });

    }


    public void reqSearchSharableDevice(String startIdx){
        JSONObject jsonObject = SendPostAsyncTask.createParams(context);
        MyLog.log(TAG, "reqSearchSharableDevice excute");
        try {
            // An empty search box sends nothing and leaves mIsLoading unchanged, so paging never
            // waits on a request that was not made.
            if(et_search_pico.length() != 0){
                // Email and name go as empty strings; only the description narrows the search.
                jsonObject.put("email", "");
                jsonObject.put("name", "");
                jsonObject.put("startIdx", startIdx);
                jsonObject.put("deviceDesc", et_search_pico.getText().toString());
                SendPostAsyncTask request = new SendPostAsyncTask(context, "SearchSharableDevice", jsonObject, new CustomCallback() {
                    @Override
                    public void completionHandler(boolean success, JSONObject jsonObject) {
                        // Cleared before anything else, on failure too, so a later scroll can ask
                        // again.
                        mIsLoading = false;
                        if(success) {
                            if(jsonObject != null) {
                                try {
                                    // The list for a new search is cleared only when its first
                                    // page arrives, so old results stay on screen while waiting.
                                    if (startIdx.equals("0")) {
                                        deviceList.clear();
                                    }

                                    Gson gson = new Gson();
                                    SearchSharableDevice model =
                                            gson.fromJson(jsonObject.toString(),
                                                    SearchSharableDevice.class);
                                        deviceList.addAll(model.getInfo().devices);

                                    // totalRecordNum arrives as a string; a non-numeric value
                                    // throws into the handler below.
                                    mTotalRecordNum = Integer.parseInt(model.getInfo().totalRecordNum);

                                    searchPicoActivityRecyclerAdapter.notifyDataSetChanged();
                                } catch (Exception ex) {
                                    // A reply without the expected fields lands here, and the
                                    // total drops to 0, which stops paging. If its Msg is still
                                    // "success" the list is emptied; a reply without Msg shows the
                                    // network error toast instead.
                                    try {
                                        mTotalRecordNum = 0;
                                        // A first page's list was cleared above; redraw it.
                                        searchPicoActivityRecyclerAdapter.notifyDataSetChanged();
                                        if ("success".equalsIgnoreCase(jsonObject.getString("Msg"))) {
                                            deviceList.clear();
                                            searchPicoActivityRecyclerAdapter.notifyDataSetChanged();
                                        }
                                    } catch (Exception exx) {
                                        Toast.makeText(context, getString(R.string.error_network_msg), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    }
                });
                request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Set after the task is handed to the thread pool; the reply handler above clears
                // it.
                mIsLoading = true;
            }
        }catch (Exception e){
            // Reached when building the request parameters throws.
            Toast.makeText(this, getString(R.string.error_network_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds five placeholder devices that carry only a description; nothing is redrawn until
     * notifyDataSetChanged is called.
     */
    public void createDummyData(){

        SearchSharableDevice.Info.Device item = new SearchSharableDevice.Info.Device();
        item.deviceDesc = "테스트1";

        SearchSharableDevice.Info.Device item2 = new SearchSharableDevice.Info.Device();
        item2.deviceDesc = "테스트2";

        SearchSharableDevice.Info.Device item3 = new SearchSharableDevice.Info.Device();
        item3.deviceDesc = "테스트3";

        SearchSharableDevice.Info.Device item4 = new SearchSharableDevice.Info.Device();
        item4.deviceDesc = "테스트4";

        SearchSharableDevice.Info.Device item5 = new SearchSharableDevice.Info.Device();
        item5.deviceDesc = "테스트5";

        deviceList.add(item);
        deviceList.add(item2);
        deviceList.add(item3);
        deviceList.add(item4);
        deviceList.add(item5);

    }
}
