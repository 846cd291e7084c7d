/*
 * Scans for the air-quality sensor over Bluetooth LE, connects to it over GATT, turns on its
 * sensors, and turns each data notification into a PicoDataInfo reading that is saved, broadcast
 * inside the app and averaged into a server report. A start intent runs onStartCommand, which
 * rebuilds the scan objects and timers and calls scanLeDevice; scan results go through
 * scanCallback to connect, and mGattCallback then drives service discovery, sendWriteData,
 * sendRead and broadcastUpdate. The connection handle, device address and connection state are
 * mirrored into static BaseApplication fields, and the last reading and firmware version go into
 * Pref. Timers and the follow-up GATT requests are posted with delays on main-looper Handlers.
 */
package com.gartarel.bandi.pico.ble;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.gartarel.bandi.pico.BaseApplication;
import com.gartarel.bandi.pico.Constants;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.model.LevelTable;
import com.gartarel.bandi.pico.model.PicoDataInfo;
import com.gartarel.bandi.pico.network.CustomCallback;
import com.gartarel.bandi.pico.network.SendPostAsyncTask;
import com.gartarel.bandi.pico.utils.Compensator;
import com.gartarel.bandi.pico.utils.MyLog;
import com.gartarel.bandi.pico.utils.Pref;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class BleService extends Service {

    /**
     * onStartCommand copies this extra into mStartFlag. START_IN_MAIN_ACTIVITY_VALUE selects the
     * main-activity rules in scanCallback and the SCAN_PERIOD timeout. Any other value, including
     * 0 when the extra is absent, selects saved-device-only connection and the SCAN_PERIOD_LONG
     * timeout.
     */
    public static final String START_IN_MAIN_ACTIVITY_KEY = "start_in_main_activity_key";//from where start service, e.g, main ,setting
    public static final int START_IN_MAIN_ACTIVITY_VALUE = 1000;//form main activity

    /**
     * Milliseconds after a scan starts during which a main-activity start accepts only the saved
     * MAC address. When the window ends, isSavedDeviceFindTimeOut becomes true and any device with
     * the expected name and a strong enough signal is accepted.
     */
    private static final long SAVED_DEVICE_FIND_TIME_OUT = 2000;
    private static final String TAG = BleService.class.getSimpleName();
    public static final int connectState = 0;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private String mBluetoothDeviceAddress;
    /**
     * GATT handle owned by this instance. connect also stores it in BaseApplication.bluetoothGatt
     * and close clears both, so sendRead and sendWriteData reach the same connection. While it is
     * non-null, connect refuses a new connection.
     */
    private BluetoothGatt mBluetoothGatt;
    private BluetoothDevice mBluetoothDevice;
    /**
     * Both scan-timeout runnables reset this to 0. A result that arrives after the timeout is
     * therefore judged by the auto-connect rules in scanCallback.
     */
    private int mStartFlag = 0;
    private int mConnectDeviceType = 0; //CONNECTED_DEVICE_TYPE_PICO = 0, CONNECTED_DEVICE_TYPE_AIRMATE = 1;


    /**
     * The 2 s timer posted in scanLeDevice sets this flag and onStartCommand resets it.
     * scanCallback reads it only for main-activity starts.
     */
    private boolean isSavedDeviceFindTimeOut = false;
    private boolean isAutoConnect = false;
    Pref mPref;
    /**
     * Readings buffered by sendReportAirInfo for the current five-minute report window; the list
     * is created on first use.
     */
    private ArrayList<PicoDataInfo> mTempPicoDataList;

    /**
     * Fetches the BluetoothManager once and keeps it, but reads the adapter again on every call.
     * Returns false when either is unavailable, and in the adapter case mBluetoothAdapter is left
     * null. initBleScanSetting calls this and ignores the result.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                MyLog.log(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            MyLog.log(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * Legacy and Lollipop-and-later scan callbacks. initBleScanSetting creates only the one that
     * matches the running SDK, and scanStart and scanStop use the same SDK test, so they always
     * pass the object that was created.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    private ScanCallback mScanCallback;
    private BluetoothLeScanner mLEScanner;
    private ScanSettings settings;
    private List<ScanFilter> filters;
    /**
     * Created on the main looper in onStartCommand and used only for the scan timers.
     * removeCallbacksAndMessages(null) on either handler therefore cancels exactly those timers.
     */
    private Handler mScanTimeoutHandler;
    private Handler mScanSavedDeviceFindTimeoutHandler;


    /**
     * Starting a scan arms two timers together: the 2 s saved-device window and the overall scan
     * timeout. Both handlers must already exist, which onStartCommand makes sure of before
     * calling. With enable false it only stops the scan.
     */
    private void scanLeDevice(final boolean enable) {

        if (enable) {
            // Stops scanning after a pre-defined scan period.
            scanStart();
            mScanSavedDeviceFindTimeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isSavedDeviceFindTimeOut = true;
                }
            }, SAVED_DEVICE_FIND_TIME_OUT);

            // Main-activity starts time out after BleConstants.SCAN_PERIOD and others after
            // SCAN_PERIOD_LONG. Both runnables then stop the scan, broadcast
            // ACTION_SCANNED_TIME_OUT and reset mStartFlag. A match in scanCallback cancels this
            // timer inside its connect runnable, 500 ms after the match.
            if (mStartFlag == START_IN_MAIN_ACTIVITY_VALUE) {
                mScanTimeoutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scanStop();
                        broadcastUpdate("com.gartarel.bandi.pico.ble.ACTION_SCANNED_TIME_OUT");
                        mStartFlag = 0;
                    }
                }, BleConstants.SCAN_PERIOD);
            } else {
                mScanTimeoutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scanStop();
                        broadcastUpdate("com.gartarel.bandi.pico.ble.ACTION_SCANNED_TIME_OUT");
                        mStartFlag = 0;
                    }
                }, BleConstants.SCAN_PERIOD_LONG);
            }
        } else {
            scanStop();
        }
    }

    /**
     * Chooses the scan API by SDK level, matching initBleScanSetting. Any exception from the
     * platform call is swallowed, so a failed start just yields no results and ends at the scan
     * timeout. On Lollipop and later with no scanner object it only logs.
     */
    public void scanStart() {
        MyLog.log(TAG, "scanStart ");
        //디바이스 스캔 시작
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {


                if (mBluetoothAdapter != null) {
                    mBluetoothAdapter.startLeScan(mLeScanCallback);
                }
            } else {
                if (mLEScanner != null) {
                    MyLog.log(TAG, "scan start");
                    MyLog.log(TAG + " scan start");
                    mLEScanner.startScan(filters, settings, mScanCallback);
                } else {
                    MyLog.log(TAG, "mLeScanner == null");

                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Can be called at any time, even before initBleScanSetting has created callbacks, because the
     * null checks and the catch absorb the call. onStartCommand relies on this to stop a previous
     * scan before building new callbacks.
     */
    public void scanStop() {
        //디바이스 스캔 중지
        MyLog.log(TAG, "scanStop()");
        MyLog.log(TAG + " scanStop");
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                //디바이스 스캔 중지
                if (mBluetoothAdapter != null) {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }
            } else {
                //디바이스 스캔 중지
                if (mLEScanner != null) {
                    mLEScanner.stopScan(mScanCallback);
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Builds the scan objects again on each start. On Lollipop and later it uses the LE scanner in
     * balanced mode with an empty filter list, so every advertiser is reported and the filtering
     * happens in scanCallback. Older releases use the legacy LeScanCallback. Both paths pass the
     * device and its RSSI to scanCallback, while batch results are only logged.
     */
    private void initBleScanSetting() {
        //블루투스 콜백 설정
        initialize();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
            settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                    .build();
            filters = new ArrayList<ScanFilter>();
            mScanCallback = new ScanCallback() {

                @SuppressLint("NewApi")
                @Override
                public void onScanResult(int callbackType, ScanResult result) {

                    scanCallback(result.getDevice(), result.getRssi());
                }

                @SuppressLint("NewApi")
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    for (ScanResult sr : results) {
                        Log.i(TAG, sr.toString());
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    // Only an application-registration failure starts recovery: after 500 ms on
                    // the main looper it asks the default adapter to enable itself. Other error
                    // codes are ignored, and the scan ends at its timeout.
                    if (errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                        MyLog.log(TAG, "Error Code: " + errorCode);
                        Log.d(TAG, "bluetooth adapter turned off");
                        try {
                            // Try to enable Bluetooth again after 0.5 seconds
                            new android.os.Handler(getMainLooper()).postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d(TAG, "bluetooth adapter try to enable");
                                            BluetoothAdapter.getDefaultAdapter().enable();

                                        }
                                    }, 500);
                        } catch (Exception e) {
                        }
                    }
                }
            };

        } else {
            mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

                    MyLog.log(TAG, "scanned device: " + device.getName());
                    scanCallback(device, rssi);
                }
            };
        }
    }

    /**
     * Decides whether a scanned device should be connected, using the start origin, the saved MAC
     * in Pref, the 2 s window flag, the device name from R.string.device_name and the RSSI. Any
     * exception is swallowed, so a bad result is simply skipped.
     */
    private void scanCallback(final BluetoothDevice tmpDevice, final int rssi) {
        MyLog.log(TAG, "scanned device: " + tmpDevice.getName() + " rssi: " + rssi);
        try {
            final String deviceName = getString(R.string.device_name);
            MyLog.log(TAG, "search device: " + tmpDevice.getName() + " mac address: " + tmpDevice.getAddress());
            Pref pref = new Pref(BleService.this);
            String lastMacAddress = pref.getValue("pref_pico_last_mac_address", null);
            MyLog.log(TAG, "lastMacAddress: " + lastMacAddress);
            MyLog.log(TAG, "scanCallback isSavedDeviceFindTimeOut: " + isSavedDeviceFindTimeOut);
            if (mStartFlag == START_IN_MAIN_ACTIVITY_VALUE) {
                // With no saved MAC, or once the 2 s window has passed, any device whose name
                // matches ignoring case and whose RSSI is above -80 dBm is connected: -75
                // qualifies, -85 does not. Before the window ends, only the saved address is
                // accepted.
                if (lastMacAddress == null || isSavedDeviceFindTimeOut) {
                    if (tmpDevice.getName() != null && tmpDevice.getName().equalsIgnoreCase(deviceName))//디바이스 이름 확인
                    {
                        if (rssi > -80)//신호 세기가 -80 보다 클 때 연결
                        {
                            if (tmpDevice.getAddress() != null) {
                                // The scan stops at once but the connect is deferred by 500 ms on
                                // the main looper. The runnable first cancels both scan timers so
                                // the timeout broadcast does not follow the connection. Results
                                // delivered before the stop can post more than one connect; after
                                // the first one stores a handle, later ones return false.
                                scanStop();
                                Handler postConnectHandler = new Handler(getMainLooper());
                                postConnectHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mScanTimeoutHandler.removeCallbacksAndMessages(null);
                                        mScanSavedDeviceFindTimeoutHandler.removeCallbacksAndMessages(null);
                                        connect(tmpDevice.getAddress());
                                    }
                                }, 500);
                            }
                        }
                    }
                } else if (tmpDevice.getAddress() != null && tmpDevice.getAddress().equalsIgnoreCase(lastMacAddress))//저장된 디바이스 있는지 확인
                {
                    scanStop();
                    Handler postConnectHandler = new Handler(getMainLooper());
                    postConnectHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mScanTimeoutHandler.removeCallbacksAndMessages(null);
                            mScanSavedDeviceFindTimeoutHandler.removeCallbacksAndMessages(null);
                            connect(tmpDevice.getAddress());
                        }
                    }, 500);
                }
            } else {//블루투스 아이콘 오토 커넥션 하는 경우
                // Auto-connect start: only the saved MAC is accepted, whatever the device's name,
                // RSSI or the 2 s window. With no saved address nothing connects, and the scan
                // runs until the SCAN_PERIOD_LONG timeout.
                MyLog.log(TAG + " Auto Connect" + " + lastMacAddress:" + lastMacAddress);
                MyLog.log(TAG + " Auto Connect" + " + device.getAddress():" + tmpDevice.getAddress());
                if (lastMacAddress != null) {
                    if (tmpDevice.getAddress() != null && tmpDevice.getAddress().equalsIgnoreCase(lastMacAddress))//저장된 디바이스 있는지 확인
                    {
                        scanStop();
                        Handler postConnectHandler = new Handler(getMainLooper());
                        postConnectHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mScanTimeoutHandler.removeCallbacksAndMessages(null);
                                } catch (Exception e) {

                                }
                                try {
                                    mScanSavedDeviceFindTimeoutHandler.removeCallbacksAndMessages(null);
                                } catch (Exception e) {

                                }
                                connect(tmpDevice.getAddress());
                            }
                        }, 500);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class LocalBinder extends Binder {
        /**
         * Returns the enclosing service instance.
         */
        BleService getService() {
            return BleService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            // Missing extras default to 0, which means a start that did not come from the main
            // activity and device type 0.
            mStartFlag = intent.getIntExtra(START_IN_MAIN_ACTIVITY_KEY, 0);
            mConnectDeviceType = intent.getIntExtra("connected_device_type", 0);
        } catch (Exception e) {

        }
        isAutoConnect = intent.getBooleanExtra("IS_AUTO_CONNECT", false);
        MyLog.log(TAG, "mStartFlag: " + mStartFlag);
        MyLog.log(TAG, "mConnectDeviceType: " + mConnectDeviceType);
        // A scan of an earlier start is stopped while its callback is still the one scanStop
        // passes; initBleScanSetting replaces the callbacks.
        scanStop();
        initBleScanSetting();
        // The handlers must exist before scanLeDevice posts its timers on them. The timers of an
        // earlier start are cancelled first and the saved-device flag is reset, so every start gets
        // a fresh 2 s window and scan timeout.
        if (mScanTimeoutHandler != null) {
            mScanTimeoutHandler.removeCallbacksAndMessages(null);
            mScanSavedDeviceFindTimeoutHandler.removeCallbacksAndMessages(null);
        }
        mScanTimeoutHandler = new Handler(getMainLooper());
        mScanSavedDeviceFindTimeoutHandler = new Handler(getMainLooper());
        isSavedDeviceFindTimeOut = false;
        scanLeDevice(true);

        // With START_NOT_STICKY, a service killed with its process is not recreated until another
        // start intent arrives, so a scan is never resumed on its own.
        return START_NOT_STICKY;
    }

    /**
     * Sends an action-only notice through LocalBroadcastManager, so only receivers registered
     * inside this app's process get it.
     */
    private void broadcastUpdate(String action) {
        MyLog.log(TAG, "boeadcastUpdate " + action);
        Intent intent = new Intent(action);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        LocalBroadcastManager.getInstance(BleService.this).sendBroadcast(intent);
    }

    /**
     * Routes a characteristic value by its UUID. The data characteristic is parsed, saved and
     * broadcast with the hex string and DATA_TYPE_DATA extras. Firmware revision and model number
     * are decoded as UTF-8 into BaseApplication fields, and the serial number is only logged.
     */
    private void broadcastUpdate(String action, BluetoothGattCharacteristic characteristic) {
        Intent intent = new Intent(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyLog.log(TAG, "characteristic.getUuid(): " + characteristic.getUuid().toString());

        byte[] data = characteristic.getValue();
        StringBuilder stringBuilder = new StringBuilder(data.length);

        if (data != null && data.length > 0) {
            try {
                // Each byte becomes two upper-case hex digits and a space, so bytes 0x01 0x2C give
                // "01 2C ". Parsing runs before sendBroadcast, so an exception while parsing skips
                // the broadcast through the catch below.
                if (characteristic.getUuid().toString().equals(BleConstants.DEVICE_DATA_CHARACTERISTIC.toString())) {
                    for (byte byteChar : data)
                        stringBuilder.append(String.format("%02X ", byteChar));
                    MyLog.log(TAG, "data get string data: " + stringBuilder.toString());

                    intent.putExtra("com.gartarel.bandi.pico.ble.DATA_TYPE", BleConstants.DATA_TYPE_DATA);
                    intent.putExtra("com.gartarel.bandi.pico.ble.EXTRA_DATA", stringBuilder.toString());
                    convertToPicoDataFormat(data, characteristic);
                    LocalBroadcastManager.getInstance(BleService.this).sendBroadcast(intent);
                } else if (characteristic.getUuid().toString().equalsIgnoreCase(BleConstants.FIRMWARE_REVISION.toString())) {

                    // Firmware text is kept both in BaseApplication.firmwareVersion and in Pref
                    // under "pk_fw_version". No intent is broadcast for this branch or for the two
                    // branches after it.
                    String dataString = new String(data, "UTF-8");
                    MyLog.log(TAG, "communication data get string data: " + stringBuilder.toString());
                    MyLog.log(TAG, "communication data firmware version get string dataString: " + dataString);
                    BaseApplication.firmwareVersion = dataString;
                    mPref = new Pref(this);
                    mPref.put("pk_fw_version", dataString);
                } else if (characteristic.getUuid().toString().equalsIgnoreCase(BleConstants.MODEL_NUMBER_CAHRATERISTIC.toString())) {
                    String dataString = new String(data, "UTF-8");
                    MyLog.log(TAG, "communication data model number get string dataString: " + dataString);
                    BaseApplication.modelNumber = dataString;
                } else if (characteristic.getUuid().toString().equalsIgnoreCase(BleConstants.SERIAL_CAHRATERISTIC.toString())) {
                    for (byte byteChar : data)
                        stringBuilder.append(String.format("%02X ", byteChar));
                    MyLog.log(TAG, "communication data serial number get string dataString: " + stringBuilder.toString());
                }
            } catch (Exception e) {
                MyLog.log(TAG, "broadcastUpdate exception e: " + e.toString());
            }
        }
    }

    /**
     * Builds one reading from a notification payload. PM2.5, PM10, CO2 and TVOC are 16-bit values
     * read through getDataFromSensor; temperature and humidity are computed by PicoDataInfo from
     * hex tokens and then corrected by Compensator. Each value gets a level from LevelTable. The
     * reading is stored as the last one and, when a user is logged in, fed to the report buffer.
     * broadcastUpdate does not use the returned object.
     */
    private PicoDataInfo convertToPicoDataFormat(byte[] data, BluetoothGattCharacteristic characteristic) {
        StringBuilder stringBuilder = new StringBuilder(data.length);
        for (byte byteChar : data)
            stringBuilder.append(String.format("%02X ", byteChar));
        MyLog.log(TAG, "getMainColor pico data: " + stringBuilder.toString());
        // Splitting the hex string on spaces gives one token per byte, so sensingData[i] is byte
        // i, and parseInt with radix 16 turns "0A" back into an unsigned 10. Index 10 needs a
        // payload of at least 11 bytes; a shorter one throws, and broadcastUpdate's catch handles
        // it.
        String[] sensingData = stringBuilder.toString().split(" ");
        PicoDataInfo picoDataInfo = new PicoDataInfo();
        int pm25 = extractPm25(characteristic);
        int pm10 = extractPm10(characteristic);
        int co2 = extractCo2(characteristic);
        int tvoc = extractTvoc(characteristic);
        picoDataInfo.setPm25(pm25);
        picoDataInfo.setPm25Level(LevelTable.getLevel(BleService.this, Constants.DATA_TYPE_PM25, pm25));
        picoDataInfo.setPm10(pm10);
        picoDataInfo.setPm10Level(LevelTable.getLevel(BleService.this, Constants.DATA_TYPE_PM10, pm10));
        float tempTemperature = picoDataInfo.calTempC(Integer.parseInt(sensingData[6], 16),
                Integer.parseInt(sensingData[7], 16));

        float tempHumidity = picoDataInfo.calHumidity(Integer.parseInt(sensingData[9], 16),
                Integer.parseInt(sensingData[10], 16));
        MyLog.log(TAG, "Compensator before temp: " + tempTemperature);
        MyLog.log(TAG, "Compensator before hum: " + tempHumidity);

        // Compensator keeps its results in static state. compensate must run before the getters
        // are read, and each call overwrites the values from the previous reading.
        Compensator.compensate(tempTemperature, tempHumidity);
        picoDataInfo.setTemp((float) Compensator.getCompensatedTemp());
        MyLog.log(TAG, " Compensator temp: " + Compensator.getCompensatedTemp());
        MyLog.log(TAG, " Compensator humid: " + Compensator.getCompensatedHumid());

        picoDataInfo.setTempLevel(LevelTable.getLevel(BleService.this, Constants.DATA_TYPE_TEMP, (float) Compensator.getCompensatedTemp()));

        picoDataInfo.setHumidity((float) Compensator.getCompensatedHumid());
        picoDataInfo.setHumLevel(LevelTable.getLevel(BleService.this, Constants.DATA_TYPE_HUMIDITY, (float) Compensator.getCompensatedHumid()));
        picoDataInfo.setCo2(co2);
        picoDataInfo.setCo2Level(LevelTable.getLevel(BleService.this, Constants.DATA_TYPE_CO2, co2));
        picoDataInfo.setTvoc(tvoc);
        picoDataInfo.setTvocLevel(LevelTable.getLevel(BleService.this, Constants.DATA_TYPE_TVOC, tvoc));
        // Time in milliseconds; sendReportAirInfo compares these stamps to measure its five-minute
        // window.
        picoDataInfo.setDate(new Date().getTime());
        mPref = new Pref(this);
        mPref.put("pref_last_pico_data", picoDataInfo);
        picoDataInfo.setTemp((float) Compensator.getCompensatedTemp());
        String userId = mPref.getValue("pref_user_id", null);
        // Readings are buffered for the server report only while a user id is stored in
        // preferences.
        if (userId != null) {
            MyLog.log(TAG, "BaseApplication.location : lat : " + BaseApplication.location.getLatitude() + " ,lon: " + BaseApplication.location.getLongitude());
            sendReportAirInfo(picoDataInfo);
        }
        return picoDataInfo;
    }

    /**
     * TVOC is the 16-bit value in payload bytes 15 and 16. The extractors below read CO2 from
     * offset 12, PM10 from offset 3 and PM2.5 from offset 0 in the same way.
     */
    private int extractTvoc(BluetoothGattCharacteristic characteristic) {
        return getDataFromSensor(characteristic, 15);
    }

    private int extractCo2(BluetoothGattCharacteristic characteristic) {
        return getDataFromSensor(characteristic, 12);
    }

    private int extractPm10(BluetoothGattCharacteristic characteristic) {
        return getDataFromSensor(characteristic, 3);
    }

    private int extractPm25(BluetoothGattCharacteristic characteristic) {
        return getDataFromSensor(characteristic, 0);
    }

    // Reads a big-endian 16-bit value from two unsigned bytes at the given offset
    private int getDataFromSensor(BluetoothGattCharacteristic characteristic, int offset) {
        // A null characteristic, a null value or a payload shorter than 3 bytes yields 0 instead
        // of reading the bytes.
        if (characteristic == null || characteristic.getValue() == null || characteristic.getValue().length < 3) {
            return 0;
        }
        // FORMAT_UINT8 reads bytes as unsigned, so 0xFF is 255 and not -1. For example, bytes 0x01
        // and 0x2C give (1 << 8) | 44 = 300.
        int data1 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset) << 8;
        int data2 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 1);
        return data1 | data2;
    }

    /**
     * Averages readings over windows of about five minutes. The first reading opens the window and
     * later readings are appended. The first reading more than 300000 ms after the window's first
     * one sends the averages and clears the list. That reading itself is not added, so the next
     * reading opens a new window: with a first reading at 0 ms, a reading at 300001 ms triggers
     * the send.
     */
    private void sendReportAirInfo(PicoDataInfo picoDataInfoTemp) {
        if(mTempPicoDataList == null) {
            mTempPicoDataList = new ArrayList<>();
        }
        if(mTempPicoDataList.size() == 0) {
            mTempPicoDataList.add(picoDataInfoTemp);
        }
        else {
            Date date = new Date();
            long timeMillsecCurrent = picoDataInfoTemp.getDate();
            long timeMillsecFirst = mTempPicoDataList.get(0).getDate();
            if (timeMillsecCurrent - timeMillsecFirst > 300000) {
                // The report starts from the common parameters built by
                // SendPostAsyncTask.createParams. If the package lookup fails, appVersion stays
                // null.
                JSONObject params = SendPostAsyncTask.createParams(BleService.this);
                String version = null;
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    version = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {

                }
                try {
                    // reportTime is the current wall-clock time formatted with the default locale
                    // and time zone. serialNum is the connected MAC address with colons removed
                    // and letters lower-cased.
                    params.put("reportTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
                    params.put("serialNum", BaseApplication.deviceAddress.replace(":", "").toLowerCase());
                    params.put("latitude", BaseApplication.location.getLatitude());
                    params.put("longitude", BaseApplication.location.getLongitude());
                    params.put("pm25", getDataAvg(mTempPicoDataList, Constants.DATA_TYPE_PM25));
                    params.put("pm10", getDataAvg(mTempPicoDataList, Constants.DATA_TYPE_PM10));
                    params.put("co2", getDataAvg(mTempPicoDataList, Constants.DATA_TYPE_CO2));
                    params.put("tvoc", getDataAvg(mTempPicoDataList, Constants.DATA_TYPE_TVOC));
                    params.put("temperature", getDataAvg(mTempPicoDataList, Constants.DATA_TYPE_TEMP));
                    // Humidity is truncated to an int, so an average of 45.8 is sent as 45; the
                    // other averages are sent as floats.
                    params.put("humid", (int) getDataAvg(mTempPicoDataList, Constants.DATA_TYPE_HUMIDITY));
                    params.put("appType", getString(R.string.app_name));
                    params.put("phoneType", "android");
                    params.put("movingType", "walking");
                    params.put("indoor", "Y");
                    params.put("appVersion", version);

                    String url = "https://report.example/api/appapi/ReportAirInfo";
                    MyLog.log(TAG, "sendReportAirInfo url: " + url);
                    MyLog.log(TAG, "sendReportAirInfo params: " + params.toString());
                    // The POST runs on the AsyncTask thread pool and its callback ignores the
                    // outcome. The buffer is cleared as soon as the task is queued, whatever the
                    // server answers.
                    new SendPostAsyncTask(BleService.this, "ReportAirInfo", params, new CustomCallback() {
                        @Override
                        public void completionHandler(boolean isSuccess, JSONObject jsonObject) {
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    mTempPicoDataList.clear();

                } catch (Exception e) {
                    MyLog.log(TAG, "sendReportAirInfo exception e: " + e.toString());
                }
            } else {
                mTempPicoDataList.add(picoDataInfoTemp);
            }
        }
    }

    /**
     * Arithmetic mean of one field over the list, as a float: PM2.5 values 10, 20 and 30 give
     * 20.0. A type not listed adds nothing and gives 0. An empty list would give 0/0, which is
     * NaN, but the only caller passes a non-empty list.
     */
    private float getDataAvg(ArrayList<PicoDataInfo> picoDataInfosList, int type) {
        float sum = 0;
        for (int i = 0; i < picoDataInfosList.size(); i++) {
            switch (type) {
                case Constants.DATA_TYPE_PM10:
                    sum += picoDataInfosList.get(i).getPm10();
                    break;
                case Constants.DATA_TYPE_PM25:
                    sum += picoDataInfosList.get(i).getPm25();
                    break;
                case Constants.DATA_TYPE_TEMP:
                    sum += picoDataInfosList.get(i).getTemp();
                    break;
                case Constants.DATA_TYPE_HUMIDITY:
                    sum += picoDataInfosList.get(i).getHumidity();
                    break;
                case Constants.DATA_TYPE_TVOC:
                    sum += picoDataInfosList.get(i).getTvoc();
                    break;
                case Constants.DATA_TYPE_CO2:
                    sum += picoDataInfosList.get(i).getCo2();
                    break;
            }
        }
        return sum / picoDataInfosList.size();
    }

    /**
     * Returns true once connectGatt has been requested, not when the link is up; the actual result
     * arrives in mGattCallback. A null adapter or address clears BaseApplication.deviceAddress and
     * returns false, and any exception also returns false.
     */
    public boolean connect(final String address) {
        MyLog.log("TAG connect" + " address: " + address);
        try {
            if (address != null) {
                MyLog.log("TAG", "address: " + address);
            }
            if (mBluetoothAdapter == null || address == null) {
                Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
                BaseApplication.deviceAddress = null;
                return false;
            }

            // connect refuses to open a second connection while this service holds a GATT handle;
            // close() must run first. A handle left in the shared field by an earlier instance of
            // the service is closed here before the new connection replaces it.
            if (mBluetoothGatt == null) {
                if (BaseApplication.bluetoothGatt != null) {
                    BaseApplication.bluetoothGatt.close();
                    BaseApplication.bluetoothGatt = null;
                    mBluetoothGatt = BaseApplication.bluetoothGatt;
                    if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                        MyLog.log(TAG, "connected device 824 addr: " + mBluetoothGatt.getDevice().getAddress());

                    }
                }
            } else {
                MyLog.log(TAG, "connected device 827 addr: " + mBluetoothGatt.getDevice().getAddress());
            }
            if (mBluetoothGatt != null) {
                return false;
            }
            // getRemoteDevice throws IllegalArgumentException for a malformed address; the catch
            // below turns that into false.
            mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);

            // The shared state becomes CONNECTING here. Within this class, only the disconnect
            // callback sets it again, to DISCONNECTED.
            BaseApplication.bleConnectState = BluetoothProfile.STATE_CONNECTING;

            // We want to directly connect to the device, so we are setting the autoConnect
            // parameter to false.
            mBluetoothGatt = mBluetoothDevice.connectGatt(this, false, mGattCallback);

            // The shared field is updated even when connectGatt returns null, which clears any
            // handle that was there before.
            BaseApplication.bluetoothGatt = mBluetoothGatt;
            if (mBluetoothGatt != null) {
                MyLog.log(TAG, "RFduinoService Trying to create a new connection. address: " + mBluetoothGatt.getDevice().getAddress());
            } else {
                MyLog.log(TAG, "RFduinoService Trying to create a new connection. mBluetoothGatt: " + mBluetoothGatt);
            }
            mBluetoothDeviceAddress = address;
            //연결중인 디바이스의 mac address 저장
            BaseApplication.deviceAddress = mBluetoothDeviceAddress;
            return true;
        } catch (Exception e) {
            MyLog.log(TAG, "RFduinoService connect exception " + e.toString());
        }
        return false;
    }

    /**
     * Handles GATT events for the connection opened by connect. Follow-up requests are posted with
     * delays to the main looper instead of being issued directly inside the callback.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            // On connect it broadcasts first. Service discovery then runs after 2000 ms if the
            // handle still exists; a disconnect in between clears the handle through close. The
            // scan is stopped in case it is still running.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                MyLog.log(TAG, " BluetoothProfile.   STATE_CONNECTED status." + status);
                MyLog.log(TAG + " BluetoothProfile.   STATE_CONNECTED status." + status);
                broadcastUpdate("com.gartarel.bandi.pico.ble.ACTION_GATT_CONNECTED");
                try {
                    if (mBluetoothGatt == null) {
                        MyLog.log(TAG, "mBluetoothGatt == null");
                    }
                } catch (Exception e) {
                    MyLog.log(TAG, "exception " + e);
                }
                // Attempts to discover services after successful connection.
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MyLog.log(TAG, "Attempting to start service discovery");
                        if (mBluetoothGatt != null) {
                            mBluetoothGatt.discoverServices();
                        }
                    }
                }, 2000);
                try {
                    scanStop();
                } catch (Exception e) {

                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                MyLog.log(TAG + " BluetoothProfile.   STATE_DISCONNECTED status." + status);
                try {
                    scanStop();
                } catch (Exception e) {

                }
                BaseApplication.bleConnectState = newState;
                MyLog.log(TAG, " BluetoothProfile.   Disconnected from GATT server.status: " + status);
                close();

                broadcastUpdate("com.gartarel.bandi.pico.ble.ACTION_GATT_DISCONNECTED");
            }
        }

        @Override
        // New services discovered
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            MyLog.log(TAG, "Connected onServicesDiscovered to GATT server. status " + status);
            // A failed discovery is only logged: notifications are not enabled and no sensor
            // requests are sent.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                MyLog.log(TAG, "Connected onServicesDiscovered to GATT server. BluetoothGatt.GATT_SUCCESS");
                try {
                    // Enable notifications on the sensor data characteristic
                    for (BluetoothGattCharacteristic characteristic : gatt.getService(BleConstants.DEVICE_SERVICE_B).getCharacteristics()) {
                        if (characteristic.getUuid().toString().equalsIgnoreCase(BleConstants.DEVICE_DATA_CHARACTERISTIC.toString())) {
                            mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleConstants.DESC_CLIENT_CONFIGURATION);
                            if (descriptor != null) {
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                gatt.writeDescriptor(descriptor);
                            }
                        }
                        MyLog.log(TAG, "onServicesDiscovered: count: " + 0);
                    }
                    MyLog.log(TAG, "onServicesDiscovered: total count: " + 0);
                    // Enable dust, CO2 and temperature sensors one after another
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendWriteData(BleConstants.DUST_TYPE);
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendWriteData(BleConstants.CO2_TYPE);
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendWriteData(BleConstants.TEMP_TYPE);
                                        }
                                    }, 300);
                                }
                            }, 300);
                        }
                    }, 300);
                    // Then read model number and firmware revision
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MyLog.log(TAG, "communication data req model number");
                            sendRead(BleConstants.MODEL_NUMBER_TYPE);
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MyLog.log(TAG, "communication data req firmware revision");
                                    sendRead(BleConstants.FIRMWARE_REVISION_TYPE);
                                }
                            }, 300);
                        }
                    }, 1200);
                } catch (Exception e) {
                    MyLog.log(TAG, "onServicesDiscovered " + e.toString());
                }
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        // Only successful reads are forwarded. The model number and firmware responses requested
        // above reach broadcastUpdate through this path.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic
                                                 characteristic, int status) {

            MyLog.log(TAG, "onCharacteristicRead status: " + status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate("com.gartarel.bandi.pico.ble.ACTION_DATA_AVAILABLE", characteristic);
            }
        }

        // Notifications from the data characteristic arrive here. Every change is parsed, saved
        // and broadcast by broadcastUpdate.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            MyLog.log(TAG, "onCharacteristicChanged characteristic.uuid : " + characteristic.getUuid().toString());
            broadcastUpdate("com.gartarel.bandi.pico.ble.ACTION_DATA_AVAILABLE", characteristic);
        }

    };

    private boolean isDisconnecting = false;

    /**
     * Requests the disconnect after 1 s and keeps the handle. close runs later, when the
     * DISCONNECTED state arrives in mGattCallback, and that is what lets connect open a new
     * connection.
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        MyLog.log(TAG, "disconnect mBluetoothGatt.getDevice().getAddress() "
                + mBluetoothGatt.getDevice().getAddress());
        android.os.Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    MyLog.log(TAG, "disconnect() excute");
                    isDisconnecting = true;
                }
            }
        }, 1000);

    }

    /**
     * Releases the handle and clears the local and shared handles and the device address, which is
     * what lets the next connect go ahead. With no handle it returns immediately, so a second call
     * does nothing.
     */
    public void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        MyLog.log(TAG, "close() mBluetoothGatt addr:" + mBluetoothGatt.getDevice().getAddress());
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        BaseApplication.deviceAddress = null;
        BaseApplication.bluetoothGatt = null;
    }

    @Override
    public void onDestroy() {
        MyLog.log(TAG, "onDestroy() ");
        try {
            // Stops any running scan and cancels the scan-timeout timer, so no timeout broadcast
            // comes from a destroyed service.
            scanStop();
            mScanTimeoutHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {

        }

        super.onDestroy();
    }

    /**
     * Issues a read through the shared BaseApplication handle; the value arrives later in
     * onCharacteristicRead. Returns whether the request was accepted. A missing service throws
     * inside the try, which returns false.
     */
    public boolean sendRead(int dataType) {
        boolean result = false;
        if (BaseApplication.bluetoothGatt == null) {
            Log.e(TAG, "sendReadFwVersion BluetoothGatt not initialized");
            return false;
        }
        BluetoothGattCharacteristic characteristic = null;

        try {
            if (dataType == BleConstants.DUST_TYPE) {
                characteristic = BaseApplication.bluetoothGatt.
                        getService(BleConstants.DEVICE_SERVICE_E)
                        .getCharacteristic(BleConstants.DEVICE_DUST_SENSOR_ENABLE_CHARACTERISTIC);
            } else if (dataType == BleConstants.CO2_TYPE) {
                characteristic = BaseApplication.bluetoothGatt.
                        getService(BleConstants.DEVICE_SERVICE_D)
                        .getCharacteristic(BleConstants.DEVICE_CO2_SENSOR_ENABLE_CHARACTERISTIC);
            } else if (dataType == BleConstants.TEMP_TYPE) {
                characteristic = BaseApplication.bluetoothGatt.
                        getService(BleConstants.DEVICE_SERVICE_C)
                        .getCharacteristic(BleConstants.DEVICE_TEMP_SENSOR_ENABLE_CHARACTERISTIC);
            } else if (dataType == BleConstants.FIRMWARE_REVISION_TYPE) {
                characteristic = BaseApplication.bluetoothGatt.
                        getService(BleConstants.COMMUNICATION_DATA_UUID)
                        .getCharacteristic(BleConstants.FIRMWARE_REVISION);
            } else if (dataType == BleConstants.MODEL_NUMBER_TYPE) {
                characteristic = BaseApplication.bluetoothGatt.
                        getService(BleConstants.COMMUNICATION_DATA_UUID)
                        .getCharacteristic(BleConstants.MODEL_NUMBER_CAHRATERISTIC);
            } else if (dataType == BleConstants.SERIAL_TYPE) {
                characteristic = BaseApplication.bluetoothGatt.
                        getService(BleConstants.COMMUNICATION_DATA_UUID)
                        .getCharacteristic(BleConstants.SERIAL_CAHRATERISTIC);
            }


        } catch (Exception e) {
            return false;
        }
        result = BaseApplication.bluetoothGatt.readCharacteristic(characteristic);
        MyLog.log(TAG, "sendReadFwVersion " + result);
        return result;
    }

    /**
     * Writes the single byte 0x01 to the enable characteristic of the chosen sensor.
     * WRITE_TYPE_DEFAULT asks the device to acknowledge the write. Returns false when there is no
     * handle, the type is unknown, or the service or characteristic is missing.
     */
    public boolean sendWriteData(int sensorType) {
        MyLog.log(TAG,"sendWriteData tyep:" + sensorType);
        byte[] value = {0x01};

        // This checks the local handle but looks the service up through
        // BaseApplication.bluetoothGatt. connect sets both handles and close clears both together.
        if (mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothGatt not initialized");
            return false;
        }
        BluetoothGattCharacteristic characteristic = null;
        try {
            if (sensorType == BleConstants.DUST_TYPE) {
                characteristic = BaseApplication.bluetoothGatt.getService(BleConstants.DEVICE_SERVICE_E).getCharacteristic(BleConstants.DEVICE_DUST_SENSOR_ENABLE_CHARACTERISTIC);
            } else if (sensorType == BleConstants.CO2_TYPE) {
                characteristic = BaseApplication.bluetoothGatt.getService(BleConstants.DEVICE_SERVICE_D).getCharacteristic(BleConstants.DEVICE_CO2_SENSOR_ENABLE_CHARACTERISTIC);
            } else if (sensorType == BleConstants.TEMP_TYPE) {
                characteristic = BaseApplication.bluetoothGatt.getService(BleConstants.DEVICE_SERVICE_C).getCharacteristic(BleConstants.DEVICE_TEMP_SENSOR_ENABLE_CHARACTERISTIC);
            }
        } catch (Exception e) {
            return false;
        }


        if (characteristic == null) {
            Log.w(TAG, "Send characteristic not found");
            return false;
        }
        MyLog.log(TAG, "send data : " + BaseApplication.bytesToHex(value));
        characteristic.setValue(value);
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

}
