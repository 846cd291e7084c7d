/*
 * Feeds a swipeable RecyclerView that shows two lists of users for one device, one after the
 * other: pending share requests first, then users the device is already shared with. Positions
 * below the waiting list's size index that list, the rest are offset by that size into the shared
 * list, and getItemCount adds both sizes. Waiting rows cannot be swiped and open
 * RequestShareReceiveActivity when tapped. Shared rows swipe to a delete button that, after a
 * confirmation dialog, posts a ReleaseDevSharing request and removes the row once the server
 * reports success.
 */
package com.gartarel.bandi.pico.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartarel.bandi.pico.BaseApplication;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.model.SharedUserList;
import com.gartarel.bandi.pico.model.WaitingListForDevice;
import com.gartarel.bandi.pico.network.CustomCallback;
import com.gartarel.bandi.pico.network.SendPostAsyncTask;
import com.gartarel.bandi.pico.utils.MyLog;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.List;

import org.json.JSONObject;

public class DevMgmtInfoActivityRecyclerAdapter extends RecyclerSwipeAdapter<DevMgmtInfoActivityRecyclerAdapter.ViewHolder> {

    private static final String TAG = DevMgmtInfoActivityRecyclerAdapter.class.getSimpleName();

    // 받은 공유 정보 요청 -> 받은 공유 정보 승인
    public static final int REQUEST_CODE_REQUEST_SHARE_RECEIVE_ACTIVITY = 11;

    /**
     * Used for dialogs, strings, colours, image loading and the network request; the Activity that
     * starts RequestShareReceiveActivity comes from the clicked view's context instead.
     */
    private Context context;
    /**
     * Both lists are held by reference, not copied, so a successful release also removes the entry
     * from the caller's list.
     */
    private List<WaitingListForDevice.Info.WaitingUser> waitingUserList;
    private List<SharedUserList.Info.Users.User> userList;

    public DevMgmtInfoActivityRecyclerAdapter(
            Context context,
            List<WaitingListForDevice.Info.WaitingUser> waitingUserList,
            List<SharedUserList.Info.Users.User> userList
    ){
        this.context = context;
        this.waitingUserList = waitingUserList;
        this.userList = userList;
    }

