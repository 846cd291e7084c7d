/*
 * Shows one device's description in an editable title field, together with a list of its waiting
 * users and shared users. The device record arrives as an intent extra, and every request uses its
 * deviceId. Loading is chained: the waiting-list reply, when successful, starts the first
 * shared-user page, and only the shared-user reply notifies the adapter. Scrolling to the end asks
 * for the next shared-user page, keyed on the last shareId. Save sends the new description and
 * finishes on success, and coming back with RESULT_OK from the share-request screen reloads both
 * lists.
 */
package com.gartarel.bandi.pico.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.gartarel.bandi.pico.BaseActivity;
import com.gartarel.bandi.pico.BaseApplication;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.model.DevInfo;
import com.gartarel.bandi.pico.model.SharedUserList;
import com.gartarel.bandi.pico.model.WaitingListForDevice;
import com.gartarel.bandi.pico.network.CustomCallback;
import com.gartarel.bandi.pico.network.SendPostAsyncTask;
import com.gartarel.bandi.pico.utils.MyLog;
import com.daimajia.swipe.util.Attributes;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DevMgmtInfoActivity extends BaseActivity {

    
    private static final String TAG = DevMgmtInfoActivity.class.getSimpleName();
    private DevInfo.Info.Device mDevice;
    
    private List<WaitingListForDevice.Info.WaitingUser> waitingUserDetailList; //일시정지,승낙대기 목록
    private List<SharedUserList.Info.Users.User> sharedUserDetailList; //공유한 사람들 목록

    RecyclerView recyclerView;
    DevMgmtInfoActivityRecyclerAdapter devMgmtInfoActivityRecyclerAdapter;
    EditText et_dev_mgmt_title;
    ImageView iv_bt_edit;
    Button btn_cancel;
    Button btn_save;
    private int mTotalRecordNum;
    // A shared-user request is on its way; scrolling asks for no more until its reply arrives.
    private boolean mIsLoading;
    
    Context context;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_dev_mgmt_info);
	context = this;
	recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
	et_dev_mgmt_title = (EditText) findViewById(R.id.et_dev_mgmt_title);
	iv_bt_edit = (ImageView) findViewById(R.id.iv_bt_edit);
	btn_cancel = (Button) findViewById(R.id.btn_cancel);
	btn_save = (Button) findViewById(R.id.btn_save);
	
	// The title starts disabled with TYPE_NULL, so no keyboard appears until the edit icon is
	// tapped.
	setEditable(false);
	
	mDevice = (DevInfo.Info.Device) getIntent().getSerializableExtra("deviceDescObject");
	
	initTopViews(getString(R.string.setting_label_detail_info));
	
	recyclerView.setLayoutManager(new LinearLayoutManager(context));
	et_dev_mgmt_title.setText(mDevice.description);
	
	// Both lists are created once and handed to the adapter; replies clear and refill them in
	// place, so the adapter sees the changes without being given new lists.
	waitingUserDetailList = new ArrayList<>();
	sharedUserDetailList = new ArrayList<>();
	
	devMgmtInfoActivityRecyclerAdapter = new DevMgmtInfoActivityRecyclerAdapter(DevMgmtInfoActivity.this, waitingUserDetailList, sharedUserDetailList);
	// Single mode lets only one swiped row be open at a time.
	devMgmtInfoActivityRecyclerAdapter.setMode(Attributes.Mode.Single);
	reqDeviceMgmtDetailList();
	recyclerView.setAdapter(devMgmtInfoActivityRecyclerAdapter);
	recyclerView.setOnScrollListener(onScrollListener);
	
	iv_bt_edit.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		setEditable(true);
		et_dev_mgmt_title.setFocusable(true);
		et_dev_mgmt_title.requestFocus();
		try {
		    // Puts the cursor after the last character; any exception here is ignored.
		    et_dev_mgmt_title.setSelection(et_dev_mgmt_title.length());
		} catch (Exception e) {}
	    }
	});
	
	btn_cancel.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		finish();
		
	    }
	});
	
	btn_save.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		reqUpdateDeviceInfo();
	    }
	});
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Both lists are reloaded only for this request code with RESULT_OK; any other result leaves
	// them as they are.
	if(requestCode == DevMgmtInfoActivityRecyclerAdapter.REQUEST_CODE_REQUEST_SHARE_RECEIVE_ACTIVITY && resultCode == Activity.RESULT_OK){
	    reqDeviceMgmtDetailList();
	}
    }
    
    public void reqUpdateDeviceInfo(){
	// When BaseApplication.isValidEt rejects the field, no request is sent.
	if(!BaseApplication.isValidEt(context, et_dev_mgmt_title, getString(R.string.main_text_ph_displayed_pico_nickname))) return;
	
	try {
	    MyLog.log(TAG, "reqUpdateDeviceInfo excute ");
	    JSONObject params = SendPostAsyncTask.createParams(context);
	    params.put("deviceId", mDevice.deviceId);
	    params.put("description", et_dev_mgmt_title.getText().toString());
	    
	    new SendPostAsyncTask(context, "UpdateDeviceInfo", params, new CustomCallback() {
		
		@Override
		public void completionHandler(boolean isSuccess, JSONObject data) {
		    MyLog.log(TAG, "reqUpdateDeviceInfo data: "+data);
		    // A refused name (one of the user's other Picos has it) comes back with an error Msg.
		    if (isSuccess && data != null && "success".equalsIgnoreCase(data.optString("Msg"))) {
			MyLog.log(TAG, "reqUpdateDeviceInfo isSuccess: "+isSuccess);
			finish();
		    } else {
			Toast.makeText(context, getString(R.string.error_network_msg),
				Toast.LENGTH_SHORT).show();
		    }
		}
	    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	} catch (Exception e) {
	}
    }
    
    /**
     * Enabled state and input type change together, so a disabled field also takes no text input.
     */
    private void setEditable(boolean enable) {
	if( !enable ) {
	    et_dev_mgmt_title.setEnabled(false);
	    et_dev_mgmt_title.setInputType(InputType.TYPE_NULL);
	} else {
	    et_dev_mgmt_title.setEnabled(true);
	    et_dev_mgmt_title.setInputType(InputType.TYPE_CLASS_TEXT);
	}
    }

    public void reqDeviceMgmtDetailList() {
	JSONObject params = SendPostAsyncTask.createParams(context);
	
	try {
	    params.put("deviceId", mDevice.deviceId);

	    MyLog.log(TAG,
		    "reqDeviceMgmtDetailList getWaitingList params: "
			    + params.toString());

	    new SendPostAsyncTask(context,
		    "GetWaitingListForDevice", params,
		    new CustomCallback() {

			@Override
			public void completionHandler(boolean isSuccess,
				JSONObject data) {
			    // On failure or null data, nothing is shown, both lists stay unchanged and the
			    // shared-user request is not made.
			    if (isSuccess && data != null) {
				try {
				    WaitingListForDevice waitingListForDevice = new Gson()
					    .fromJson(data.toString(), WaitingListForDevice.class);
				    MyLog.log(TAG,
					    "reqDeviceMgmtDetailList waitingListForDevice : "
						    + waitingListForDevice.toString());
				    // If waitingUsers is null, addAll throws after the clear, so the list stays
				    // empty and the catch shows the toast.
				    waitingUserDetailList.clear();
				    waitingUserDetailList.addAll(waitingListForDevice.getInfo().waitingUsers);
				    
				    // isMore false restarts the shared list from the first page, so a reload after
				    // a share request replaces it.
				    reqGetSharedUserList(false);
				} catch (Exception e) {
				    Toast.makeText(DevMgmtInfoActivity.this,
					    getString(R.string.error_network_msg),
					    Toast.LENGTH_SHORT).show();
				}

			    }
			}
		    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	} catch (Exception e) {
	    Toast.makeText(this, getString(R.string.error_network_msg),
		    Toast.LENGTH_SHORT).show();
	}
    }
    
    public void reqGetSharedUserList(final boolean isMore) {
	JSONObject params = SendPostAsyncTask.createParams(context);

	try {
	    MyLog.log(TAG, "reqDeviceMgmtDetailList reqGetSharedDevList params: "+params.toString());
	    // startIdx works as a cursor: 0 for a fresh load or an empty list, otherwise the last
	    // loaded shareId. For example, if the last row has shareId 57, the next page starts at 57
	    // and asks for ItemNum 30 rows.
	    if (sharedUserDetailList == null || sharedUserDetailList.size() == 0 || !isMore) {
		params.put("startIdx", 0);
	    } else {
		params.put("startIdx",
			sharedUserDetailList.get(sharedUserDetailList.size() - 1).shareId);
	    }
	    params.put("deviceId", mDevice.deviceId);
	    params.put("ItemNum", 30);

	    new SendPostAsyncTask(context, "GetSharedUserList",
		    params, new CustomCallback() {

			@Override
			public void completionHandler(boolean isSuccess, JSONObject data) {
			    // Cleared on every reply, success or failure, so a later scroll can request again.
			    mIsLoading = false;
			    if (isSuccess && data != null) {
				MyLog.log(TAG, "reqGetSharedUserList " + data.toString());
				// 더보기로 눌렀을때는 놔두고 그렇지 않으면 날린다
				if (!isMore) {
				    sharedUserDetailList.clear();
				}
				// For a fresh load the list is cleared before parsing, so a reply that fails to
				// parse leaves it empty.
				try {
				    SharedUserList sharedUserList = new Gson().fromJson(data.toString(), SharedUserList.class);
				    MyLog.log(TAG, "reqGetSharedUserList " + sharedUserList.toString());
				    // A null userList adds nothing and keeps what is already loaded.
				    if (sharedUserList.getInfo().users.userList != null) {
					sharedUserDetailList.addAll(sharedUserList.getInfo().users.userList);
				    }
				    
				} catch (Exception e) {
				    MyLog.log(TAG, "reqGetSharedUserList exception: " + e.toString());
				}
			    }
			    
			    MyLog.log(TAG, "reqGetSharedUserList waitingUserDetailList size: " + waitingUserDetailList.size());
			    MyLog.log(TAG, "reqGetSharedUserList sharedUserDetailList size: " + sharedUserDetailList.size());
			    
			    // Runs on every reply path, so the waiting list filled earlier is drawn at the
			    // same time as the shared list.
			    devMgmtInfoActivityRecyclerAdapter.notifyDataSetChanged();

			}
		    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    // Set once the task has been started; an exception before this point leaves it false.
	    mIsLoading = true;

	} catch (Exception e) {}

    }
    
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
	    super.onScrollStateChanged(recyclerView, newState);
	    Log.e("ListView", "onScrollStateChanged");
	}
	
	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
	    super.onScrolled(recyclerView, dx, dy);
	    
	    // The cast relies on the LinearLayoutManager set in onCreate.
	    LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
	    int pos = layoutManager.findLastCompletelyVisibleItemPosition();
        // numItems is the last index. The check therefore needs at least two rows and fires while
        // the last row is fully visible and no request is pending. For example, with 5 rows,
        // numItems is 4 and more is loaded when pos is 4.
        int numItems = recyclerView.getAdapter().getItemCount() - 1;
        if (numItems > 0 && pos == numItems && !mIsLoading)
        {
            // You've reached to the end of the list 
        	reqGetSharedUserList(true);
        }
	}
    };
}
