/*
 * Drives a swipeable RecyclerView that shows two sections in one list: pending share requests from
 * waitingList come first, then shared devices from deviceList. A row's adapter position picks its
 * section. Positions below waitingList.size() index waitingList directly, and later positions
 * index deviceList at an offset of waitingList.size(). Device rows can toggle a favorite star
 * through a SetFavoriteDeviceList post, capped at five favorites, or cancel sharing through a
 * CancelDevSharing post after a confirm dialog. The adapter keeps the caller's list objects and
 * changes them in place, and favoriteDevList decides which stars are drawn.
 */
package com.gartarel.bandi.pico.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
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
import com.gartarel.bandi.pico.model.SharedDevList;
import com.gartarel.bandi.pico.model.SharingResults;
import com.gartarel.bandi.pico.network.CustomCallback;
import com.gartarel.bandi.pico.network.SendPostAsyncTask;
import com.gartarel.bandi.pico.utils.MyLog;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * getItemCount and every position check depend on waitingList rows staying ahead of deviceList
 * rows.
 */
public class ShareMgmtInfoActivityRecyclerAdapter extends RecyclerSwipeAdapter<ShareMgmtInfoActivityRecyclerAdapter.ViewHolder> {

    private static final String TAG = ShareMgmtInfoActivityRecyclerAdapter.class.getSimpleName();
    /**
     * Pending requests, at positions 0 to size-1.
     */
    private List<SharingResults.Info.SharingResult> waitingList;
    /**
     * Shared devices, starting at position waitingList.size().
     */
    private List<SharedDevList.Info.Device> deviceList;
    private Context context;
    /**
     * Device ids that are currently favorites. The adapter changes this list only after the server
     * accepts a toggle, and its size enforces the five-item cap.
     */
    private ArrayList<String> favoriteDevList;

