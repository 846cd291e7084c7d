/*
 * Holds the app-wide runtime state in public static fields and offers static helpers that the
 * screens share. onCreate runs once per process: it records the screen size and writes default
 * order lists into Pref. Other code reads and writes the static fields directly; nothing here
 * synchronizes them. The helpers cover dialogs, input checks, a phone id, saving a bitmap, loading
 * an image, dp conversion, Fahrenheit conversion and hex formatting.
 */
package com.gartarel.bandi.pico;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.gartarel.bandi.pico.ble.BleConstants;
import com.gartarel.bandi.pico.utils.MyLog;
import com.gartarel.bandi.pico.utils.Pref;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * The application: the app-wide runtime state (BLE link, last location, screen size) and the
 * helpers the screens share.
 */
public class BaseApplication extends Application {
    /**
     * Log tag, used when saveBitmapToJpeg fails.
     */
    private static final String TAG = BaseApplication.class.getSimpleName();

    /**
     * isPositive is true for the positive button and false for the negative one.
     */
    public interface DialogButtonClickListener {
        void callback(DialogInterface dialog, boolean isPositive);
    }

    /** Sign-in and sign-up screens, closed together by finishActivities. */
    public static ArrayList<Activity> activityArrayList = new ArrayList<>();

    /**
     * These three sizes are set only in onCreate, so they keep the orientation the app started in.
     */
    public static int mDeviceWidth;
    public static int mDeviceHeight;
    /**
     * Screen height minus the status bar, e.g. 1920 px minus a 72 px bar gives 1848.
     */
    public static int mContentDisplayHeight;

    /**
     * Null until other code stores a fix.
     */
    public static Location location;
    /**
     * Starts as disconnected until the BLE code changes it.
     */
    public static int bleConnectState = BleConstants.BLE_DISCONNECT_STATE;
    public static BluetoothGatt bluetoothGatt;
    public static String deviceAddress;
    public static int disconnectType = BleConstants.DISCONNECT_TYPE_UNSTABLE;
    public static String modelNumber;
    public static String firmwareVersion;
    public static boolean isChangedFavoriteDevice;

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mDeviceWidth = metrics.widthPixels;
        mDeviceHeight = metrics.heightPixels;
        // getIdentifier returns 0 when the platform has no such dimension, and the height then
        // counts no bar.
        int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        mContentDisplayHeight = mDeviceHeight - (statusBarId > 0 ? getResources().getDimensionPixelSize(statusBarId) : 0);
        // Runs on every start, but putDefaultOrderLists only fills in lists that are missing.
        putDefaultOrderLists(new Pref(this));
    }

    /**
     * Seeds the default data, as on a first start. Called after the preferences were cleared on
     * logout and withdrawal; the runtime state (the BLE link, the last location) is left as it is.
     */
    public static void setInitData(Context context) {
        putDefaultOrderLists(new Pref(context));
    }

    /**
     * Each list is written only when getIntegerArrayList returns the null default, meaning the key
     * is absent, so a list the user has reordered is kept. Both defaults hold six types and share
     * the first four; the device list ends with TVOC and CO2, and the open API list ends with UV
     * and ozone.
     */
    private static void putDefaultOrderLists(Pref pref) {
        if (pref.getIntegerArrayList(PrefConstants.PK_PICO_DATA_ORDER_LIST, null) == null) {
            pref.put(PrefConstants.PK_PICO_DATA_ORDER_LIST, new ArrayList<>(Arrays.asList(
                    Constants.DATA_TYPE_PM25, Constants.DATA_TYPE_PM10, Constants.DATA_TYPE_TEMP,
                    Constants.DATA_TYPE_HUMIDITY, Constants.DATA_TYPE_TVOC, Constants.DATA_TYPE_CO2)));
        }
        if (pref.getIntegerArrayList(PrefConstants.PK_OPEN_API_DATA_ORDER_LIST, null) == null) {
            pref.put(PrefConstants.PK_OPEN_API_DATA_ORDER_LIST, new ArrayList<>(Arrays.asList(
                    Constants.DATA_TYPE_PM25, Constants.DATA_TYPE_PM10, Constants.DATA_TYPE_TEMP,
                    Constants.DATA_TYPE_HUMIDITY, Constants.DATA_TYPE_UV, Constants.DATA_TYPE_OZONE)));
        }
    }

    public static void finishActivities() {
        // Loops over a copy so the loop does not break if the list changes while the activities
        // finish; the list itself is not cleared here.
        for (Activity activity : new ArrayList<>(activityArrayList)) {
            activity.finish();
        }
    }

    /**
     * A dialog with a positive button and, when negBtn is not null, a negative one. title null
     * shows no title.
     */
    public static void showDialog(Context context, String title, String msg, String posBtn, String negBtn,
                                  final DialogButtonClickListener listener) {
        // With setCancelable(false), neither back nor an outside tap closes the dialog, so one of
        // the buttons must be chosen.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(posBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a null listener the button only dismisses the dialog.
                        if (listener != null) listener.callback(dialog, true);
                    }
                });
        if (title != null) {
            builder.setTitle(title);
        }
        if (negBtn != null) {
            builder.setNegativeButton(negBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) listener.callback(dialog, false);
                }
            });
        }
        builder.show();
    }

    /**
     * Offers to open the app's settings page, where the storage permission can be granted.
     */
    public static void showDialogWriteExternalStoragePermissionSetting(final Activity activity) {
        showDialog(activity, null, activity.getString(R.string.popup_text_need_storage_permission),
                activity.getString(R.string.popup_button_app_settings), activity.getString(R.string.popup_button_cancel),
                new DialogButtonClickListener() {
                    @Override
                    public void callback(DialogInterface dialog, boolean isPositive) {
                        if (isPositive) {
                            // The "package:" uri selects this app's details page; the negative
                            // button does nothing.
                            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + activity.getPackageName())));
                        }
                    }
                });
    }

    /**
     * False, with msg shown, when the field is empty.
     */
    public static boolean isValidEt(Context context, EditText editText, String msg) {
        // The value is trimmed, so a field holding only spaces also counts as empty.
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * A stable id of this phone, sent as the phone token at login.
     */
    public static String GetDevicesUUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Hashes ANDROID_ID joined with the package name into a name-based UUID, so the same phone
        // and package always give the same string.
        return UUID.nameUUIDFromBytes((androidId + context.getPackageName()).getBytes()).toString();
    }

    /**
     * Writes the bitmap as baseName.jpg in the app's cache folder and returns the file's path.
     */
    public static String saveBitmapToJpeg(Context context, Bitmap bitmap, String baseName) {
        // The same baseName overwrites the earlier file.
        File file = new File(context.getCacheDir(), baseName + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            // A failure is only logged, and the path is returned either way.
            MyLog.log(TAG, "saveBitmapToJpeg: " + e);
        }
        return file.getAbsolutePath();
    }

    public static void showGlideImg(Context context, String url, ImageView imageView) {
        // Skipping both the disk and the memory cache makes every call fetch the url again, so a
        // new image behind an unchanged url is shown.
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.circleCropTransform())
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .into(imageView);
    }

    public static int getPxFromDp(Context context, int dp) {
        // Multiplies by the screen density and truncates. For example, 16 dp at density 3.0 gives
        // 48.0, which becomes 48.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static double convertTempF(double celsius) {
        // For example, 25 °C gives 25 * 9 / 5 + 32 = 77 °F.
        return celsius * 9 / 5 + 32;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte becomes two lowercase digits; a negative byte is formatted unsigned. For
            // example, {0x0A, (byte) 0xFF} gives "0aff", and an empty array gives "".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
