/*
 * Lets the user give the connected device a nickname and register it with the server. Done checks
 * that the nickname is not empty, stores it, and calls reqRegisterDevice. That method builds a
 * JSON request from the MAC address captured in onCreate and the model and firmware held in
 * BaseApplication, then posts it through SendPostAsyncTask. The callback sets isRegistered on
 * success, shows a dialog, and makes sure the BLE service is running. onDestroy reads isRegistered
 * and drops the GATT connection if the device was never registered.
 */
package com.gartarel.bandi.pico.main.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gartarel.bandi.pico.BaseActivity;
import com.gartarel.bandi.pico.BaseApplication;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.ble.BleConstants;
import com.gartarel.bandi.pico.ble.BleService;
import com.gartarel.bandi.pico.network.CustomCallback;
import com.gartarel.bandi.pico.network.ErrorMsg;
import com.gartarel.bandi.pico.network.SendPostAsyncTask;
import com.gartarel.bandi.pico.utils.MyLog;

import org.json.JSONObject;

public class MyPicoRegActivity extends BaseActivity {


  private static final String TAG = "MyPicoRegActivity";
  /**
   * Static and public, and reassigned on every onCreate, so it holds the adapter of the most
   * recently created instance; it may be null on hardware without Bluetooth, which the success
   * callback checks before use.
   */
  public static BluetoothAdapter mBluetoothAdapter;
  private static final int REQUEST_ENABLE_BT = 1;

  Context mContext;
  String mNickName, mMacAddress;
  /**
   * Set only by a successful registration response and read in onDestroy to decide whether the
   * device stays connected.
   */
  boolean isRegistered = false;

  @Override
  protected void onCreate(@Nullable final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = this;
    setContentView(R.layout.activity_my_pico);

    final BluetoothManager bluetoothManager =
        (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
    mBluetoothAdapter = bluetoothManager.getAdapter();
    // Captured once here; if BaseApplication.deviceAddress is null, the replace call in
    // reqRegisterDevice throws, the outer catch logs it, and the activity finishes.
    mMacAddress = BaseApplication.deviceAddress;
    initTopViews(getString(R.string.main_title_set_pico_nickname));

    Button btnDone = (Button) findViewById(R.id.btn_done);
    Button btnCancel = (Button) findViewById(R.id.btn_cancel);
    final EditText etNickName = (EditText) findViewById(R.id.et_nickname);

    btnDone.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        try {
          // An empty field shows the nickname hint as a toast instead of sending a request.
          if (etNickName.getText().length() != 0) {
            mNickName = etNickName.getText().toString();
            reqRegisterDevice();
          } else {
            Toast.makeText(mContext, getString(R.string.main_text_ph_displayed_pico_nickname),
                Toast.LENGTH_SHORT).show();
          }
        } catch (final Exception e) {

        }
      }
    });

    btnCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        finish();
      }
    });
  }

  public void reqRegisterDevice() {
    try {
      MyLog.log(TAG, "reqRegisterDevice() excute");
      MyLog.log(TAG + " reqRegisterDevice() excute");
      JSONObject params = SendPostAsyncTask.createParams(mContext);
      if (BaseApplication.deviceAddress != null) {
        MyLog.log(TAG, "reqRegisterDevice() BaseApplication.deviceAddress:"
            + BaseApplication.deviceAddress);
      } else {
        MyLog.log(TAG, "reqRegisterDevice() BaseApplication.deviceAddress:" + null);
      }

      // The serial number is the MAC with the colons removed and lower-cased, e.g.
      // "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff".
      params.put("serialNum", mMacAddress.replace(":", "").toLowerCase());
      params.put("description", mNickName);
      params.put("modelName", BaseApplication.modelNumber);
      params.put("firmwareVersion", BaseApplication.firmwareVersion);
      MyLog.log(TAG, "reqRegisterDevice() params: " + params.toString());
      MyLog.log(TAG + " reqRegisterDevice() url: https://api-staging.example/api/appapi/RegisterDevice");
      MyLog.log(TAG + " reqRegisterDevice() params: " + params.toString());

      SendPostAsyncTask task =
          new SendPostAsyncTask(mContext, "RegisterDevice",  params, new CustomCallback(){
            @Override
            public void completionHandler(boolean isSuccess, JSONObject jsonObject) {
              // A failed request or a null body goes to the generic unknown-error dialog in the
              // else branch.
              if (isSuccess && jsonObject != null) {
                try {
                  // The server result is read from the "Msg" field and compared
                  // case-insensitively; a missing field makes getString throw, and the catch below
                  // then shows no dialog at all.
                  if ("success".equalsIgnoreCase(jsonObject.getString("Msg"))) {
                    isRegistered = true;
                    BaseApplication.showDialog(mContext, null, getString(R.string.popup_text_success_dev_registration),
                        getString(R.string.popup_button_ok), null, new
                            BaseApplication.DialogButtonClickListener() {
                              @Override
                              public void callback(DialogInterface dialog, boolean isPositive) {
                                // The address is stored only when the user taps OK, just before
                                // the activity closes.
                                mPref.put("pref_pico_last_mac_address",
                                    BaseApplication.deviceAddress);
                                dialog.dismiss();
                                finish();
                              }
                            }
                    );
                    // The BLE service is started only when no connection exists: directly if
                    // Bluetooth is on, otherwise after asking the system to enable it with request
                    // code REQUEST_ENABLE_BT.
                    if (BaseApplication.bleConnectState != BleConstants.BLE_CONNECTED_STATE) {
                      if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                        Intent i = new Intent(MyPicoRegActivity.this, BleService.class);
                        i.putExtra("start_in_main_activity_key", BleService.START_IN_MAIN_ACTIVITY_VALUE);
                        startService(i);
                      } else {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                      }
                    }
                  } else {
                    // ErrorMsg maps the server's Msg to a two-element array: index 0 is the dialog
                    // title and index 1 the message.
                    String[] str = ErrorMsg.getErrorMsg(mContext, jsonObject.getString
                        ("Msg"));
                    BaseApplication.showDialog(mContext, str[0], str[1], getString(R.string.popup_button_ok),
                        null, new
                            BaseApplication.DialogButtonClickListener() {
                              @Override
                              public void callback(DialogInterface dialog, boolean isPositive) {
                                dialog.dismiss();
                              }
                            }
                    );
                  }
                } catch (final Exception e) {
                }
              } else {
                BaseApplication.showDialog(mContext, null, getString(R.string.error_unknown_msg),
                    getString(R.string.popup_button_ok), null, new
                        BaseApplication.DialogButtonClickListener() {
                          @Override
                          public void callback(DialogInterface dialog, boolean
                              isPositive) {
                            dialog.dismiss();
                          }
                        }
                );
              }
            }
          });
      // AsyncTask's thread-pool executor lets this request run in parallel instead of queuing
      // behind other tasks on the default serial executor.
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } catch (Exception e) {
      MyLog.log(TAG, "reqRegisterDevice 116 err: "+e.toString());
      // Any exception while building or starting the request closes the screen.
      finish();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Leaving without a successful registration, through Cancel or back, ends the GATT connection.
    // The disconnect type is stored before disconnect() is called, so it is already set when the
    // disconnect begins.
    if(isRegistered == false) {
      MyLog.log(TAG, "isRegistered : " + isRegistered);
      if (BaseApplication.bluetoothGatt != null) {
        BaseApplication.disconnectType = BleConstants.DISCONNECT_TYPE_USER_INTENT;
        BaseApplication.bluetoothGatt.disconnect();
      }
    }
  }
}
