/*
 * Shows a four-page introduction before sign-in: a ViewPager of images from WalkThroughsAdapter, a
 * guide text and four dot indicators that follow the selected page. After onCreate sets up page 0
 * directly, the page-change listener updates mCurPage, the indicators, the message, the skip link
 * and the next button's look. The next button reads mCurPage to decide whether to advance or
 * leave. The next button on the last page and the skip link both open SignInActivity and finish
 * this screen. On start it asks for READ_PHONE_STATE, and if that is denied it closes the screen
 * after a dialog.
 */
package com.gartarel.bandi.pico.init;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartarel.bandi.pico.BaseActivity;
import com.gartarel.bandi.pico.BaseApplication;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.utils.MyLog;

public class WalkThroughsActivity extends BaseActivity {
    /**
     * Request code that links the READ_PHONE_STATE request in checkPermission to its result in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_PHONE_STATE = 10001;
    ViewPager mViewPager;
    WalkThroughsAdapter mPagerAdapter;

    ImageView iv_indicator_0, iv_indicator_1, iv_indicator_2, iv_indicator_3;
    ImageView[] indicators;
    Button btn_next;
    TextView tv_guide_msg, tv_skip;

    Context mContext;
    /**
     * Index of the page last reported by onPageSelected; starts at 0 to match the pager's first
     * page.
     */
    int mCurPage = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walk_throughs);
        mContext = this;

        // Views and the pager listener must exist before the page-0 setup and the click listeners
        // below use them.
        initFindViews();
        checkPermission();

        // Page 0's indicator and message are set here directly rather than through the page-change
        // listener.
        setChangeIndicator(0);
        setGuideMsg(0);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLog.log("WalkThroughsAdapter", "btn_next click mCurPage: "+mCurPage);
                // Index 3 is the last of the adapter's four pages, so here the button ends the
                // walkthrough; e.g. with mCurPage 1 it moves to page 2, and the listener then sets
                // mCurPage to 2.
                if(mCurPage == 3){
                    Intent intent = new Intent(WalkThroughsActivity.this, SignInActivity.class);
                    startActivity(intent);
                    // Finishing removes the walkthrough from the back stack, so Back from sign-in
                    // does not return here.
                    finish();

                } else {
                    mViewPager.setCurrentItem(mCurPage + 1);
                }
            }
        });

        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WalkThroughsActivity.this, SignInActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void checkPermission() {
        // Requests only when the permission is not yet granted; the answer arrives later in
        // onRequestPermissionsResult.
        if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            MyLog.log("WalkThroughsActivity", "read_phone_state not permission");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    PERMISSION_PHONE_STATE);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String permissions[],@NonNull int[] grantResults) {

        switch(requestCode){
            case PERMISSION_PHONE_STATE:
                // An empty result array, as when the request is interrupted, is treated as a
                // denial just like an explicit refusal.
                if(grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED){

                    BaseApplication.showDialog(mContext, null, getString(R.string.msg_need_permission_for_use),
                            getString(R.string.popup_button_ok),
                            null,
                            new BaseApplication.DialogButtonClickListener() {
                                @Override
                                public void callback(DialogInterface dialog, boolean isOK) {
                                    // The screen closes whatever the value of isOK.
                                    finish();
                                }
                            });

                }
        }
    }

    private void initFindViews() {
        mViewPager = (ViewPager) findViewById(R.id.v_pager);
        tv_guide_msg = (TextView)findViewById(R.id.tv_guide_msg);

        iv_indicator_0 = (ImageView)findViewById(R.id.iv_indicator_0);
        iv_indicator_1 = (ImageView)findViewById(R.id.iv_indicator_1);
        iv_indicator_2 = (ImageView)findViewById(R.id.iv_indicator_2);
        iv_indicator_3 = (ImageView)findViewById(R.id.iv_indicator_3);
        btn_next = (Button)findViewById(R.id.btn_next);

        indicators = new ImageView[]{iv_indicator_0, iv_indicator_1, iv_indicator_2, iv_indicator_3};

        mPagerAdapter = new WalkThroughsAdapter(this);
        // Swipes and setCurrentItem calls both reach this listener, which keeps mCurPage and the
        // page UI in step.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // On the last page the skip link is hidden and the next button shows the
                // get-started image; any other page restores both.
                if(position == 3){
                    tv_skip.setVisibility(View.GONE);
                    btn_next.setBackgroundResource(R.drawable.btn_get_started);

                } else {
                    tv_skip.setVisibility(View.VISIBLE);
                    btn_next.setBackgroundResource(R.drawable.btn_next);

                }

                setGuideMsg(position);
                setChangeIndicator(position);
                mCurPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The listener reads tv_skip only when it fires, so assigning it after registration works
        // as long as no page is selected before this line.
        tv_skip = (TextView)findViewById(R.id.tv_skip);
        // Attaching the adapter is what makes the pager show its first page.
        mViewPager.setAdapter(mPagerAdapter);
    }

    private void setGuideMsg(int position) {
        // Positions outside 0 to 3 match no case and leave the text empty.
        String msg = "";
        switch(position) {
            case 0:
                msg = getString(R.string.guide_desc_0);
                break;
            case 1:
                msg = getString(R.string.guide_desc_1);
                break;
            case 2:
                msg = getString(R.string.guide_desc_2);
                break;
            case 3:
                msg = getString(R.string.guide_desc_3);
                break;
        }

        tv_guide_msg.setText(msg);
    }

    private void setChangeIndicator(int position) {
        // Marks only the indicator at position as active and the rest inactive; a position outside
        // 0 to 3 leaves all four inactive.
        for(int i=0; i<indicators.length; i++){
            if(i != position) {
                indicators[i].setImageResource(R.drawable.wt_indicator_inactive);
            } else {
                indicators[i].setImageResource(R.drawable.wt_indicator_active);
            }
        }
    }
}
