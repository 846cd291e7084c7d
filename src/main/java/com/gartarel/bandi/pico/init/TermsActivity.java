/*
 * Shows the service and privacy policy texts fetched with a GetPolicies post, which sends the
 * default locale's country code. The agree button opens SignUpActivity. The screen adds itself to
 * BaseApplication's activity list on create and removes itself on destroy, so other screens can
 * finish it along with the rest of the flow. If the request fails or returns no data, it shows a
 * toast and closes itself.
 */
package com.gartarel.bandi.pico.init;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gartarel.bandi.pico.BaseActivity;
import com.gartarel.bandi.pico.BaseApplication;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.network.CustomCallback;
import com.gartarel.bandi.pico.network.SendPostAsyncTask;
import com.gartarel.bandi.pico.utils.MyLog;

import java.util.Locale;

import org.json.JSONObject;

public class TermsActivity extends BaseActivity {

    private static final String TAG = TermsActivity.class.getSimpleName();

    Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        // Registered before anything else, so the entry exists from the start. onDestroy removes
        // the same instance.
        BaseApplication.activityArrayList.add(this);

        setContentView(R.layout.activity_terms);

        initTopViews(getString(R.string.terms_title));

        Button btnAgree = findViewById(R.id.btn_agree);

        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This screen stays open underneath sign-up, and is not finished here.
                Intent intent = new Intent(TermsActivity.this, SignUpActivity.class);

                startActivity(intent);

            }
        });



        reqGetPoliciesMsg();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes this exact instance so the shared list does not keep a destroyed activity.
        BaseApplication.activityArrayList.remove(this);

    }

    public void reqGetPoliciesMsg(){

        MyLog.log(TAG, "reqGetPoliciesMsg Excute() ");

        SendPostAsyncTask sendPost;
        try{

            JSONObject params = SendPostAsyncTask.createParams(mContext);
            // Sends the country part of the default locale, for example KR for ko_KR, not the
            // language code.
            params.put("lang", Locale.getDefault().getCountry());

            MyLog.log(TAG, "reqGetPoliciesMsg params: "+params.toString());
            sendPost = new SendPostAsyncTask(mContext, "GetPolicies", params, new CustomCallback(){

                @Override
                public void completionHandler(boolean isSuccess, JSONObject data) {
                    // Success needs both the flag and a response body. Otherwise the screen
                    // closes, since there are no terms to agree to.
                    if(isSuccess == true && data != null) {
                        try{
                            JSONObject info = data.getJSONObject("Info");

                            String service = info.getString("Service");
                            String privateString = info.getString("Private");

                            // Both texts come from the Info object. A missing key throws before
                            // either view is filled, leaving both empty.
                            TextView tv = ((TextView) TermsActivity.this.findViewById(R.id.tv_service));
                            tv.setText(service);

                            tv = ((TextView) TermsActivity.this.findViewById(R.id.tv_private));
                            tv.setText(privateString);


                        }catch(Exception e){
                            MyLog.log(TAG, "reqGetPoliciesMsg err "+e.toString());
                            Toast.makeText(mContext,getString(R.string.error_network_msg),Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(mContext,getString(R.string.error_network_msg),Toast.LENGTH_SHORT).show();
                        finish();
                    }



                }
            });
            sendPost.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }catch(Exception e){
            // Reached if building the params fails. Unlike the callback's failure path, the screen
            // stays open.
            MyLog.log(TAG, "reqGetDetailGuideMsg Exception: "+e.toString());
            Toast.makeText(mContext,getString(R.string.error_network_msg),Toast.LENGTH_SHORT).show();

        }
    }
}
