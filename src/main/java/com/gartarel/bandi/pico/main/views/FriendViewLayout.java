/*
 * Builds the list of friend device cards. The constructor wires the add button and requests the
 * shared-device list. Its reply triggers a request for the favorite device ids, and that reply
 * triggers setSharedDeviceListViews, which shows only shared devices whose id is among the
 * favorites, each driven by its own FriendItemView. A failure at any step stops the chain and
 * leaves the cards already shown. changeTempViews forwards a temperature-unit change to every
 * card.
 */
package com.gartarel.bandi.pico.main.views;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.gartarel.bandi.pico.BaseApplication;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.main.MainActivity;
import com.gartarel.bandi.pico.model.SharedDevList;
import com.gartarel.bandi.pico.network.CustomCallback;
import com.gartarel.bandi.pico.network.SendPostAsyncTask;
import com.gartarel.bandi.pico.setting.SearchPicoActivity;
import com.gartarel.bandi.pico.utils.MyLog;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class FriendViewLayout {
    /**
     * The tag is taken from FriendItemView, so this class's log lines appear under that name.
     */
    private static final String TAG = FriendItemView.class.getSimpleName();

    View mParentView;
    Context mContext;

    CardView mCvFriendAddBtn;
    LinearLayout mLlContainer;

    SharedDevList mSharedDevList;
    /**
     * Null until the first build, then replaced by a new list on each rebuild.
     */
    public ArrayList<FriendItemView> mFriendItemViewList;
    /**
     * Recreated empty at the start of each favorites request and filled from its reply.
     */
    ArrayList<String> mFavoriteDevList;
    public FriendViewLayout(Context context, View parentView) {
        mParentView = parentView;
        mContext = context;

        initFindViews();
    }

    private void initFindViews() {
        mCvFriendAddBtn = mParentView.findViewById(R.id.cv_add_friend_btn);
        mLlContainer = mParentView.findViewById(R.id.ll_pico_friend_container);

        mCvFriendAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext must be an AppCompatActivity or this cast throws. The result returns to
                // that activity with request code REQ_CODE_SEARCH_PICO_ACTIVITY.
                Intent intent = new Intent(mContext, SearchPicoActivity.class);
                ((AppCompatActivity) mContext).startActivityForResult(intent, MainActivity.REQ_CODE_SEARCH_PICO_ACTIVITY);
            }
        });

        reqGetSharedDevList();
    }

    /**
     * Public so the whole chain can be re-run; each successful run ends in a full rebuild of the
     * cards.
     */
    public void reqGetSharedDevList() {
        MyLog.log(TAG, "reqGetSharedDevList excute() ");

        try {
            JSONObject params = SendPostAsyncTask.createParams(mContext);
            MyLog.log(TAG, "reqGetSharedDevList params " + params.toString());

            SendPostAsyncTask asyncTask = new SendPostAsyncTask(mContext, "GetSharedDevList", params, new CustomCallback() {
                @Override
                public void completionHandler(boolean isSuceess, JSONObject data) {
                    MyLog.log(TAG, "reqGetSharedDevList data " + data);
                    if (isSuceess && data != null) {

                        Gson gson = new Gson();
                        try {
                            // The reply is turned back into JSON text and parsed by Gson into
                            // SharedDevList.
                            JSONObject jsonObject = new JSONObject(data.toString());
                            mSharedDevList = gson.fromJson(jsonObject.toString(), SharedDevList.class);
                            MyLog.log(TAG, "reqGetSharedDevList mSharedDevList : " + mSharedDevList.toString());
                            // Favorites are requested only after the shared list is stored,
                            // because the rebuild reads both.
                            reqGetFavoriteDeviceList();

                        }
                        catch (Exception e) {
                            MyLog.log(TAG, "reqGetSharedDevList dataString err " + e.toString());
                        }

                    }
                }
            });

            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
        catch (Exception e) {
            MyLog.log(TAG, "reqGetSharedDevList Exception " + e.toString());
        }
    }

    public void reqGetFavoriteDeviceList() {

        mFavoriteDevList = new ArrayList<>();
        JSONObject params = SendPostAsyncTask.createParams(mContext);

        try {
            SendPostAsyncTask asyncTask = new SendPostAsyncTask(mContext, "GetFavoriteDeviceList", params, new CustomCallback() {
                @Override
                public void completionHandler(boolean isSuceess, JSONObject data) {
                    if (isSuceess && data != null) {
                        MyLog.log(TAG, "reqGetFavoriteDeviceList() " + data.toString());
                        try {
                            JSONObject infoObj = data.getJSONObject("Info");
                            // DeviceList is comma-separated text, and the literal text null means
                            // no favorites. Entries are not trimmed, so "a,b" gives ids "a" and
                            // "b", and only exact matches count.
                            String deviceIds = infoObj.getString("DeviceList");

                            if (deviceIds == null || deviceIds.trim().equals("null") == true) {

                            }
                            else {
                                String[] arrTemp = deviceIds.split(",");
                                for (int i=0; i<arrTemp.length; i++) {
                                    mFavoriteDevList.add(arrTemp[i]);
                                }

                            }

                            // Runs even when the favorites list is empty, which clears the
                            // container and shows no cards.
                            setSharedDeviceListViews();
                        }
                        catch (Exception e) {
                            MyLog.log(TAG, "reqGetFavoriteDeviceList response Exception e: " + e.toString());
                        }
                    }
                }
            });

            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
        catch (Exception e) {

        }
    }

    /**
     * Clears the container and discards the old card objects, then adds cards in the shared list's
     * order for devices whose id is a favorite.
     */
    public void setSharedDeviceListViews() {
        MyLog.log(TAG, "setSharedDevicListViews() ");
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mFriendItemViewList = new ArrayList<FriendItemView>();
        try {
            mLlContainer.removeAllViews();
        }
        catch (Exception e) {
        }

        for (int i=0; i<mSharedDevList.getInfo().devices.size(); i++ ) {
            if (mFavoriteDevList.contains(mSharedDevList.getInfo().devices.get(i).deviceId) == true) {
                MyLog.log(TAG, "setSharedDevicListViews " + mSharedDevList.getInfo().devices.get(i).toString());
                // Inflated with no parent, so the card gets LinearLayout params only when added to
                // the container; the cast below depends on addView running first.
                CardView listItemView = (CardView) inflater.inflate(R.layout.item_shared_device_list, null);

                mLlContainer.addView(listItemView);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listItemView.getLayoutParams();
                // Adds 15 dp of space below each card.
                params.bottomMargin = BaseApplication.getPxFromDp(mContext, 15);
                listItemView.setLayoutParams(params);
                // Each FriendItemView starts its own latest-info request at once, so every card
                // loads on its own.
                FriendItemView friendItemView = new FriendItemView(listItemView, mSharedDevList.getInfo().devices.get(i));
                mFriendItemViewList.add(friendItemView);
            }
        }

        MyLog.log(TAG, "setSharedDevicListViews() mFriendItemViewList size: " + mFriendItemViewList.size());
    }

    // 온도 데이터 값이 변했을 경우
    public void changeTempViews() {
        // Before the first build the list is null and the call does nothing.
        if (mFriendItemViewList != null) {
            for (int i=0; i<mFriendItemViewList.size(); i++ ) {
                mFriendItemViewList.get(i).changeTempDataViews();
            }
        }

    }
}
