/*
 * Signs a user in through the Kakao, Facebook or Naver login SDKs or an in-app ID screen, or
 * starts a guest session that connects to a Bluetooth sensor. Each social path collects the
 * provider's id, name, email and other profile fields into a UserInfo. reqSignIn then posts
 * "Login", reqUpdateProfile posts "UpdateProfile" with the returned user id and API key, and
 * reqUpdateProfileImg uploads the profile picture if one was fetched before MainActivity opens.
 * The picture loads separately through Glide into mProfileBitmap, so it is only uploaded if it has
 * arrived by the time the profile update succeeds. changeBtnAndShowDialog locks the social buttons
 * and shows a blocking dialog while requests run, and unlocks them on each failure branch that
 * calls it with false.
 */
package com.gartarel.bandi.pico.init;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartarel.bandi.pico.BaseApplication;
import com.gartarel.bandi.pico.BaseLocationActivity;
import com.gartarel.bandi.pico.Constants;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.ble.BleBroadcastReceiver;
import com.gartarel.bandi.pico.ble.BleConstants;
import com.gartarel.bandi.pico.ble.BleDataListener;
import com.gartarel.bandi.pico.ble.BleService;
import com.gartarel.bandi.pico.main.MainActivity;
import com.gartarel.bandi.pico.model.UserInfo;
import com.gartarel.bandi.pico.network.CustomCallback;
import com.gartarel.bandi.pico.network.ErrorMsg;
import com.gartarel.bandi.pico.network.SendPostAsyncTask;
import com.gartarel.bandi.pico.realtime.RealTimeChartActivity;
import com.gartarel.bandi.pico.utils.CustomProgressDialog;
import com.gartarel.bandi.pico.utils.MyLog;
import com.gartarel.bandi.pico.utils.NetworkUtil;
import com.gartarel.bandi.pico.utils.UpdatePicture;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.log.Logger;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for every button it wires up, and it relies on the inherited
 * getPermission and mPref for location permission and preference storage.
 */
public class SignInActivity extends BaseLocationActivity implements View.OnClickListener {
    private static final String TAG = SignInActivity.class.getSimpleName();
    /**
     * Request code for the system Bluetooth-enable prompt; onActivityResult matches it to continue
     * guest mode after the user answers.
     */
    private static final int REQUEST_ENABLE_BT = 1111;
    /**
     * Static and public, and reassigned in every onCreate from the BluetoothManager. getAdapter
     * returns null on a device without Bluetooth, which is why the guest-mode code checks for null
     * before calling isEnabled.
     */
    public static BluetoothAdapter mBluetoothAdapter;

    /**
     * Set to this activity in onCreate and used as the context for dialogs, Glide loads, intents
     * and network tasks, including inside asynchronous callbacks that run later.
     */
    Context mContext;

    // region Login Activity Container

    OAuthLogin mNaverOAuthLoginModule;
    /**
     * Receives Facebook login results. onActivityResult forwards every result to it, and without
     * that the FacebookCallback registered in setFbLogInEvent would never be called.
     */
    private CallbackManager fbCallbackManager; // 페이스북
    /**
     * Added to the current Kakao session in onCreate and removed in onDestroy; its onSessionOpened
     * is what starts requestMe.
     */
    SessionCallback kakaoCallback; // 카카오톡

    /**
     * Buttons 1 to 3 are the social logins that changeBtnAndShowDialog locks and unlocks, button 4
     * opens the ID login screen, and button 5 starts guest mode; only 1 to 3 are ever made
     * unclickable here.
     */
    RelativeLayout mRlIconBtn1, mRlIconBtn2, mRlIconBtn3, mRlIconBtn4;
    TextView mTvIcon1, mTvIcon2, mTvIcon3, mTvIcon4, mTvIcon5, mTvSignUpBtn;
    ImageView mIvCopy;

    /**
     * Created once in initProgressDialog, which runs before any handler can call
     * changeBtnAndShowDialog, so that method can assume it is non-null.
     */
    CustomProgressDialog mCustomProgressDialog; // 커스텀 다이얼로그
    /**
     * Started in onCreate and stopped in onDestroy; it only logs when the Facebook token becomes
     * null.
     */
    AccessTokenTracker accessTokenTracker;

    RelativeLayout mRlIconBtn5; // pico 센서 연결
    /**
     * Kept separate from the custom dialog and used only for the guest-mode Bluetooth connection.
     * showProgress creates it lazily on first use.
     */
    ProgressDialog mProgressDialog;
    // endregion

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        mContext = this;

        // Looks up the Bluetooth system service to get the device adapter stored in the static
        // field.
        final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Registers this activity in the application-wide list. onDestroy removes it, and the
        // success paths call BaseApplication.finishActivities after finish().
        BaseApplication.activityArrayList.add(SignInActivity.this);
        initProgressDialog();
        initFindViews();

        kakaoCallback = new SessionCallback();
        // Registering before any button is tapped lets a session opened by checkAndImplicitOpen
        // reach requestMe through this callback.
        Session.getCurrentSession().addCallback(kakaoCallback);