    public ShareMgmtInfoActivityRecyclerAdapter(Context context, List<SharingResults.Info.SharingResult> waiting, List<SharedDevList.Info.Device> devices, ArrayList<String> myFavoriteDevList) {
        this.context = context;
        this.waitingList = waiting;
        this.deviceList = devices;
        this.favoriteDevList = myFavoriteDevList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_mgmt_info, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // Each branch fills this in, and the image is loaded once after both branches.
        String profileImg = "";

        // Example: with 2 waiting entries and 3 devices, positions 2, 3 and 4 map to deviceList
        // indexes 0, 1 and 2.
        if(position >= waitingList.size()) {

            final SharedDevList.Info.Device deviceItem = deviceList.get(position - waitingList.size());

            // Only the first device row shows the section header. Other rows must set it to GONE
            // because a recycled holder may still show a header.
            if((position - waitingList.size()) == 0) {
                viewHolder.tv_title.setVisibility(View.VISIBLE);
                viewHolder.tv_title.setText(R.string.setting_item_shared_dev);
            }else{
                viewHolder.tv_title.setVisibility(View.GONE);
            }

            // A fully transparent color replaces the grey background a recycled waiting row may
            // have left.
            viewHolder.ll_item_box.setBackgroundColor(Color.parseColor("#00ff0000"));
            viewHolder.iv_icon_in_out.setImageResource(R.drawable.icon_in);
            viewHolder.tv_share_mgmt_info_title.setText(deviceItem.description);
            viewHolder.tv_share_mgmt_info_name.setVisibility(View.GONE);
            profileImg = deviceItem.profileImg;
            viewHolder.iv_favorite_star.setVisibility(View.VISIBLE);
            // A recycled waiting row comes with its swipe switched off.
            viewHolder.swipeLayout.setSwipeEnabled(true);
            viewHolder.iv_favorite_star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reqSetFavoriteDeviceList(viewHolder, deviceItem.deviceId);
                }
            });

            // The star image is set on every bind from favoriteDevList, so a recycled holder never
            // keeps another device's star state.
            if(favoriteDevList.contains(deviceItem.deviceId)) {
                setActiveFavorite(viewHolder, true);
            }else {
                setActiveFavorite(viewHolder, false);
            }
        }else{
            // Waiting rows carry no favorite, so the star is hidden. The device branch makes it
            // visible again.
            viewHolder.iv_favorite_star.setVisibility(View.GONE);
            final SharingResults.Info.SharingResult requsetDataset = waitingList.get(position);

            // The header appears only on the first waiting row, at position 0.
            if(position == 0) {
                viewHolder.tv_title.setVisibility(View.VISIBLE);
                viewHolder.tv_title.setText(R.string.setting_label_list_waiting_accept);
            }else{
                viewHolder.tv_title.setVisibility(View.GONE);
            }

            viewHolder.ll_item_box.setBackgroundColor(ContextCompat.getColor(context, R.color.color_multiple_recyclerview_gery_background));
            viewHolder.iv_icon_in_out.setImageResource(R.drawable.icon_wating);
            viewHolder.tv_share_mgmt_info_title.setText(requsetDataset.deviceDesc);
            viewHolder.tv_share_mgmt_info_name.setVisibility(View.VISIBLE);
            viewHolder.tv_share_mgmt_info_name.setText(requsetDataset.name);

            MyLog.log(TAG, "name: "+requsetDataset.name);
            profileImg = requsetDataset.profileImg;
            // Swiping is turned off for waiting rows.
            viewHolder.swipeLayout.setSwipeEnabled(false);

        }
        // Glide loads the picture chosen by whichever branch ran, either the device or the
        // requester profile image.
        BaseApplication.showGlideImg(context, profileImg, viewHolder.iv_user_image);

        viewHolder.tv_share_mgmt_info_name.setVisibility(position >= waitingList.size() ? View.GONE : View.VISIBLE);

        // position is captured when the row is bound. The removals below call
        // notifyItemRangeChanged so that the rows after a removal rebind and capture their new
        // positions.
        viewHolder.rl_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {


                Log.e("onClick", "position: "+position);

                if(position >= waitingList.size()){

                    // A device row asks for confirmation before any request is sent. Only a tap on
                    // OK (isOK true) goes on to cancel.
                    BaseApplication.showDialog(context, null, context.getString(R.string.popup_text_cancel_request), context.getString(R.string.popup_button_ok), context.getString(R.string.popup_button_cancel), new BaseApplication.DialogButtonClickListener(){
                        @Override
                        public void callback(DialogInterface dialog, boolean isOK) {
                            if(isOK){
                                // Cancels by the device's sharedId, not its deviceId.
                                reqCancelDevSharing(viewHolder, position, deviceList.get(position - waitingList.size()).sharedId);
                            }
                        }
                    });

                }else{
                    // A waiting row is removed from the list only locally, with no server request.
                    waitingList.remove(position);
                    notifyItemRemoved(position);
                    // Example: with 3 waiting entries and 2 devices, deleting position 1 leaves 2
                    // waiting entries. Rows from 1 onward then rebind, so their listeners see the
                    // shifted positions.
                    notifyItemRangeChanged(position, waitingList.size() + deviceList.size());
                }
            }
        });
        viewHolder.rl_gotoinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Device rows open the detail screen and waiting rows open the request-cancel
                // screen. Each uses its own request code, so the calling activity can tell the
                // results apart.
                if(position >= waitingList.size()) {
                    Intent intent = new Intent(v.getContext(), ShareMgmtDetailInfoActivity.class);
                    // The device object goes in as an extra, so its type must be serializable or
                    // parcelable for putExtra to accept it.
                    intent.putExtra("sharedDevObject", deviceList.get(position - waitingList.size()));
                    ((Activity)v.getContext()).startActivityForResult(intent, ShareMgmtInfoActivity.REQUEST_CODE_SHARE_MGMT_DETAIL_INFO_ACTIVITY);

                    MyLog.log(TAG, "send ShareMgmtDetailInfoActivity data "+deviceList.get(position - waitingList.size()).toString());
                }else{
                    Intent intent = new Intent(v.getContext(), RequsetShareCancelActivity.class);
                    intent.putExtra("watingUserObject", waitingList.get(position));
                    ((Activity)v.getContext()).startActivityForResult(intent, ShareMgmtInfoActivity.REQUEST_CODE_REQUEST_SHARE_CANCEL_ACTIVITY);
                }
            }
        });


        // The listener's methods are all empty, so swipe events trigger nothing beyond the
        // layout's own behavior.
        viewHolder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {

            }

            @Override
            public void onOpen(SwipeLayout layout) {

            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {

            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

            }
        });
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row returns the same swipe id. The swipe library uses this id to find the
        // SwipeLayout it tracks for open and close state.
        return R.id.swipe;
    }

    @Override
    public int getItemCount() {
        // The item count is the two sections added together, with no extra rows for headers;
        // headers are drawn inside the first row of each section.
        return waitingList.size() + deviceList.size();
    }

    /**
     * Caches the row's views once per inflated layout. iv_user_image is bound to the
     * R.id.iv_owner_image view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView iv_user_image;
        public ImageView iv_icon_in_out;
        public TextView tv_share_mgmt_info_title;
        public TextView tv_share_mgmt_info_name;
        public RelativeLayout rl_gotoinfo;
        public RelativeLayout rl_delete;
        public SwipeLayout swipeLayout;
        public ImageView iv_favorite_star;
        public TextView tv_title;
        public LinearLayout ll_item_box;

        public ViewHolder(View itemView) {
            super(itemView);

            rl_gotoinfo = (RelativeLayout)itemView.findViewById(R.id.rl_gotoinfo);
            rl_delete = (RelativeLayout)itemView.findViewById(R.id.rl_delete);

            iv_user_image = (CircleImageView)itemView.findViewById(R.id.iv_owner_image);
            iv_icon_in_out = (ImageView)itemView.findViewById(R.id.iv_icon_in_out);
            iv_favorite_star = (ImageView)itemView.findViewById(R.id.iv_favorite_star);
            tv_share_mgmt_info_title = (TextView)itemView.findViewById(R.id.tv_share_mgmt_info_title);
            tv_share_mgmt_info_name = (TextView)itemView.findViewById(R.id.tv_share_mgmt_info_name);
            tv_title = (TextView)itemView.findViewById(R.id.tv_title);
            ll_item_box = (LinearLayout)itemView.findViewById(R.id.ll_item_box);

            swipeLayout = (SwipeLayout)itemView.findViewById(R.id.swipe);
        }
    }

    /**
     * Sends the whole favorite list as it would be after toggling deviceId. Example: with 5
     * favorites, tapping a non-favorite shows the "full" toast, while tapping a current favorite
     * still sends the list of 4 that remain.
     */
    public void reqSetFavoriteDeviceList(final ViewHolder viewHolder, final String deviceId){

        // Removing an existing favorite is always allowed; only adding is capped
        if(favoriteDevList.size() < 5 || favoriteDevList.contains(deviceId)) {

            String deviceListParam = "";

            JSONObject params = SendPostAsyncTask.createParams(context);
            ArrayList<String> deviceIdList = new ArrayList<>();
            // Works on a copy because convertListToString adds or removes the id from the list it
            // gets. favoriteDevList must stay unchanged until the server confirms.
            deviceIdList.addAll(favoriteDevList);
            try {

                // Example: favorites [a,b] with deviceId c gives "a,b,c", and deviceId a gives
                // "b".
                deviceListParam = convertListToString(deviceIdList, deviceId);

                MyLog.log(TAG, "SetFavoriteDeviceList deviceId: " + deviceId + " ,deviceIdList: " + deviceIdList + " ,deviceListParam: " + deviceListParam);


                // When removing the only favorite leaves an empty string, the deviceIdList
                // parameter is left out of the request.
                if (deviceListParam != null && deviceListParam.trim().length() > 0) {
                    params.put("deviceIdList", deviceListParam);
                }

                new SendPostAsyncTask(context, "SetFavoriteDeviceList", params, new CustomCallback() {
                    @Override
                    public void completionHandler(boolean isSuccess, JSONObject responseObject) {
                        if (isSuccess && responseObject != null) {

                            // Raises a shared flag in BaseApplication to record that the favorite
                            // set has changed.
                            BaseApplication.isChangedFavoriteDevice = true;

                            MyLog.log(TAG, "reqSetFavoriteDeviceList() res data: " + responseObject);
                            // Toggles the local list to match what was sent. The contains check
                            // gives the same answer the earlier convertListToString call did,
                            // because favoriteDevList was not changed in between.
                            if (favoriteDevList.contains(deviceId)) {
                                favoriteDevList.remove(deviceId);
                                setActiveFavorite(viewHolder, false);
                            } else {
                                favoriteDevList.add(deviceId);
                                setActiveFavorite(viewHolder, true);
                            }
                            // The holder may show another device by now; a redraw stars each row
                            // from favoriteDevList.
                            notifyDataSetChanged();

                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } catch (Exception e) {
            }


        }else{
            Toast.makeText(context, context.getString(R.string.popup_alert_full_favorite), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the device only when the response's Msg field equals "success", ignoring case. It
     * then sets RESULT_OK and finishes the hosting activity, so context must be a
     * ShareMgmtInfoActivity. Any failure, including a missing Msg, shows the fail toast.
     */
    private void reqCancelDevSharing(final ViewHolder holder, final int position, String sharedIds){

        JSONObject params = SendPostAsyncTask.createParams(context);
        try {
            params.put("shareIdList", sharedIds);

            new SendPostAsyncTask(context, "CancelDevSharing", params, new CustomCallback() {
                @Override
                public void completionHandler(boolean isSuccess, JSONObject responseObject) {
                    if (isSuccess && responseObject != null) {

                        try{

                            if("success".equalsIgnoreCase(responseObject.getString("Msg"))){

                                // The device index is recomputed from the captured position, using
                                // the same offset as in onBindViewHolder.
                                deviceList.remove(position - waitingList.size());
                                Toast.makeText(context, context.getString(R.string.toast_cancel_dev_sharing_success_msg), Toast.LENGTH_SHORT).show();
                                ((ShareMgmtInfoActivity)context).setResult(Activity.RESULT_OK);
                                ((ShareMgmtInfoActivity)context).finish();

                                // Tells the swipe manager to forget the removed row's layout and
                                // close all open items, so that no row stays marked as swiped open
                                // after the list shifts.
                                mItemManger.removeShownLayouts(holder.swipeLayout);
                                notifyItemRemoved(position);
                                // Rows from the removed position onward rebind, which refreshes
                                // their captured positions.
                                notifyItemRangeChanged(position, waitingList.size() + deviceList.size());
                                mItemManger.closeAllItems();
                            }else{
                                Toast.makeText(context, context.getString(R.string.toast_fail_msg), Toast.LENGTH_SHORT).show();
                            }

                        }catch (Exception e){
                            Toast.makeText(context, context.getString(R.string.toast_fail_msg), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(context, context.getString(R.string.toast_fail_msg), Toast.LENGTH_SHORT).show();
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
        }
    }
    /**
     * The inactive star gets a grey SRC_ATOP tint on its drawable. The active star only swaps the
     * image resource.
     */
    private void setActiveFavorite(ViewHolder viewHolder, boolean isActive){

        if(isActive) {
            viewHolder.iv_favorite_star.setImageResource(R.drawable.favorite_icon);
        }else{
            viewHolder.iv_favorite_star.setImageResource(R.drawable.favorite_icon_inactive);
            viewHolder.iv_favorite_star.getDrawable().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.colorGrayText2), PorterDuff.Mode.SRC_ATOP));
        }
    }

    // Toggles deviceId in the list, then joins the list with commas
    private String convertListToString(ArrayList<String> list, String deviceId){

        // The list starts with no items, so the result is "" when the list becomes empty.
        String str = "";
        if(list.contains(deviceId))
            list.remove(deviceId);
        else
            list.add(deviceId);

        // The first item is written bare and every later item is added with a leading comma, so
        // the string has no comma at either end.
        for(int i = 0; i < list.size(); i++){

            if(i == 0)
                str = list.get(i);
            else
                str += "," + list.get(i);
        }

        return str;
    }

}