    @Override
    public DevMgmtInfoActivityRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView adds the view itself; the layout must contain
        // every id ViewHolder looks up, including R.id.swipe.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dev_mgmt_info, parent, false);
        return new DevMgmtInfoActivityRecyclerAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final DevMgmtInfoActivityRecyclerAdapter.ViewHolder holder, final int position) {

        // Positions are split by the waiting list's size. Example: with 2 waiting and 3 shared
        // users, positions 0 and 1 are waiting users, and position 3 maps to shared index 3 - 2 =
        // 1.
        if(position >= waitingUserList.size()){

            final SharedUserList.Info.Users.User user = userList.get(position - waitingUserList.size());

            // The header shows only on the first shared user; it is set both ways because a
            // recycled holder may still show a header from another row.
            if(position - waitingUserList.size() == 0) {
                holder.tv_title.setVisibility(View.VISIBLE);
                holder.tv_title.setText(R.string.setting_label_list_shared_user);
            }
            else {
                holder.tv_title.setVisibility(View.GONE);
            }

            // In #AARRGGBB form the alpha is 00, so the row gets a fully transparent background
            // instead of the grey used for waiting rows.
            holder.ll_item_box.setBackgroundColor(Color.parseColor("#00ff0000"));
            holder.iv_icon_in_out.setImageResource(R.drawable.icon_out);
            holder.tv_dev_mgmt_info_title.setText(user.name);
            // a recycled holder may come from a waiting item with swiping disabled
            holder.swipeLayout.setSwipeEnabled(true);
            BaseApplication.showGlideImg(context, userList.get(position - waitingUserList.size()).profileImg, holder.iv_user_image);

            // The position captured here is the one at bind time; after a removal,
            // notifyItemRangeChanged rebinds the following rows so their listeners get new
            // positions.
            holder.rl_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("onClick", "position: " + position);
                    BaseApplication.showDialog(context, null,
                            context.getString(R.string.popup_text_delete_share_info),
                            context.getString(R.string.popup_button_ok),
                            context.getString(R.string.popup_button_cancel)
                            , new BaseApplication.DialogButtonClickListener() {
                                @Override
                                public void callback(DialogInterface dialogInterface, boolean check) {
                                    // The release is requested only when the dialog callback
                                    // reports true; otherwise the row stays as it is.
                                    if (check == true) {
                                        reqReleaseDevSharing(holder,position);
                                    }
                                }
                            });
                }
            });
        }
        else{
            final WaitingListForDevice.Info.WaitingUser user = waitingUserList.get(position);

            // If the waiting list is empty, no row gets this header and the shared-user header
            // sits at position 0 instead.
            if(position == 0) {
                holder.tv_title.setVisibility(View.VISIBLE);
                holder.tv_title.setText(R.string.setting_label_list_recv_share);
            }
            else {
                holder.tv_title.setVisibility(View.GONE);
            }

            holder.ll_item_box.setBackgroundColor(ContextCompat.getColor(context, R.color.color_multiple_recyclerview_gery_background));
            holder.iv_icon_in_out.setImageResource(R.drawable.icon_wating);
            holder.tv_dev_mgmt_info_title.setText(user.name);
            // With swiping off, the delete button cannot be reached on waiting rows.
            holder.swipeLayout.setSwipeEnabled(false);
            BaseApplication.showGlideImg(context, waitingUserList.get(position).profileImg, holder.iv_user_image);
        }

        // Set on every row but only acts for waiting positions; taps on shared-user rows do
        // nothing.
        holder.rl_gotoinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(position < waitingUserList.size()) {
                    Intent intent = new Intent(v.getContext(), RequestShareReceiveActivity.class);
                    // putExtra needs the waiting user to implement Serializable. The result comes
                    // back to the hosting Activity under request code 11.
                    intent.putExtra("watingUserObject", waitingUserList.get(position));
                    ((Activity)v.getContext()).startActivityForResult(intent, REQUEST_CODE_REQUEST_SHARE_RECEIVE_ACTIVITY);
                }
            }
        });

        //item event setting
        holder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onClose(SwipeLayout layout) {
                //when the SurfaceView totally cover the BottomView.

            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                //you are swiping.

            }

            @Override
            public void onStartOpen(SwipeLayout layout) {

            }

            @Override
            public void onOpen(SwipeLayout layout) {
                //when the BottomView totally show.

            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                //when user's hand released.
            }
        });
    }

    @Override
    public int getItemCount() {
        // Waiting users come first, so this total is also one past the last shared-user position.
        return waitingUserList.size() + userList.size();
    }

    /**
     * Sends the release for the shared user at this adapter position and, on success, removes that
     * row from the data and the view. The position must be at or past the waiting list's size,
     * which holds because only shared rows wire up the delete button.
     */
    private void reqReleaseDevSharing(final ViewHolder holder, final int position){

        JSONObject params = SendPostAsyncTask.createParams(context);

        // If building the params throws, the outer catch swallows it and nothing is sent or shown.
        try {
            // The share id goes under the shareIdList key as a single value; the other request
            // fields come from createParams.
            params.put("shareIdList", userList.get(position - waitingUserList.size()).shareId);
            MyLog.log(TAG,"reqReleaseDevSharing params : " + params.toString());
            SendPostAsyncTask request = new SendPostAsyncTask(context
                    ,"ReleaseDevSharing"
                    ,params ,new CustomCallback() {
                @Override
                public void completionHandler(boolean isSuccess, JSONObject data) {
                    // A failed request or a null response is dropped silently and the row stays.
                    if(isSuccess && data != null){

                        MyLog.log(TAG,"reqReleaseDevSharing data: " + data.toString());

                        try {
                            // The comparison ignores case; any other Msg text is shown as a toast,
                            // and a missing Msg key throws and is only logged.
                            if("success".equalsIgnoreCase(data.getString("Msg"))) {

                                if(position >= waitingUserList.size()){
                                    userList.remove(position - waitingUserList.size());
                                }
                                else{
                                    waitingUserList.remove(position);
                                }
                                // remove item and close all if present layout
                                mItemManger.removeShownLayouts(holder.swipeLayout);
                                notifyItemRemoved(position);
                                notifyItemRangeChanged(position, waitingUserList.size() + userList.size());
                                mItemManger.closeAllItems();

                            }else
                            {
                                Toast.makeText(context, data.getString("Msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            MyLog.log(TAG,"reqReleaseDevSharing Exception: " + e.toString());
                        }
                    }

                }
            });
            // Runs on AsyncTask's shared thread pool rather than its default serial queue, so it
            // is not held up behind other tasks.
            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) { }

    }

    /**
     * Every row uses the same SwipeLayout id; the library's item manager uses it to find the swipe
     * layout in each item.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * Caches the views of one item_dev_mgmt_info row so binding does not search the view tree each
     * time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public SwipeLayout swipeLayout;
        public RelativeLayout rl_gotoinfo;
        public RelativeLayout rl_delete;

        public TextView tv_title;
        public TextView tv_dev_mgmt_info_title;
        public TextView tv_delete;

        public ImageView iv_user_image;
        public ImageView iv_icon_in_out;
        public LinearLayout ll_item_box;

        public ViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            rl_gotoinfo = (RelativeLayout) itemView.findViewById(R.id.rl_gotoinfo);
            rl_delete = (RelativeLayout) itemView.findViewById(R.id.rl_delete);

            // The user image is bound to the view with id iv_owner_image.
            iv_user_image = (ImageView) itemView.findViewById(R.id.iv_owner_image);
            iv_icon_in_out = (ImageView) itemView.findViewById(R.id.iv_icon_in_out);

            tv_dev_mgmt_info_title = (TextView) itemView.findViewById(R.id.tv_dev_mgmt_info_title);
            tv_delete = (TextView) itemView.findViewById(R.id.tv_delete);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);

            ll_item_box = (LinearLayout) itemView.findViewById(R.id.ll_item_box);
        }
    }
}
