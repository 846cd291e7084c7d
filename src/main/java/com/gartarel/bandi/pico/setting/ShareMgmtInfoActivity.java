/*
 * Lists the user's pending share requests, the devices shared with them and which of those devices
 * are favorites, all in one RecyclerView. The data arrives through three chained posts:
 * reqSharingResultList, then reqGetSharedDevList, then reqGetFavoriteDeviceList, each started from
 * the previous one's success callback. The three lists are handed to the adapter once in onCreate
 * and are then refilled in place with clear and add, so notifyDataSetChanged is enough to redraw.
 * A RESULT_OK return from either child request code runs the whole chain again.
 */
package com.gartarel.bandi.pico.setting;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.gartarel.bandi.pico.BaseActivity;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.model.SharedDevList;
import com.gartarel.bandi.pico.model.SharingResults;
import com.gartarel.bandi.pico.network.CustomCallback;
import com.gartarel.bandi.pico.network.SendPostAsyncTask;
import com.gartarel.bandi.pico.utils.MyLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShareMgmtInfoActivity extends BaseActivity {

    private static final String TAG = ShareMgmtInfoActivity.class.getSimpleName();

    /**
     * onActivityResult treats this code and the next one alike: a RESULT_OK reply reloads all
     * three lists.
     */
    public static final int REQUEST_CODE_SHARE_MGMT_DETAIL_INFO_ACTIVITY = 111;
    public static final int REQUEST_CODE_REQUEST_SHARE_CANCEL_ACTIVITY = 222;

    Context context;
    /**
     * The adapter holds this same list object, so it must be refilled in place and never
     * reassigned; the same holds for the two lists below.
     */
    private List<SharingResults.Info.SharingResult> mWaitingList;
    private List<SharedDevList.Info.Device> mSharedDevList;
    /**
     * Favorite device ids as raw pieces of the server's comma-separated string.
     */
    private ArrayList<String> mFavoriteDevList;

    RecyclerView recyclerView;
    ShareMgmtInfoActivityRecyclerAdapter shareMgmtInfoActivityRecyclerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_mgmt_info);

        context = ShareMgmtInfoActivity.this;

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        mWaitingList = new ArrayList<>();
        mSharedDevList = new ArrayList<>();
        mFavoriteDevList = new ArrayList<>();
        shareMgmtInfoActivityRecyclerAdapter = new ShareMgmtInfoActivityRecyclerAdapter(context, mWaitingList, mSharedDevList, mFavoriteDevList);
        recyclerView.setAdapter(shareMgmtInfoActivityRecyclerAdapter);

        // First run of the request chain; onActivityResult may start it again later.
        reqSharingResultList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs in onResume, so the top bar is set up again each time the screen comes back to the
        // front.
        initTopViews(getString(R.string.setting_item_shared_dev), true);
    }

    /**
     * Start of the chain: asks for all sharing results, keeps the pending ones, redraws, then asks
     * for the shared devices.
     */
    public void reqSharingResultList() {
        JSONObject params = SendPostAsyncTask.createParams(context);

        try {
            MyLog.log(TAG, "reqDeviceMgmtDetailList getWaitingList params: " + params.toString());
            SendPostAsyncTask sendPostAsyncTask = new SendPostAsyncTask(context, "GetSharingResults", params, new CustomCallback() {
                @Override
                public void completionHandler(boolean isSuccess, JSONObject data) {
                    MyLog.log(TAG, "reqDeviceMgmtDetailList getWaitingList data:" + data);

                    if (isSuccess) {
                        if (data != null) {
                            Gson gson = new Gson();
                            SharingResults sharingResults = gson.fromJson(data.toString(), SharingResults.class);

                            ArrayList<SharingResults.Info.SharingResult> latestList = sharingResults.getInfo().sharedDevicStatusList;
                            // The waiting list is refilled and redrawn here, before the shared
                            // devices are asked for.
                            mWaitingList.clear();
                            // keep only the shares still waiting for a response
                            for (int i = 0; i < latestList.size(); i++) {
                                // The match ignores case, so "request" and "REQUEST" are kept as
                                // well, while every other status is dropped.
                                if (latestList.get(i).sharing.equalsIgnoreCase("Request")) {
                                    mWaitingList.add(latestList.get(i));
                                }
                            }
                            shareMgmtInfoActivityRecyclerAdapter.notifyDataSetChanged();

                            // Only reached on success with a body; on failure the shared and
                            // favorite lists keep their previous contents.
                            reqGetSharedDevList();

                        }
                    }
                }
            });
            // Any exception thrown while building or starting the task is swallowed, and the chain
            // simply does not start.
            sendPostAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
        }
    }

    /**
     * Second step: replaces the shared-device list with the server's devices, redraws, then asks
     * for favorites.
     */
    public void reqGetSharedDevList() {
        JSONObject params = SendPostAsyncTask.createParams(context);

        try {
            MyLog.log(TAG, "reqGetSharedDevList params: " + params.toString());
            SendPostAsyncTask sendPostAsyncTask = new SendPostAsyncTask(context, "GetSharedDevList", params, new CustomCallback() {
                @Override
                public void completionHandler(boolean isSuccess, JSONObject data) {
                    if (isSuccess) {
                        if (data != null) {
                            MyLog.log(TAG, "reqGetSharedDevList params: " + data.toString());

                            // Cleared before parsing. If parsing throws, the list stays empty and
                            // is redrawn, and the favorites request is skipped.
                            mSharedDevList.clear();

                            try {
                                Gson gson = new Gson();
                                SharedDevList sharedDevList = gson.fromJson(data.toString(), SharedDevList.class);

                                mSharedDevList.addAll(sharedDevList.getInfo().devices);

                                shareMgmtInfoActivityRecyclerAdapter.notifyDataSetChanged();

                                // Favorites are asked for only once the device list is filled, so
                                // they are redrawn against current devices.
                                reqGetFavoriteDeviceList();


                            } catch (Exception e) {
                                shareMgmtInfoActivityRecyclerAdapter.notifyDataSetChanged();
                            }

                        }
                    }
                }
            });
            sendPostAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes fall through to the same reload; other codes are ignored.
        switch ( requestCode ) {
            case REQUEST_CODE_SHARE_MGMT_DETAIL_INFO_ACTIVITY:
            case REQUEST_CODE_REQUEST_SHARE_CANCEL_ACTIVITY:
                if ( resultCode == RESULT_OK ) {
                    reqSharingResultList();
                }
                break;

        }
    }


    /**
     * Last step: replaces the favorite ids with the server's "DeviceList" and redraws.
     */
    public void reqGetFavoriteDeviceList() {
        JSONObject params = SendPostAsyncTask.createParams(context);

        try {
            SendPostAsyncTask sendPostAsyncTask = new SendPostAsyncTask(context, "GetFavoriteDeviceList", params, new CustomCallback() {
                @Override
                public void completionHandler(boolean isSuccess, JSONObject info) {
                    if (isSuccess) {
                        if (info != null) {
                            MyLog.log(TAG, "reqGetFavoriteDeviceList() " + info.toString());

                            // "DeviceList" is a comma-separated list of device ids
                            try {
                                JSONObject infoJSONObject = info.getJSONObject("Info");
                                // If "Info" or "DeviceList" is missing, this throws before the
                                // clear, so the old favorites stay and no redraw happens.
                                String fovoiriteDeviceList = infoJSONObject.getString("DeviceList");
                                mFavoriteDevList.clear();
                                // org.json returns a JSON null as the text "null", which this
                                // check treats as no favorites.
                                if ( fovoiriteDeviceList != null && !fovoiriteDeviceList.trim().equals("null") ) {
                                    // Pieces are not trimmed: "a, b" gives "a" and " b", and an
                                    // empty string gives one empty id.
                                    String[] arrDev = fovoiriteDeviceList.split(",");
                                    for (int i = 0; i < arrDev.length; i++) {
                                        mFavoriteDevList.add(arrDev[i]);
                                    }
                                }

                                // Redraws even when the list ended up empty, so favorites removed
                                // on the server disappear from the list.
                                shareMgmtInfoActivityRecyclerAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            });
            sendPostAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
        }


    }

}
