/*
 * Adapter that draws each searchable device as a row and opens the share-request screen when a row
 * is tapped. It keeps the caller's list by reference, so rows reflect the list as it stands when
 * the caller notifies the adapter.
 */
package com.gartarel.bandi.pico.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartarel.bandi.pico.BaseApplication;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.model.SearchSharableDevice;
import com.gartarel.bandi.pico.utils.MyLog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SearchPicoActivityRecyclerAdapter extends RecyclerView.Adapter<SearchPicoActivityRecyclerAdapter.ViewHolder> {

    /**
     * Request code for the share-request screen; its result goes to onActivityResult of the
     * Activity hosting the list.
     */
    private static final int REQUEST_CODE_REQUEST_SHARE_SEND_ACTIVITY =  1111;
    private static final String TAG = SearchPicoActivityRecyclerAdapter.class.getSimpleName();


    private List<SearchSharableDevice.Info.Device> deviceList;
    private Context context;

    public SearchPicoActivityRecyclerAdapter(Context context, List<SearchSharableDevice.Info.Device> deviceList) {
        this.context = context;
        this.deviceList = deviceList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_pico, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Captured as final so the click listener opens the device this row showed when it was
        // bound.
        final SearchSharableDevice.Info.Device deviceItem = deviceList.get(position);

        MyLog.log(TAG, "deviceItem: "+deviceItem.toString());

        holder.tv_search_pico_title.setText(deviceItem.deviceDesc);

        holder.ll_item_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The row's context is cast to Activity to start the screen for a result, so the
                // list must sit directly in an Activity context. The whole device object is passed
                // under "deviceDescObject".
                Intent intent = new Intent(view.getContext(), RequestShareSendActivity.class);
                intent.putExtra("deviceDescObject", deviceItem);

                ((Activity)view.getContext()).startActivityForResult(intent,REQUEST_CODE_REQUEST_SHARE_SEND_ACTIVITY);

            }
        });

        // The profile image loads through BaseApplication.showGlideImg with the context given to
        // the constructor.
        BaseApplication.showGlideImg(context,deviceItem.profileImg,holder.iv_user_image);
    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }


    /**
     * Holds the views of one row, looked up once when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout ll_item_box;
        public CircleImageView iv_user_image;
        public TextView tv_search_pico_title,tv_search_pico_name;

        public View view;

        public ViewHolder(View v){
            super(v);
            view = v;

            ll_item_box = v.findViewById(R.id.ll_item_box);
            iv_user_image = v.findViewById(R.id.iv_owner_image);
            tv_search_pico_title = v.findViewById(R.id.tv_search_pico_title);
            tv_search_pico_name = v.findViewById(R.id.tv_search_pico_name);

        }

    }


}
