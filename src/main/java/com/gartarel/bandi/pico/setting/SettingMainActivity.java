/*
 * Main settings screen: a header showing the user's profile, three tabs that swap fragments in one
 * container, and a close button. onCreate looks up the views, routes every click to onClick, shows
 * the app tab's fragment and fetches the profile with reqGetProfile. Tapping the profile rows
 * opens MyProfileActivity with the loaded profile; when it returns, onActivityResult fetches the
 * profile again so edits appear. A result under REQUEST_CODE_DEV_MGMT_INFO_ACTIVITY rebuilds the
 * device tab's fragment.
 */
package com.gartarel.bandi.pico.setting;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartarel.bandi.pico.BaseActivity;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.model.Profile;
import com.gartarel.bandi.pico.network.CustomCallback;
import com.gartarel.bandi.pico.network.SendPostAsyncTask;
import com.gartarel.bandi.pico.network.URLConstants;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import org.json.JSONObject;

public class SettingMainActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Request codes checked in onActivityResult: code 1 rebuilds the device fragment, code 2
     * reloads the profile.
     */
    public static final int REQUEST_CODE_DEV_MGMT_INFO_ACTIVITY = 1;
    public static final int REQ_CODE_UPDATE_PROFILE = 2;

    ImageButton iv_btn_close;
    TextView tv_tab_app, tv_tab_dev, tv_tab_share;

    ImageView iv_profile;
    TextView tv_name;
    TextView tv_email;

    LinearLayout ll_btn_next1,ll_btn_next2; //내정보 접근시 설정 프로필 액티비티로 이동
    LinearLayout ll_tab_app, ll_tab_dev, ll_tab_share;
    LinearLayout container;

    Context context;

    /**
     * Filled by each GetProfile reply; it is null until the first one arrives, so a profile row
     * tapped earlier passes null as key_profile.
     */
    Profile mProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_main);
        context = this;

        iv_profile = findViewById(R.id.iv_profile);
        iv_btn_close = findViewById(R.id.iv_btn_close);

        ll_btn_next1 = findViewById(R.id.ll_btn_next1);
        ll_btn_next2 = findViewById(R.id.ll_btn_next2);

        iv_btn_close.setOnClickListener(this);
        ll_btn_next1.setOnClickListener(this);
        ll_btn_next2.setOnClickListener(this);

        tv_name = findViewById(R.id.tv_name);
        tv_email = findViewById(R.id.tv_email);

        ll_tab_app = findViewById(R.id.ll_tab_app);
        ll_tab_dev = findViewById(R.id.ll_tab_dev);
        ll_tab_share = findViewById(R.id.ll_tab_share);

        ll_tab_app.setOnClickListener(this);
        ll_tab_dev.setOnClickListener(this);
        ll_tab_share.setOnClickListener(this);


        tv_tab_app = findViewById(R.id.tv_tab_app);
        tv_tab_dev = findViewById(R.id.tv_tab_dev);
        tv_tab_share = findViewById(R.id.tv_tab_share);

        container = findViewById(R.id.container);

        // The container starts with the app tab's fragment before any tab is tapped.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new AppMgmtFragment()).commit();

        // Sent last, once the header views it fills have been looked up.
        reqGetProfile();

    }

    /**
     * 내정보 가져오기
     */
    public void reqGetProfile() {
        // No fields are added beyond the common parameters from createParams.
        JSONObject json = SendPostAsyncTask.createParams(context);
        try {
            SendPostAsyncTask request = new SendPostAsyncTask(context, "GetProfile", json,
                    new CustomCallback() {
                        @Override
                        public void completionHandler(boolean success, JSONObject jsonObject) {
                            // A failed call or empty reply changes nothing on screen.
                            if (success && jsonObject != null) {
                                try {
                                    Gson gson = new Gson();
                                    mProfile = gson.fromJson(jsonObject.toString(), Profile.class);


                                    // Email and name are each set only when present, so a missing
                                    // field leaves that view's current text.
                                    if(mProfile.getInfo().email != null) {
                                        tv_email.setText(mProfile.getInfo().email);
                                    }
                                    if(mProfile.getInfo().name != null) {
                                        tv_name.setText(mProfile.getInfo().name);
                                    }

                                    // The image URL is BASE_URL followed by the profile's image
                                    // path. Disk and memory caching are off so a picture replaced
                                    // at the same path shows when the profile is fetched again
                                    // after editing.
                                    Glide.with(context)
                                            .load(URLConstants.BASE_URL + mProfile.getInfo().profileImg)
                                            .apply(RequestOptions.circleCropTransform())
                                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                            .apply(RequestOptions.skipMemoryCacheOf(true)) //캐시를 사용못하게 하는 설정
                                            .into(iv_profile);

                                } catch (Exception e) {
                                    // A reply that does not parse into a Profile, or lacks info,
                                    // ends here.
                                    Toast.makeText(SettingMainActivity.this, getString(R.string.error_network_msg), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error_network_msg), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {

        // The close button and the profile rows are matched by reference and the tabs below by id,
        // so a click matches one branch at most.
        if(view == iv_btn_close){
            finish();
        }

        if(view == ll_btn_next1 || view == ll_btn_next2){
            Intent intent = new Intent(this, MyProfileActivity.class);
            intent.putExtra("key_profile", mProfile);
            startActivityForResult(intent,REQ_CODE_UPDATE_PROFILE);
        }

        // Each tab case makes its own label white on the selected background, dims the other two,
        // and replaces the container with a new fragment, so tapping the current tab again also
        // rebuilds it.
        switch (view.getId()) {
            case R.id.ll_tab_app:
                tv_tab_app.setTextColor(getResources().getColor(R.color.color_white));
                tv_tab_dev.setTextColor(getResources().getColor(R.color.color_alpha30_white));
                tv_tab_share.setTextColor(getResources().getColor(R.color.color_alpha30_white));

                tv_tab_app.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_sel));
                tv_tab_dev.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_non));
                tv_tab_share.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_non));

                Log.e("tab1 touch", "success");

                getSupportFragmentManager().beginTransaction().replace(R.id.container, new AppMgmtFragment()).commit();
                break;

            case R.id.ll_tab_dev:
                tv_tab_app.setTextColor(getResources().getColor(R.color.color_alpha30_white));
                tv_tab_dev.setTextColor(getResources().getColor(R.color.color_white));
                tv_tab_share.setTextColor(getResources().getColor(R.color.color_alpha30_white));

                tv_tab_app.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_non));
                tv_tab_dev.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_sel));
                tv_tab_share.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_non));

                Log.e("tab2 touch", "success");

                getSupportFragmentManager().beginTransaction().replace(R.id.container, new DevMgmtFragment()).commit();
                break;

            case R.id.ll_tab_share:
                tv_tab_app.setTextColor(getResources().getColor(R.color.color_alpha30_white));
                tv_tab_dev.setTextColor(getResources().getColor(R.color.color_alpha30_white));
                tv_tab_share.setTextColor(getResources().getColor(R.color.color_white));

                tv_tab_app.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_non));
                tv_tab_dev.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_non));
                tv_tab_share.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_sel));

                Log.e("tab3 touch", "success");

                getSupportFragmentManager().beginTransaction().replace(R.id.container, new ShareMgmtFragment()).commit();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any resultCode under code 1, cancel included, rebuilds the device fragment; code 2
        // refetches the profile whatever the result.
        if(requestCode == REQUEST_CODE_DEV_MGMT_INFO_ACTIVITY){
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new DevMgmtFragment()).commit();
        } else if(requestCode == REQ_CODE_UPDATE_PROFILE){
            reqGetProfile();
        }
    }
}