        // Created before any click handler can register a Facebook login callback against it.
        fbCallbackManager = CallbackManager.Factory.create();
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {

                // A null current token means the Facebook session ended; the change is only logged
                // and no state here is reset.
                if (currentAccessToken == null) {
                    Log.d(TAG, "onLogout catched");
                    MyLog.log(TAG, "AccessTokenTraker logout callback");
                }
            }
        };
        accessTokenTracker.startTracking();
        // Must run in onCreate, because setNaverLogInEvent uses mNaverOAuthLoginModule without a
        // null check.
        initNaverLoginInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Installed again on every resume through a static setter on the receiver class, so BLE
        // connection events raised while this screen is in front reach this listener.
        BleBroadcastReceiver.setGetDataListener(new BleDataListener() {
            @Override
            public void onConnectListener(int stateConnect) {
                // The guest-mode progress dialog is hidden for any connection callback, whether or
                // not guest mode is active.
                showProgress(false);
                // Outside guest mode the connection state is ignored, so only a connection started
                // from startGuestMode or onActivityResult leads anywhere.
                if (isGuestMode) {
                    // 2: 연결됨, 3: 기기 없음
                    if (stateConnect == BleConstants.BLE_CONNECTED_STATE) {
                        // Opens the live chart with a flag telling it that no account is signed
                        // in.
                        Intent i = new Intent(mContext, RealTimeChartActivity.class);
                        i.putExtra("is_guest_mode", true);
                        startActivity(i);
                    } else if (stateConnect == BleConstants.SCAN_TIMEOUT_MSG_FLAG) {
                        // A scan that timed out without finding a sensor offers to open the store
                        // page instead.
                        showPicoStoreDialog();
                    }
                }
            }

            @Override
            public void onDataReceiveListener() {
            }
        });
    }

    /**
     * Set to true only in the guest-mode confirmation and not cleared anywhere in this class. It
     * gates both the Bluetooth result handling in onActivityResult and the connection handling in
     * onResume's listener.
     */
    private boolean isGuestMode = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checks the adapter's actual state rather than resultCode. For example, if the user
        // declined the prompt, isEnabled is false and neither the progress dialog nor the service
        // is started.
        if (requestCode == REQUEST_ENABLE_BT && isGuestMode) {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                showProgress(true);
                // Starts the BLE service the same way startGuestMode does, but does not ask for
                // permission first.
                Intent i = new Intent(mContext, BleService.class);
                i.putExtra("start_in_main_activity_key", BleService.START_IN_MAIN_ACTIVITY_VALUE);
                startService(i);
            }
        }
        // Every result is forwarded to Facebook regardless of request code, so a Facebook login
        // started in setFbLogInEvent completes through this call.
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        // When the Kakao session handles the result, the method returns and super is skipped.
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 네이버 로그인 관련
     */
    private void initNaverLoginInstance() {
        // getInstance returns a shared module object, so the init below configures the same
        // instance used in the login handler and the logout task.
        mNaverOAuthLoginModule = OAuthLogin.getInstance();
        //init 인자로 액티비티 컨텍스트, 발급받은 네이버 앱 ID, 클라이언트 Secret, 네이버 앱이름(클라이언트 이름)을 받는다
        mNaverOAuthLoginModule.init(this, "YOUR_NAVER_CLIENT_ID", "YOUR_NAVER_CLIENT_SECRET", "Pico");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.activityArrayList.remove(SignInActivity.this);

        // Detaching here stops the Kakao session and the token tracker from calling back into this
        // instance after it is destroyed.
        Session.getCurrentSession().removeCallback(kakaoCallback);
        accessTokenTracker.stopTracking();
    }

    private void initFindViews() {

        mRlIconBtn1 = findViewById(R.id.rl_icon_1); // 카카오톡
        mRlIconBtn2 = findViewById(R.id.rl_icon_2); // 페이스북
        mRlIconBtn3 = findViewById(R.id.rl_icon_3); // 네이버
        mRlIconBtn4 = findViewById(R.id.rl_icon_4); // 아이디로 로그인
        mRlIconBtn5 = findViewById(R.id.rl_icon_5); // Guest mode

        mTvIcon1 = findViewById(R.id.tv_icon_1); // 카카오톡
        mTvIcon2 = findViewById(R.id.tv_icon_2); // 페이스북
        mTvIcon3 = findViewById(R.id.tv_icon_3); // 네이버
        mTvIcon4 = findViewById(R.id.tv_icon_4); // 아이디로 로그인
        mTvIcon5 = findViewById(R.id.tv_icon_5); // Guest mode
        mTvSignUpBtn = findViewById(R.id.tv_sign_up_btn);
        mIvCopy = findViewById(R.id.iv_copy);

        // The containers and their text labels all share this activity as listener; onClick
        // decides by view id what happens.
        mRlIconBtn1.setOnClickListener(this);
        mRlIconBtn2.setOnClickListener(this);
        mRlIconBtn3.setOnClickListener(this);
        mRlIconBtn4.setOnClickListener(this);
        mRlIconBtn5.setOnClickListener(this);
        mTvIcon1.setOnClickListener(this);
        mTvIcon2.setOnClickListener(this);
        mTvIcon3.setOnClickListener(this);
        mTvIcon4.setOnClickListener(this);
        mTvIcon5.setOnClickListener(this);
        mTvSignUpBtn.setOnClickListener(this);

        // The underline spans the whole text, from 0 to its length, with no span flags.
        SpannableString content = new SpannableString(getString(R.string.login_link_signup));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        mTvSignUpBtn.setText(content);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each of the three social handlers checks connectivity first and shows an OK-only
            // dialog when offline.
            case R.id.rl_icon_1:
                setKakaoLogInEvent();
                break;
            case R.id.rl_icon_2:
                setFbLogInEvent();
                break;
            case R.id.rl_icon_3:
                setNaverLogInEvent();
                break;
            // The ID login goes to a separate activity and does not use the sign-in chain below.
            case R.id.rl_icon_4:
                startActivity(new Intent(SignInActivity.this, BandiSingInActivity.class));
                break;
            case R.id.rl_icon_5:
                startGuestMode();
                break;
            // Taps on the label views fall into empty cases and do nothing; only the container ids
            // start an action.
            case R.id.tv_icon_1:

                break;
            case R.id.tv_icon_2:

                break;
            case R.id.tv_icon_3:

                break;
            case R.id.tv_icon_4:

                break;
            case R.id.tv_icon_5:
                break;
            // Also reached without a tap: the email-not-found dialog in reqSignIn calls
            // performClick on this button.
            case R.id.tv_sign_up_btn:
                startActivity(new Intent(SignInActivity.this, TermsActivity.class));
                break;
        }
    }

    /**
     * Asks for confirmation, then either requests Bluetooth or goes straight to permission and
     * service start. When Bluetooth is off, the flow continues in onActivityResult. Otherwise it
     * continues here, either at once or through the permission callback.
     */
    private void startGuestMode() {
        BaseApplication.showDialog(mContext, getString(R.string.popup_title_connect_pico), getString(R.string.popup_text_connect_pico),
                getString(R.string.popup_button_connect), getString(R.string.popup_button_cancel), new BaseApplication.DialogButtonClickListener() {
                    @Override
                    public void callback(DialogInterface dialog, boolean confirm) {
                        // Cancel leaves isGuestMode unchanged and does nothing else.
                        if (confirm) {
                            isGuestMode = true;
                            // A null adapter is also sent to the system enable prompt;
                            // onActivityResult then starts nothing, because it rechecks for null.
                            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                            } else {
                                // getPermission returns true when the permission is already held.
                                // Otherwise it calls onPermissionGranted later, once the user
                                // grants it, so the service is started by one of the two branches.
                                boolean hasPermission = getPermission(new OnPermissionGetCallback() {
                                    @Override
                                    public void onPermissionGranted() {
                                        showProgress(true);
                                        Intent i = new Intent(mContext, BleService.class);
                                        i.putExtra("start_in_main_activity_key", BleService.START_IN_MAIN_ACTIVITY_VALUE);
                                        startService(i);
                                    }
                                });

                                // The immediate start covers the already-granted case, where the
                                // callback above is not the path taken.
                                if (hasPermission) {
                                    showProgress(true);
                                    Intent i = new Intent(mContext, BleService.class);
                                    i.putExtra("start_in_main_activity_key", BleService.START_IN_MAIN_ACTIVITY_VALUE);
                                    startService(i);
                                }
                            }
                        }
                    }
                });
    }


    /**
     * Shows or hides the guest-mode dialog, creating it on the first show. Hiding before any show
     * is a no-op. For example, a connection callback that arrives before showProgress(true) was
     * ever called finds mProgressDialog null and skips everything. Showing an already visible
     * dialog only resets its message.
     */
    private void showProgress(boolean opt) {
        if (opt && mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }

        if (mProgressDialog != null) {
            if (opt) {
                mProgressDialog.setMessage(getString(R.string.wait_a_minute));
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            } else {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        }
    }

    /**
     * 카카오톡 로그인 세터
     */
    private void setKakaoLogInEvent() {
        MyLog.log(TAG, "setKakaoLogInEvent ");
        // When offline, the button is made clickable again, since the lock/unlock pairing relies
        // on it being restored here.
        if (NetworkUtil.getConnectivityStatus(mContext) == NetworkUtil.TYPE_NOT_CONNECTED) {
            BaseApplication.showDialog(mContext, null, getString(R.string.check_network),
                    getString(R.string.popup_button_ok), null, new BaseApplication.DialogButtonClickListener() {
                        @Override
                        public void callback(DialogInterface dialog, boolean confirm) {
                        }
                    });
            mRlIconBtn1.setClickable(true);
        } else {
            // Lets the Kakao session reopen from a saved token when it can. An opened session
            // reaches kakaoCallback, which then runs requestMe.
            Session.getCurrentSession().checkAndImplicitOpen();
            KakaoLoginControl kc = new KakaoLoginControl(this);
            kc.call();
        }
    }

    /**
     * 네이버 로그인 세터
     */
    private void setNaverLogInEvent() {
        if (NetworkUtil.getConnectivityStatus(mContext) == NetworkUtil.TYPE_NOT_CONNECTED) {
            BaseApplication.showDialog(mContext, null, getString(R.string.check_network),
                    getString(R.string.popup_button_ok), null, new BaseApplication.DialogButtonClickListener() {
                        @Override
                        public void callback(DialogInterface dialog, boolean confirm) {
                        }
                    });
            mRlIconBtn3.setClickable(true);
        } else {
            // Opens Naver's login screen; success or failure is reported to mOAuthLoginHandler.
            mNaverOAuthLoginModule.startOauthLoginActivity(this, mOAuthLoginHandler);
        }

    }

    /**
     * Has two routes. With a current Facebook profile, it queries the Graph "me" node with the
     * existing token. Without one, it opens the Facebook login and queries after success. Both
     * routes build a UserInfo of kind "facebook" and start reqSignIn.
     */
    private void setFbLogInEvent() {
        if (NetworkUtil.getConnectivityStatus(mContext) == NetworkUtil.TYPE_NOT_CONNECTED) {
            BaseApplication.showDialog(mContext, null, getString(R.string.check_network),
                    getString(R.string.popup_button_ok), null, new BaseApplication.DialogButtonClickListener() {
                        @Override
                        public void callback(DialogInterface dialog, boolean confirm) {
                        }
                    });
            mRlIconBtn2.setClickable(true);
        } else {
            // A current Profile means an earlier Facebook login is still present, so no login UI
            // is shown on this route.
            if (Profile.getCurrentProfile() != null) {

                GraphRequest graphRequest = GraphRequest.newMeRequest(
                        AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                String profileUrl = null;
                                try {

                                    Profile profile = Profile.getCurrentProfile();
                                    // The picture URI is requested as a PROFILE_SIZE square. It
                                    // may be absent, in which case no image is loaded and none is
                                    // uploaded later.
                                    if (profile != null && profile.getProfilePictureUri(Constants.PROFILE_SIZE, Constants.PROFILE_SIZE) != null) {
                                        profileUrl = profile.getProfilePictureUri(Constants.PROFILE_SIZE, Constants.PROFILE_SIZE).toString();
                                    }

                                    // On this route id and name are required, and a missing one
                                    // throws JSONException into the catch below before the buttons
                                    // are locked. Email and gender fall back to null.
                                    String id = object.getString("id");
                                    String name = object.getString("name");
                                    String email = object.has("email") ? object.getString("email") : null;
                                    String gender = object.has("gender") ? object.getString("gender") : null;
                                    UserInfo userInfo = new UserInfo();
                                    if (object.has("birthday"))
                                        userInfo.setBirthday(object.getString("birthday"));

                                    // The Glide load is asynchronous, so reqSignIn below does not
                                    // wait for it. The bitmap lands in mProfileBitmap whenever it
                                    // arrives.
                                    if (profileUrl != null) {
                                        try {
                                            Glide.with(mContext)
                                                    .asBitmap()
                                                    .load(profileUrl)
                                                    .into(new SimpleTarget<Bitmap>(Constants.PROFILE_SIZE, Constants.PROFILE_SIZE) {
                                                        @Override
                                                        public void onResourceReady(@NonNull Bitmap resource,
                                                                                    @Nullable Transition<? super Bitmap> transition) {
                                                            try {
                                                                // Only stores the bitmap here; the byte conversion
                                                                // that follows is for logging.
                                                                mProfileBitmap = resource;
                                                                MyLog.log(TAG, "byteArray: " + new String(getByteArray()));
                                                            } catch (Exception e) {

                                                            }
                                                        }
                                                    });
                                        } catch (Exception e) {
                                            MyLog.log(TAG, "glide err: " + e.toString());
                                        }
                                    }

                                    userInfo.setLogInId(id);
                                    userInfo.setName(name);
                                    userInfo.setEmail(email);
                                    userInfo.setGender(gender);
                                    userInfo.setKind("facebook");

                                    // Locks the buttons and shows the progress dialog before the
                                    // network chain, and every failure branch in reqSignIn unlocks
                                    // them again.
                                    changeBtnAndShowDialog(true);
                                    reqSignIn(userInfo);
                                } catch (Exception e) {

                                    MyLog.log("LogInActivity", e.toString());
                                    Toast.makeText(mContext, getString(R.string.error_network_msg), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Requests the same field list on both routes. Fields the user did not grant are
                // absent from the response, which is why the code tests has() before reading them.
                parameters.putString("fields", "id,name,email,gender,birthday");
                graphRequest.setParameters(parameters);
                graphRequest.executeAsync();

            } else {
                // Opens the Facebook login with three read permissions. Its result returns through
                // onActivityResult to fbCallbackManager and then to the callback registered next.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_birthday"));
                // The callback is registered on the same manager that onActivityResult feeds.
                LoginManager.getInstance().registerCallback(fbCallbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                MyLog.log("LogInActivity", "페이스북 로그인 onSuccess");
                                GraphRequest request = GraphRequest.newMeRequest(
                                        loginResult.getAccessToken(),
                                        new GraphRequest.GraphJSONObjectCallback() {
                                            @Override
                                            public void onCompleted(JSONObject object, GraphResponse response) {
                                                MyLog.log("LogInActivity", "Facebook Log in info: " + object);
                                                // Locks first on this route, so the catch below must
                                                // call changeBtnAndShowDialog(false) to unlock.
                                                changeBtnAndShowDialog(true);

                                                // 페이스북 프로필 이미지 URL

                                                Profile profile = Profile.getCurrentProfile();
                                                if (profile != null && profile.getProfilePictureUri(Constants.PROFILE_SIZE, Constants.PROFILE_SIZE) != null) {
                                                    final String url = profile.getProfilePictureUri(Constants.PROFILE_SIZE, Constants.PROFILE_SIZE).toString();
                                                    if (url != null) {
                                                        try {
                                                            Glide.with(mContext)
                                                                    .asBitmap()
                                                                    .load(url)
                                                                    .into(new SimpleTarget<Bitmap>(Constants.PROFILE_SIZE, Constants.PROFILE_SIZE) {
                                                                        @Override
                                                                        public void onResourceReady(@NonNull Bitmap resource,
                                                                                                    @Nullable Transition<? super Bitmap> transition) {
                                                                            try {
                                                                                mProfileBitmap = resource;
                                                                                MyLog.log(TAG, "byteArray: " + new String(getByteArray()));
                                                                            } catch (Exception e) {
                                                                            }
                                                                        }
                                                                    });
                                                        } catch (Exception e) {
                                                            MyLog.log(TAG, "glide err: " + e.toString());
                                                        }
                                                    }
                                                }


                                                try {
                                                    UserInfo userInfo = new UserInfo();
                                                    String email = null;
                                                    // Every field is optional on this route, unlike the
                                                    // first route; a missing id leaves the login id
                                                    // unset instead of failing.
                                                    if (object.has("email")) {
                                                        email = object.getString("email");
                                                        userInfo.setEmail(email);
                                                    }
                                                    if (object.has("id")) {
                                                        userInfo.setLogInId(object.getString("id"));
                                                    }
                                                    if (object.has("name")) {
                                                        userInfo.setName(object.getString("name"));
                                                    }
                                                    if (object.has("gender")) {
                                                        userInfo.setGender(object.getString("gender"));
                                                    }
                                                    if (object.has("birthday")) {
                                                        userInfo.setBirthday(object.getString("birthday"));
                                                    }

                                                    userInfo.setKind("facebook");

                                                    // Without an email, the Facebook session is logged
                                                    // out, which also clears the current Profile. The
                                                    // next tap therefore shows the login UI again
                                                    // instead of taking the existing-profile route, and
                                                    // reqSignIn then shows the email-not-found dialog.
                                                    if (email == null && AccessToken.getCurrentAccessToken() != null) {
                                                        LoginManager.getInstance().logOut();
                                                    }

                                                    reqSignIn(userInfo);
                                                } catch (Exception e) {
                                                    MyLog.log("LogInActivity", e.toString());
                                                    changeBtnAndShowDialog(false);
                                                    Toast.makeText(mContext, getString(R.string.error_network_msg), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                Bundle parameters = new Bundle();
                                parameters.putString("fields", "id,name,email,gender,birthday");
                                request.setParameters(parameters);
                                request.executeAsync();
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                MyLog.log("LogInActivity", "Facebook Log in error: " + exception.toString());
                                // Clears any token left by the failed attempt so the next try
                                // starts from a fresh login.
                                if (AccessToken.getCurrentAccessToken() != null) {
                                    LoginManager.getInstance().logOut();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Receives the Naver login result. Success locks the buttons and fetches the profile on the
     * thread pool. Failure only logs the SDK's last error code and description, leaving the
     * buttons clickable because they were never locked.
     */
    private OAuthLoginHandler mOAuthLoginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            if (success) {
                changeBtnAndShowDialog(true);
                MyLog.log("LogInActivity", "success naver oauth");
                new NaverRequestApiTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                String errorCode = mNaverOAuthLoginModule.getLastErrorCode(mContext).getCode();
                String errorDesc = mNaverOAuthLoginModule.getLastErrorDesc(mContext);
                MyLog.log("LogInActivity", "errorCode: " + errorCode + " errorDesc:" + errorDesc);

            }
        }
    };


    // 카카오톡 연동

    /**
     * kakaocallback 으로부터 결과를 받아오면 리스너가 작동하듯이, 사용자 정보를 저장하기 위해 요청하게 된다.
     */
    private void requestMe() {
        // Asks Kakao for the listed profile keys and, on success, builds a UserInfo of kind
        // "kakao" and starts reqSignIn; gender and birthday are never set on this path.
        List<String> keys = new ArrayList<>();
        keys.add("kaccount_email");
        keys.add("nickname");
        keys.add("profile_image");
        keys.add("thumbnail_image");
        // 어떠한 형식의 유저 정보를 요청할것인가에 대한 명시
        // kaccount_email : 사용자 이메일
        // nickname : 사용자 닉네임
        // profile_image : 프로필 이미지
        // thumbnail_image : 썸네일 이미지

        UserManagement.requestMe(new MeResponseCallback() { // 요청
            @Override
            public void onFailure(ErrorResult errorResult) {
                // Failure, session-closed and not-signed-up outcomes only log or do nothing, and
                // the buttons were not locked before this request.
                Logger.d("failed to get user info. msg=" + errorResult);
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
            }

            @Override
            public void onNotSignedUp() {
            }

            @Override
            public void onSuccess(UserProfile userProfile) {  //성공 시 userProfile 형태로 반환
                Logger.d("UserProfile : " + userProfile);

                // A null profile ends the flow silently.
                if (userProfile != null) {

                    changeBtnAndShowDialog(true);
                    UserInfo userInfo = new UserInfo();
                    // The numeric Kakao id is turned into text by string concatenation, e.g. 12345
                    // becomes "12345".
                    userInfo.setLogInId("" + userProfile.getId());
                    userInfo.setKind("kakao");
                    // The email is trimmed. A null email stays null, and reqSignIn then stops at
                    // the email-not-found dialog.
                    userInfo.setEmail(userProfile.getEmail() != null ? userProfile.getEmail().trim() : null);
                    userInfo.setName(userProfile.getNickname());
                    // The profile image path is loaded through Glide in the same way as for the
                    // other providers.
                    String thumbnailImage = userProfile.getProfileImagePath();

                    if (thumbnailImage != null) {
                        try {
                            Glide.with(mContext)
                                    .asBitmap()
                                    .load(thumbnailImage)
                                    .into(new SimpleTarget<Bitmap>(Constants.PROFILE_SIZE, Constants.PROFILE_SIZE) {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource,
                                                                    @Nullable Transition<? super Bitmap> transition) {
                                            try {
                                                mProfileBitmap = resource;
                                                MyLog.log(TAG, "byteArray: " + new String(getByteArray()));
                                            } catch (Exception e) {

                                            }
                                        }
                                    });
                        } catch (Exception e) {
                            MyLog.log(TAG, "glide err: " + e.toString());
                        }
                    }

                    reqSignIn(userInfo);
                }
            }
        }, keys, false);


    }

    /**
     * 세션 콜백 클래스 (카카오톡)
     */
    private class SessionCallback implements ISessionCallback {

        // 로그인에 성공한 상태
        @Override
        public void onSessionOpened() {
            MyLog.log("LogInActivity", "SessionCallback onSessionOpened()");
            requestMe();
        }

        // 로그인에 실패한 상태
        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            MyLog.log("LogInActivity", "SessionCallback onSessionOpenFailed()");
            // The exception may be null, so it is only logged when present.
            if (exception != null)
                Logger.e(exception);
        }
    }

    /**
     * Fetches the Naver profile on a worker thread, because requestApi performs network I/O. It
     * maps the profile into a UserInfo of kind "naver" and hands it to reqSignIn on the UI thread.
     */
    private class NaverRequestApiTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // The access token saved by the login is read back from the module and used to call
            // the profile endpoint.
            String token = mNaverOAuthLoginModule.getAccessToken(mContext);// 네이버 로그인 접근 토큰;
            String url = "https://openapi.naver.com/v1/nid/me";
            String response = mNaverOAuthLoginModule.requestApi(mContext, token, url);
            MyLog.log("LogInActivity", "Naver profile: " + response);

            try {
                JSONObject jsonObject = new JSONObject(response);
                // The profile sits under a "response" object. A null or malformed body, or a
                // missing "response", throws into the catch below, which unlocks the buttons.
                JSONObject resObj = jsonObject.getJSONObject("response");

                String id = null;
                String name = null;
                String email = null;
                String gender = null;
                // Every field is optional and stays null when missing.
                if (resObj.has("id")) id = resObj.getString("id");
                if (resObj.has("name")) name = resObj.getString("name");
                if (resObj.has("email")) email = resObj.getString("email");
                if (resObj.has("gender")) gender = resObj.getString("gender");
                String profileUrl = null;
                if (resObj.has("profile_image")) {
                    profileUrl = resObj.getString("profile_image");

                    if (profileUrl != null) {
                        try {
                            Glide.with(mContext)
                                    .asBitmap()
                                    .load(profileUrl)
                                    .into(new SimpleTarget<Bitmap>(Constants.PROFILE_SIZE, Constants.PROFILE_SIZE) {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource,
                                                                    @Nullable Transition<? super Bitmap> transition) {
                                            try {
                                                mProfileBitmap = resource;
                                                MyLog.log(TAG, "byteArray: " + new String(getByteArray()));
                                            } catch (Exception e) {

                                            }
                                        }
                                    });
                        } catch (Exception e) {
                            MyLog.log(TAG, "glide err: " + e.toString());
                        }
                    }
                }

                UserInfo userInfo = new UserInfo();
                userInfo.setLogInId(id);
                userInfo.setEmail(email);
                userInfo.setName(name);
                // Only the codes "F" and "M" are mapped, after trimming. For example, " M" becomes
                // "male", "F" becomes "female", and any other code such as "U" becomes null, so it
                // is left out of the profile update.
                if (gender != null) {
                    if (gender.trim().equals("F")) {
                        gender = "female";
                    } else if (gender.trim().equals("M")) {
                        gender = "male";
                    } else {
                        gender = null;
                    }
                }
                userInfo.setGender(gender);
                userInfo.setKind("naver");

                // Dialogs and toasts of reqSignIn need the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reqSignIn(userInfo);
                    }
                });
            } catch (Exception e) {
                changeBtnAndShowDialog(false);
                MyLog.log("LogInactivity", "Exception json parsing: " + e.toString());
            }

            return null;
        }
    }

    private void initProgressDialog() {
        mCustomProgressDialog = new CustomProgressDialog(SignInActivity.this);
        // The transparent window background leaves only the dialog's own content visible. Being
        // non-cancelable, it can only be closed by changeBtnAndShowDialog(false), not by the back
        // key.
        mCustomProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mCustomProgressDialog.setCancelable(false);
    }


    /**
     * 3사 로그인 버튼들 열고 닫기 메써드
     */
    public void changeBtnAndShowDialog(boolean opt) {
        // Only the three social buttons are toggled; the ID login and guest buttons stay active.
        // The dialog is shown only when opt is true and it is hidden, and dismissed only when opt
        // is false and it is showing, so calling true twice still shows it once. Any exception,
        // such as views not yet bound, is logged and swallowed.
        try {
            if (opt) {
                mRlIconBtn2.setClickable(false);
                mRlIconBtn3.setClickable(false);
                mRlIconBtn1.setClickable(false);
            } else {
                mRlIconBtn1.setClickable(true);
                mRlIconBtn2.setClickable(true);
                mRlIconBtn3.setClickable(true);
            }

            if (!mCustomProgressDialog.isShowing()) {
                if (opt) {
                    mCustomProgressDialog.show();
                }
            } else {
                if (!opt) {
                    mCustomProgressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            MyLog.log(TAG, "changeBtnAndShowDialog:" + e.toString());
        }
    }

    // 로그아웃 메써드. 프로필 업데이트 요청 이후에 실행.
    private void logoutSocialLoginModules() {

        // Logs out of all three social SDKs once the profile update has answered, so the next
        // sign-in starts from each provider's login step.
        if (mNaverOAuthLoginModule != null) {
            // Runs on the thread pool so the Naver logout does not block the main thread.
            new NaverLogoutTask(mNaverOAuthLoginModule).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        if (LoginManager.getInstance() != null) {
            new FBLogoutTask(LoginManager.getInstance()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // The Kakao logout is asynchronous, and its completion is only logged.
        UserManagement.requestLogout(new LogoutResponseCallback() {
            @Override
            public void onCompleteLogout() {
                MyLog.log(TAG, "카카오톡 logout");
            }
        });

    }

    /**
     * 네이버 로그아웃 태스크. 로그아웃 후 토큰을 삭제한다.
     */
    class NaverLogoutTask extends AsyncTask<Void, Void, Void> {
        /**
         * The module handed in by logoutSocialLoginModules; a null one makes the task do nothing.
         */
        OAuthLogin oauthLogin;

        public NaverLogoutTask(OAuthLogin oauthLogin) {
            this.oauthLogin = oauthLogin;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (oauthLogin != null) {
                MyLog.log(TAG, "naver logout excute()");
                oauthLogin.logoutAndDeleteToken(SignInActivity.this);
            }
            return null;
        }
    }

    /**
     * 페이스북 로그아웃 태스크.
     */
    class FBLogoutTask extends AsyncTask<Void, Void, Void> {
        /**
         * The stored manager is only checked for null, and the logout call itself goes through
         * LoginManager.getInstance().
         */
        LoginManager loginManager;

        public FBLogoutTask(LoginManager loginManager) {
            this.loginManager = loginManager;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (loginManager != null) {
                MyLog.log(TAG, "fb logout excute()");
                LoginManager.getInstance().logOut();
            }
            return null;
        }
    }

    /**
     * Posts the provider id, provider kind, the fixed phone type "android", a device id and the
     * email to the "Login" endpoint. On an OK status it stores the returned user id and API key
     * and continues with reqUpdateProfile. Any other outcome unlocks the buttons and reports an
     * error.
     */
    private void reqSignIn(UserInfo userInfo) {
        MyLog.log(TAG, "reqSignIn excute userInfo " + userInfo.toString());
        JSONObject sendData = new JSONObject();
        try {
            sendData.put("id", userInfo.getLogInId());
            sendData.put("kind", userInfo.getKind());
            sendData.put("phoneType", "android");
            sendData.put("phoneToken", BaseApplication.GetDevicesUUID(mContext));
            // org.json's put drops the key when the value is null, so a null email is simply
            // absent from the payload.
            sendData.put("email", userInfo.getEmail());

            MyLog.log(TAG, "reqSignIn params: " + sendData.toString());

            // A null or blank email stops the flow before any request. For example, "  " trims to
            // length 0 and shows the email-not-found dialog.
            if (userInfo.getEmail() == null || userInfo.getEmail().trim().length() <= 0) {
                changeBtnAndShowDialog(false);
                BaseApplication.showDialog(mContext, null, getString(R.string.popup_text_email_not_found),
                        getString(R.string.close), null, new BaseApplication.DialogButtonClickListener() {
                            @Override
                            public void callback(DialogInterface dialog, boolean confirm) {

                                // Closing the dialog sends the user to the sign-up terms screen
                                // through the sign-up button's click handler.
                                mTvSignUpBtn.performClick();
                            }
                        });
                return;

            }

            new SendPostAsyncTask(mContext, "Login", sendData, new CustomCallback() {
                @Override
                public void completionHandler(boolean isSuccess, JSONObject data) {
                    try {
                        // A null data object throws here and lands in the catch, which unlocks the
                        // buttons and shows a network-error toast.
                        MyLog.log(TAG, "reqSignIn data: " + data.toString());

                        String status = data.getString("Status");

                        // The status is compared with a string resource, so the server's OK value
                        // must match that resource exactly.
                        if (status.equals(getString(R.string.status_ok))) {

                            JSONObject infoObj = data.getJSONObject("Info");

                            String userId = infoObj.getString("userid");
                            String apiKey = infoObj.getString("apiKey");
                            MyLog.log(TAG, "reqSignIn PK_USER_ID: " + userId);
                            // The API key is masked in logs here and in the preference check
                            // below.
                            MyLog.log(TAG, "reqSignIn PK_API_KEY: ***");

                            // Saved to preferences for later screens and copied into userInfo,
                            // because reqUpdateProfile reads them from there.
                            mPref.put("pref_user_id", userId);
                            mPref.put("pref_api_key", apiKey);
                            userInfo.setUserId(userId);
                            userInfo.setApiKey(apiKey);
                            MyLog.log(TAG, "확인 pref PK_USER_ID: " + mPref.getValue("pref_user_id", null));
                            MyLog.log(TAG, "확인 pref PK_API_KEY: " + (mPref.getValue("pref_api_key", null) != null ? "***" : null));
                            // 프로필정보 업데이트
                            reqUpdateProfile(userInfo);

                        } else {

                            String serverMsg = data.getString("Msg"); // Error Msg
                            changeBtnAndShowDialog(false);
                            // ErrorMsg maps the server message to a two-element array, with the
                            // title at index 0 and the body at index 1.
                            String[] errMsgArr = ErrorMsg.getErrorMsg(mContext, serverMsg);

                            BaseApplication.showDialog(mContext, errMsgArr[0], errMsgArr[1],
                                    getString(R.string.popup_button_ok), null,
                                    new BaseApplication.DialogButtonClickListener() {
                                        @Override
                                        public void callback(DialogInterface dialog, boolean confirm) {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    } catch (Exception e) {
                        changeBtnAndShowDialog(false);
                        MyLog.log(TAG, "exception e: " + e.toString());
                        Toast.makeText(mContext, getString(R.string.error_network_msg), Toast.LENGTH_SHORT).show();
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            // Reached if building the JSON payload fails, and it shows the general error message
            // instead of the network one.
            changeBtnAndShowDialog(false);
            MyLog.log(TAG, "exception e: " + e.toString());
            Toast.makeText(mContext, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Sends the collected profile fields with the new user id and API key to "UpdateProfile".
     * Whatever the answer, it then logs out of the social SDKs. On an OK status it either uploads
     * the picture or opens MainActivity.
     */
    private void reqUpdateProfile(final UserInfo userInfo) {
        MyLog.log(TAG, "reqUpdateProfile excute userInfo " + userInfo.toString());
        try {
            // Null fields are omitted from the payload by org.json's put. For example, a Kakao
            // sign-in never sets gender or birthday, so neither key is sent.
            JSONObject sendData = new JSONObject();
            sendData.put("userId", userInfo.getUserId());
            sendData.put("email", userInfo.getEmail());
            sendData.put("name", userInfo.getName());
            sendData.put("gender", userInfo.getGender());
            sendData.put("birthday", userInfo.getBirthday());
            sendData.put("apiKey", userInfo.getApiKey());
            MyLog.log(TAG, "reqUpdateProfile "+sendData.toString());
            new SendPostAsyncTask(mContext, "UpdateProfile", sendData, new CustomCallback() {
                @Override
                public void completionHandler(boolean isSuccess, JSONObject data) {
                    try {
                        // Logout runs before the status is read, so it happens on success, on a
                        // non-OK status and even when data is null and getString throws.
                        logoutSocialLoginModules();
                        String status = data.getString("Status");

                        if (getString(R.string.status_ok).equals(status)) {
                            // The bytes only test whether a picture has loaded yet. The upload
                            // itself saves mProfileBitmap as a JPEG instead of sending these PNG
                            // bytes.
                            byte[] pictureByteArray = getByteArray();
                            if (pictureByteArray != null) {
                                reqUpdateProfileImg(userInfo, pictureByteArray);
                            } else {
                                changeBtnAndShowDialog(false);
                                // Opens the main screen, finishes this activity, then asks
                                // BaseApplication to finish the other registered activities.
                                Intent intent = new Intent(SignInActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                                BaseApplication.finishActivities();
                            }
                        } else {
                            changeBtnAndShowDialog(false);
                            Toast.makeText(mContext, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        changeBtnAndShowDialog(false);
                        Toast.makeText(mContext, getString(R.string.error_network_msg), Toast.LENGTH_SHORT).show();
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            // A failure while building the payload only unlocks the buttons, with no message
            // shown.
            changeBtnAndShowDialog(false);
        }
    }

    /**
     * Uploads the profile picture and then opens MainActivity from the upload callback, whatever
     * the upload's result.
     */
    private void reqUpdateProfileImg(UserInfo userInfo, byte[] picturebytes) {
        MyLog.log(TAG, "reqUpdateProfileImg excute userInfo " + userInfo.toString());
        UpdatePicture uploadPicture = new UpdatePicture(mContext, new CustomCallback() {
            @Override
            public void completionHandler(boolean isSuccess, JSONObject data) {
                // The response may be null, and it is only logged.
                if (data != null) {
                    MyLog.log(TAG, "updatePicture data: " + data.toString());
                }

                changeBtnAndShowDialog(false);
                Intent intent = new Intent(SignInActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                BaseApplication.finishActivities();
            }
        });

        // Always true when called from reqUpdateProfile, because getByteArray returned non-null
        // there and the field is never reset to null.
        if (mProfileBitmap != null) {
            // The bitmap is written to a JPEG named "picoProfile" and uploaded under the file name
            // "picoProfile.jpg".
            uploadPicture.execute(BaseApplication.saveBitmapToJpeg(mContext, mProfileBitmap, "picoProfile"), "picoProfile.jpg");
        }

    }


    /**
     * Null until a Glide load completes. Each provider path writes the bitmap it loaded, and
     * getByteArray and reqUpdateProfileImg read it.
     */
    Bitmap mProfileBitmap;

    /**
     * Returns the bitmap encoded as PNG, or null when no picture has loaded. PNG is lossless, so
     * the quality value 100 is ignored by the encoder.
     */
    private byte[] getByteArray() {
        if (mProfileBitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            mProfileBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return stream.toByteArray();
        }
        return null;
    }

    /**
     * Show pico store asking message dialog
     */
    private void showPicoStoreDialog() {
        // Only the confirm button requests the store URL; cancel just closes the dialog.
        BaseApplication.showDialog(mContext, null, getString(R.string.popup_text_goto_pico_store),
                getString(R.string.popup_button_ok), getString(R.string.popup_button_cancel), new BaseApplication.DialogButtonClickListener() {
                    @Override
                    public void callback(DialogInterface dialog, boolean confirm) {
                        if (confirm) {
                            reqGetUrl();
                        }
                    }
                });
    }


    /**
     * Call PICO STORE url to redicrect
     */
    public void reqGetUrl() {
        try {
            // Starts from the common parameters built by SendPostAsyncTask and adds the device
            // language code, e.g. "ko" for a Korean locale or "en" for English.
            JSONObject sendData = SendPostAsyncTask.createParams(mContext);
            sendData.put("lang", Locale.getDefault().getLanguage());
            MyLog.log(TAG, "reqGetStoreUrl params: " + sendData.toString());
            new SendPostAsyncTask(mContext, "GetStoreUrl", sendData, new CustomCallback() {
                @Override
                public void completionHandler(boolean isSuccess, JSONObject data) {
                    try {
                        // The page opens only when the request succeeded, data is present and Msg
                        // equals "success" ignoring case (e.g. "SUCCESS" also matches). Any other
                        // answer does nothing, and a missing key shows the network-error toast.
                        if (isSuccess && data != null && "success".equalsIgnoreCase(data.getString("Msg"))) {
                            String url = data.getJSONObject("Info").getString("Url");

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // An ACTION_VIEW intent with the URL lets the system choose an app
                            // that can open it, such as a browser.
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        Toast.makeText(mContext, getString(R.string.error_network_msg), Toast.LENGTH_SHORT).show();
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            // Reached if building the request parameters fails, and it shows the same
            // network-error toast.
            Toast.makeText(mContext, getString(R.string.error_network_msg), Toast.LENGTH_SHORT).show();
        }
    }
}
