/*
 * Terms screen that adds itself to BaseApplication.activityArrayList while it exists. Tapping
 * agree opens SignUpActivity and leaves this screen on the back stack.
 */
package com.gartarel.bandi.pico.init;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.gartarel.bandi.pico.BaseActivity;
import com.gartarel.bandi.pico.BaseApplication;
import com.gartarel.bandi.pico.R;

public class PrivatePolicyActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_policy);
        // The registration lets BaseApplication reach this screen later, for example to close it
        // after sign-in.
        BaseApplication.activityArrayList.add(this);
        initTopViews(getString(R.string.terms_title));
        Button btn = (Button) findViewById(R.id.btn_agree);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PrivatePolicyActivity.this, SignUpActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the activity here keeps the shared list from holding a destroyed activity.
        BaseApplication.activityArrayList.remove(this);
    }
}
