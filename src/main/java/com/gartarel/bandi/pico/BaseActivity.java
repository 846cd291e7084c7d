/*
 * Shared base for the app's screens: on creation it registers a Bluetooth LE broadcast receiver
 * and loads the stored user id and API key. It also offers helpers that wire up a standard top
 * bar. The receiver is registered in onCreate and unregistered in onDestroy through the same
 * LocalBroadcastManager, so it hears GATT and scan events for the activity's whole life, even
 * while the activity is stopped. Subclasses must call super.onCreate before reading mUserId,
 * mApiKey or mPref.
 */
package com.gartarel.bandi.pico;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartarel.bandi.pico.ble.BleBroadcastReceiver;
import com.gartarel.bandi.pico.ble.BleConstants;
import com.gartarel.bandi.pico.utils.Pref;

public class BaseActivity extends AppCompatActivity {
    /**
     * Top-bar views stay null until one of the initTopViews overloads runs.
     */
    public LinearLayout mLlBackBtn;
    public ImageView mIvBackButton;
    public TextView mTitleView;

    /**
     * Read once in onCreate. Each is null when no value has been stored, because null is the
     * default passed to getValue.
     */
    public String mUserId;
    public String mApiKey;
    public Pref mPref;

    /**
     * Set in onCreate and reused in onDestroy, so unregistering targets the same
     * LocalBroadcastManager instance that registered the receiver.
     */
    Context mContext;

    /**
     * One receiver per activity instance. It must be the same object in registerReceiver and
     * unregisterReceiver.
     */
    private BleBroadcastReceiver mBleBroadcastReceiver = new BleBroadcastReceiver();

    /**
     * Call after setContentView with a layout that holds ll_back_btn, iv_back_btn and tv_title.
     * Otherwise findViewById returns null and the calls below throw.
     */
    public void initTopViews(String title) {
        mLlBackBtn = (LinearLayout)findViewById(R.id.ll_back_btn);
        mIvBackButton = (ImageView) findViewById(R.id.iv_back_btn);
        mTitleView = (TextView)findViewById(R.id.tv_title);

        mLlBackBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                BaseActivity.this.finish();
            }
        });

        // SRC_ATOP paints the colorMainText colour over the icon's opaque pixels and keeps its
        // transparency.
        mIvBackButton.getDrawable().setColorFilter( new PorterDuffColorFilter( ContextCompat.getColor( this, R.color.colorMainText ), PorterDuff.Mode.SRC_ATOP ) );

        mTitleView.setText( title );
    }

    public void initTopViews(String title, boolean isWhiteColor) {
        mLlBackBtn = (LinearLayout)findViewById(R.id.ll_back_btn);
        mIvBackButton = (ImageView) findViewById(R.id.iv_back_btn);
        mTitleView = (TextView)findViewById(R.id.tv_title);

        mLlBackBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                BaseActivity.this.finish();
            }
        });

        // Removes any tint, so the back icon shows its own drawable colours.
        mIvBackButton.getDrawable().clearColorFilter();

        mTitleView.setText( title );
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BleConstants.ACTION_DATA_AVAILABLE);
        intentFilter.addAction(BleConstants.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BleConstants.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BleConstants.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BleConstants.ACTION_SCANNED_TIME_OUT);

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBleBroadcastReceiver, intentFilter);

        mPref = new Pref(this);
        mUserId = mPref.getValue(PrefConstants.PK_USER_ID, null);
        mApiKey = mPref.getValue(PrefConstants.PK_API_KEY, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBleBroadcastReceiver);
    }
}
