/*
 * Shows device records as swipeable rows, where a drag from the left edge reveals a delete panel
 * and a tap on the row surface opens DevMgmtInfoActivity for that device. Tapping the delete panel
 * opens a confirmation dialog, and OK sends an unregister request through SendPostAsyncTask. The
 * adapter holds the caller's list itself, so a confirmed removal edits that same list before the
 * rows are renumbered. The swipe library's mItemManger tracks which rows are open and is kept in
 * step with each bind and removal.
 */
package com.gartarel.bandi.pico.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartarel.bandi.pico.BaseApplication;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.model.DevInfo;
import com.gartarel.bandi.pico.network.CustomCallback;
import com.gartarel.bandi.pico.network.SendPostAsyncTask;
import com.gartarel.bandi.pico.utils.MyLog;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.List;

import org.json.JSONObject;

public class DevMgmtFragmentRecyclerAdapter extends
	RecyclerSwipeAdapter<DevMgmtFragmentRecyclerAdapter.ViewHolder> {
    
    
    private static final String TAG = DevMgmtFragmentRecyclerAdapter.class
	    .getSimpleName();
    /**
     * The caller's list reference, not a copy; reqUnregisterDevice removes entries from it in
     * place, and getItemCount reads its size.
     */
    private List<DevInfo.Info.Device> devInfoList;
    private Context context;

    public DevMgmtFragmentRecyclerAdapter(Context context, List<DevInfo.Info.Device> devInfoList) {
	this.devInfoList = devInfoList;
	this.context = context;
	
	
    }

    @Override
    public DevMgmtFragmentRecyclerAdapter.ViewHolder onCreateViewHolder(
    	ViewGroup parent, int viewType) {
	// attachToRoot is false because the RecyclerView adds the row view itself.
	View v = LayoutInflater.from(parent.getContext()).inflate(
		R.layout.item_dev_mgmt, parent, false);
	return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
	final DevInfo.Info.Device item = devInfoList.get(position);

	// Drag From Left
	holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
	// rl_delete is the view revealed by a drag from the left edge; PullOut mode slides it in
	// beside the surface rather than under it.
	holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left,
		holder.rl_delete);
	
	MyLog.log(TAG, "serialNum: "+item.serialNum);
	
	// The click only asks for confirmation; the request is sent only after OK, and Cancel just
	// dismisses the dialog.
	holder.rl_delete.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View view) {
		
		
		Log.e("onClick", "position: "+position);
		
		
		BaseApplication.showDialog(context, context.getString(R.string.popup_title_delete_device), 
			context.getString(R.string.popup_text_delete_device), context.getString(R.string.popup_button_ok), context.getString(R.string.popup_button_cancel), new BaseApplication.DialogButtonClickListener() {
		    
		    @Override
		    public void callback(DialogInterface dialog, boolean isOkBtn) {
			if(isOkBtn){
			    reqUnregisterDevice(dialog, holder, position);
			}else {
			    dialog.dismiss();
			}
		    }
		});
	    }
	});
	
	holder.tv_dev_mgmt_info_title.setText(item.description);
	
	// Lets the swipe library reset or restore the open state of a recycled row for this position.
	mItemManger.bindView(holder.itemView, position);
	
	// The device record travels as a Serializable extra, and the cast requires the row's context
	// to be an Activity so the result can come back with that request code.
	holder.swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
	        Log.e("setOnClickListener", "onClick");
	        Intent intent = new Intent(view.getContext(), DevMgmtInfoActivity.class);
	        intent.putExtra("deviceDescObject", item);
	        ((Activity)view.getContext()).startActivityForResult(intent, SettingMainActivity.REQUEST_CODE_DEV_MGMT_INFO_ACTIVITY);
	    }
	});
	
	// handling different events when swiping
	holder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {

	    @Override
	    public void onClose(SwipeLayout layout) {
	    }

	    @Override
	    public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

	    }

	    @Override
	    public void onOpen(SwipeLayout layout) {

	    }

	    @Override
	    public void onStartClose(SwipeLayout layout) {

	    }

	    @Override
	    public void onStartOpen(SwipeLayout layout) {

	    }

	    @Override
	    public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

	    }
	});

    }
    
    /**
     * Asks the server to unregister the device at position. The row is removed only when the
     * reply's Msg is "success"; on any other reply, failure or exception, the list is left
     * unchanged and the failure toast is shown.
     */
    public void reqUnregisterDevice(final DialogInterface dialog, final ViewHolder holder, final int position){
	// createParams supplies the common fields; the device is identified to the server by serialNum
	// and modelName.
	JSONObject params = SendPostAsyncTask.createParams(context);
	try {
	    final  DevInfo.Info.Device item = devInfoList.get(position);
	    params.put("serialNum", item.serialNum);
	    params.put("modelName", item.modelName);
	    
	    MyLog.log(TAG,
		    "reqUnregisterDevice url: https://service.example/api/appapi/UnregisterDevice");
	    MyLog.log(TAG, "reqUnregisterDevice params: "
		    + params.toString());
	    
	    new SendPostAsyncTask(context,
		    "UnregisterDevice", params, new CustomCallback() {
			
			@Override
			public void completionHandler(boolean isSuccess,
				JSONObject data) {
			    if (isSuccess && data != null) {
				MyLog.log(TAG,
					"reqUnregisterDevice response: "
						+ data.toString());
				try {
				    // The comparison ignores case. A reply without Msg throws JSONException, which
				    // shows the failure toast.
				    if ("success".equalsIgnoreCase(data.getString("Msg"))) {
					// Order matters: the open layout is forgotten before the entry leaves the
					// list, and notifyItemRangeChanged rebinds the rows after it so they take
					// their new positions. For example, removing position 1 of 4 leaves 3 rows and
					// rebinds from position 1 with a count of 3.
					mItemManger.removeShownLayouts(holder.swipeLayout);
					devInfoList.remove(position);
					notifyItemRemoved(position);
					notifyItemRangeChanged(position, devInfoList.size());
					mItemManger.closeAllItems();
					// The dialog is dismissed only on this success path.
					dialog.dismiss();
				    } else {
					Toast.makeText(context, context.getString(R.string.toast_fail_msg), Toast.LENGTH_SHORT).show();
				    }
				} catch (Exception e) {
				    Toast.makeText(context, context.getString(R.string.toast_fail_msg), Toast.LENGTH_SHORT).show();
				}
			    } else {
				Toast.makeText(context, context.getString(R.string.toast_fail_msg), Toast.LENGTH_SHORT).show();
			    }
			}
		    }).executeOnExecutor(
		    AsyncTask.THREAD_POOL_EXECUTOR);
	} catch (Exception e) {
	    
	}
    }

    @Override
    public int getItemCount() {
	return devInfoList.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
	// Tells the swipe library which view inside each row is the SwipeLayout; every row uses the
	// same id.
	return R.id.swipe;
    }

    /**
     * Looks up each row's views once, when the row is created, so binding only fills them in.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
	public View view;
	public SwipeLayout swipeLayout;
	public RelativeLayout rl_gotoinfo;
	public RelativeLayout rl_delete;
	public ImageView iv_next;
	public TextView tv_dev_mgmt_info_title;
	public TextView tv_delete;

	public ViewHolder(View itemView) {
	    super(itemView);
	    view = itemView;
	    swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
	    rl_gotoinfo = (RelativeLayout) itemView.findViewById(R.id.rl_gotoinfo);
	    rl_delete = (RelativeLayout) itemView.findViewById(R.id.rl_delete);
	    iv_next = (ImageView) itemView.findViewById(R.id.iv_next);
	    tv_dev_mgmt_info_title = (TextView) itemView.findViewById(R.id.tv_dev_mgmt_info_title);
	    tv_delete = (TextView) itemView.findViewById(R.id.tv_delete);
	    
	}
    }
}
