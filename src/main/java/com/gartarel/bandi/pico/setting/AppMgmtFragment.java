/*
 * Runs the app-settings screen. It shows the temperature unit, app version and stored firmware
 * version, and toggles the unit in preferences. It also opens store, FAQ, terms and market pages,
 * and handles logout and account withdrawal. onCreateView binds the rows to this fragment as click
 * listener and fills the views from Pref, and onClick sends each row to an intent or to a server
 * request through SendPostAsyncTask. Logout and withdrawal both ask for confirmation. A successful
 * reply wipes every preference, resets application data and finishes the host activity with
 * RESULT_OK and KEY_LOGOUT set.
 */
package com.gartarel.bandi.pico.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartarel.bandi.pico.BaseApplication;
import com.gartarel.bandi.pico.Constants;
import com.gartarel.bandi.pico.PrefConstants;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.network.CustomCallback;
import com.gartarel.bandi.pico.network.SendPostAsyncTask;
import com.gartarel.bandi.pico.utils.MyLog;
import com.gartarel.bandi.pico.utils.Pref;

import java.util.Locale;

import org.json.JSONObject;

public class AppMgmtFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = AppMgmtFragment.class.getSimpleName();

    LinearLayout ll_icon_setting, ll_pico_store, ll_faq, ll_terms_confitions, ll_eval_app, ll_withdrawal, ll_temp_unit;
    TextView tv_temp_unit, tv_app_version, tv_fw_version;
    Button btn_logout;

    /**
     * Both are set in onCreateView from the host activity; reqGetUrl uses context and the rest of
     * the class uses mPref, so none of it works before the view is created.
     */
    Context context;
    Pref mPref;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_app_mgmt, container, false);
        context = getActivity();
        mPref = new Pref(getActivity());
        ll_icon_setting = v.findViewById(R.id.ll_icon_setting);
        ll_temp_unit = v.findViewById(R.id.ll_temp_unit);
        ll_pico_store = v.findViewById(R.id.ll_pico_store);
        ll_faq = v.findViewById(R.id.ll_faq);
        ll_terms_confitions = v.findViewById(R.id.ll_terms_confitions);
        ll_eval_app = v.findViewById(R.id.ll_eval_app);
        ll_withdrawal = v.findViewById(R.id.ll_withdrawal);
        ll_withdrawal.setOnClickListener(this);
        ll_icon_setting.setOnClickListener(this);
        ll_temp_unit.setOnClickListener(this);
        ll_pico_store.setOnClickListener(this);
        ll_faq.setOnClickListener(this);
        ll_terms_confitions.setOnClickListener(this);
        ll_eval_app.setOnClickListener(this);

        tv_temp_unit = v.findViewById(R.id.tv_temp_unit);

        tv_app_version = v.findViewById(R.id.tv_app_version);
        tv_fw_version = v.findViewById(R.id.tv_fw_version);

        btn_logout = v.findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(this);

        // Runs after every view is found, because setTempView writes into tv_temp_unit.
        initSetting();

        // Tapping the unit text first flips the stored unit and then redraws from the preference,
        // so the label shows the saved value.
        tv_temp_unit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTempTypeSetting();
                setTempView();
            }
        });

        setDataInfoViews();

        return v;
    }

    /**
     * Exceptions from the version lookup are swallowed, which leaves the layout's own text. The
     * firmware line is only filled once pk_fw_version has been saved, and otherwise keeps what the
     * layout holds.
     */
    private void setDataInfoViews(){
        try {
            PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),0);
            String version = pi.versionName;
            tv_app_version.setText(getString(R.string.app_version)+" "+version);
        } catch (Exception e) {}

        String fwVer = mPref.getValue("pk_fw_version", null);
        if(fwVer != null){
            tv_fw_version.setText(getString(R.string.fw_version)+" "+fwVer);
        }
    }

    public void initSetting(){

        setTempView();
    }

    private boolean getNotiEnable(){
        return mPref.getValue("pk_noti_on", true);
    }

    private boolean getSavePowerEnable(){
        return mPref.getValue("pk_battery_saved_mode", true);
    }

    private int getDetectTime(){
        return mPref.getValue("pk_detect_time", PrefConstants.DEFAULT_DETECT_TIME);
    }

    /**
     * Falls back to TEMP_TYPE_DEFAULT when no unit has been saved yet.
     */
    private int getTempType(){
        return mPref.getValue("pref_cur_temp_type", PrefConstants.TEMP_TYPE_DEFAULT);
    }

    /**
     * Any stored value other than TEMP_TYPE_C shows the Fahrenheit label.
     */
    private void setTempView(){
        if(getTempType() == PrefConstants.TEMP_TYPE_C){
            tv_temp_unit.setText(getString(R.string.label_temp_celsius)+"("+getString(R.string.label_unit_temp_celsius)+")");
        }else{
            tv_temp_unit.setText(getString(R.string.label_temp_fahren)+"("+getString(R.string.label_unit_temp_fahren)+")");
        }
    }

    /**
     * A two-way toggle: C becomes F, and any other value becomes C.
     */
    private void changeTempTypeSetting(){
        if(getTempType() == PrefConstants.TEMP_TYPE_C){
            mPref.put("pref_cur_temp_type", PrefConstants.TEMP_TYPE_F);
        }else {
            mPref.put("pref_cur_temp_type", PrefConstants.TEMP_TYPE_C);
        }
    }

    private void changeDetectTime(int detectTime){
        mPref.put("pk_detect_time", detectTime);
    }

    @Override
    public void onClick(View view) {
        // Rows are told apart by view id. Rows without a case, such as the icon and unit rows, do
        // nothing here, and the logout button is handled after the switch.
        switch (view.getId()){
            case R.id.ll_eval_app:
                // Opens the app's own listing through a market: URI built from the package name.
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("market://details?id="+getActivity().getPackageName()));
                startActivity(marketIntent);
                break;
            case R.id.ll_faq:
                reqGetUrl(R.id.ll_faq);
                break;
            case R.id.ll_pico_store:
                reqGetUrl(R.id.ll_pico_store);
                break;
            case R.id.ll_terms_confitions:
                // The Korean page is chosen only when the device language is ko, ignoring case; a
                // failure to start the viewer is swallowed.
                try{
                    String termsLink = "https://www.appmaker.example/terms-privacy";
                    if(Locale.getDefault().getLanguage().equalsIgnoreCase("ko")){
                        termsLink = "https://www.appmaker.example/kor";
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(termsLink));
                    startActivity(i);
                }catch (Exception e){}

                break;
            case R.id.ll_withdrawal:

                // Withdrawal starts only when the dialog callback reports press as true; any other
                // outcome does nothing.
                BaseApplication.showDialog(getActivity(), null, getString(R.string.popup_text_withdrawal), getString(R.string.popup_button_ok), getString(R.string.popup_button_cancel), new BaseApplication.DialogButtonClickListener() {
                    @Override
                    public void callback(DialogInterface dialogInterface, boolean press) {
                        if(press){
                            // 탈퇴하기
                            reqWithdrawal();
                        }
                    }
                });

                break;
            default:
                break;
        }

        // Matched by reference rather than by id, after the switch has already taken its default
        // branch for this view.
        if(view == btn_logout){
            BaseApplication.showDialog(getActivity(), null, getString(R.string.popup_text_logout), getString(R.string.popup_button_ok), getString(R.string.popup_button_cancel), new BaseApplication.DialogButtonClickListener() {
                @Override
                public void callback(DialogInterface dialogInterface, boolean press) {
                    if(press)
                        regLogout();
                }
            });
        }
    }

    /**
     * Any successful reply with a body counts as logged out, and its Msg field is never read. A
     * failure or an empty body leaves the user on this screen with no message. Preferences are
     * cleared and app data reset before the activity is finished with the logout result.
     */
    public void regLogout(){
        JSONObject params = SendPostAsyncTask.createParams(getActivity());

            try {
                MyLog.log(TAG, "regLogout params: \n"+params.toString());
                SendPostAsyncTask request = new SendPostAsyncTask(getActivity(), "Logout", params, new CustomCallback() {
                    @Override
                    public void completionHandler(boolean success, JSONObject _info) {
                        if (success) {
                            if (_info != null) {
                                try {
                                    MyLog.log(TAG, "regLogout response: " + _info.toString());

                                    mPref.reMoveAll();
                                    BaseApplication.setInitData(getActivity());

                                    Intent i = new Intent();
                                    i.putExtra(Constants.KEY_LOGOUT, true);
                                    getActivity().setResult(Activity.RESULT_OK, i);
                                    getActivity().finish();

                                }catch (Exception e){}
                            }
                        }
                    }
                });
                // execute() runs on AsyncTask's default serial executor, whereas reqGetUrl uses
                // the thread pool.
                request.execute();
            }catch (Exception e){}
    }

    /**
     * Unlike logout, the account counts as removed only when Msg is exactly Success, with case
     * checked. Any other Msg is shown in a toast, and a missing Msg throws inside the try and is
     * ignored.
     */
    public void reqWithdrawal(){
        JSONObject params = SendPostAsyncTask.createParams(getActivity());

        try {
            MyLog.log(TAG, "regLogout params: \n"+params.toString());
            SendPostAsyncTask request = new SendPostAsyncTask(getActivity(), "Withdrawal", params, new CustomCallback() {
                @Override
                public void completionHandler(boolean success, JSONObject _info) {
                    if (success) {
                        if (_info != null) {
                            try {
                                MyLog.log(TAG, "regLogout response: " + _info.toString());

                                String msg = _info.getString("Msg");
                                if(msg.equals("Success")) {
                                    mPref.reMoveAll();
                                    BaseApplication.setInitData(getActivity());

                                    Intent i = new Intent();
                                    i.putExtra(Constants.KEY_LOGOUT, true);
                                    getActivity().setResult(Activity.RESULT_OK, i);
                                    getActivity().finish();
                                }else{
                                    Toast.makeText(getActivity()," "+_info.getString("Msg"),Toast.LENGTH_SHORT).show();
                                }

                            }catch (Exception e){}
                        }
                    }
                }
            });
            request.execute();
        }catch (Exception e){}
    }

    /**
     * urlType must be one of the two row ids, and it picks the action name; the device language is
     * sent as lang. On a reply whose Msg equals success in any case, Info.Url is opened in a
     * viewer. Every error, including a missing field, is swallowed without a message.
     */
    public void reqGetUrl(final int urlType) {

        try {
            JSONObject params = SendPostAsyncTask.createParams(context);
            params.put("lang", Locale.getDefault().getLanguage());
            MyLog.log(TAG, "reqGetStoreUrl params: " + params.toString());

            String actionName = null;
            if(urlType == R.id.ll_pico_store){
                actionName = "GetStoreUrl";
            }else if(urlType == R.id.ll_faq){
                actionName = "GetFaqUrl";
            }

            // Runs on the thread pool so it need not wait behind other AsyncTasks queued on the
            // serial executor.
            new SendPostAsyncTask(context, actionName, params, new CustomCallback() {

                @Override
                public void completionHandler(boolean success, JSONObject _info) {
                    try {
                        if (success) {
                            if (_info != null) {
                                if ("success".equalsIgnoreCase(_info.getString("Msg"))) {

                                    String storeUrl = _info.getJSONObject("Info").getString("Url");

                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(storeUrl));
                                    startActivity(i);

                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
        }

    }
}
