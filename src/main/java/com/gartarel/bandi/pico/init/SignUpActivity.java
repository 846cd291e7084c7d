/*
 * Runs account creation in a chain of server calls, with an optional profile photo. The sign-up
 * tap validates the fields and posts SignUp. On success reqSignIn posts Login, saves the returned
 * user id and API key in Pref, and calls reqUpdateProfile; only after that does
 * reqUpdateProfileImg upload the cropped photo. Every successful path ends by opening
 * MainActivity. The photo path works separately: a permission check, then ImageWriteReadManager
 * picks an image from camera or gallery, crop() produces a square file, and onActivityResult shows
 * it and fills mProfileBitmap. That bitmap decides later whether the upload step runs.
 */
package com.gartarel.bandi.pico.init;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartarel.bandi.pico.BaseActivity;
import com.gartarel.bandi.pico.BaseApplication;
import com.gartarel.bandi.pico.Constants;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.main.MainActivity;
import com.gartarel.bandi.pico.model.UserInfo;
import com.gartarel.bandi.pico.network.CustomCallback;
import com.gartarel.bandi.pico.network.ErrorMsg;
import com.gartarel.bandi.pico.network.SendPostAsyncTask;
import com.gartarel.bandi.pico.utils.ImageWriteReadManager;
import com.gartarel.bandi.pico.utils.MyLog;
import com.gartarel.bandi.pico.utils.Pref;
import com.gartarel.bandi.pico.utils.UpdatePicture;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONObject;

public class SignUpActivity extends BaseActivity {
    private static final String TAG = SignUpActivity.class.getSimpleName();
    /**
     * Request code for the crop activity; onActivityResult checks it separately from the manager's
     * camera and gallery codes.
     */
    public static final int AFTER_CROP = 12;

    Context mContext;

    EditText mEtEmail;
    EditText mEtName;
    EditText mEtPassword;
    EditText mEtPassword2;

    Button mBtnCancel;
    Button mSignUpBtn;

    /**
     * Request code for the storage permission prompt, matched again in onRequestPermissionsResult.
     */
    private final static int PERMISSION_WRITE_EXTERNAL_STORAGE = 1;

    TextView mTvPhotoAddLabel;
    ImageView mIvPhoto;
    ImageWriteReadManager mImageWriteReadManager;

    Uri mPhotoUri;
    /**
     * Cropped image file on external storage. reqUpdateProfileImg reads its absolute path, so it
     * must be set before any upload.
     */
    File mFile;
    /**
     * Where the crop output is written; used as the fallback image source when the crop result
     * carries no Intent.
     */
    Uri mCropUri;
    Pref mPref;


    ProgressDialog mProgressDialog;

    /**
     * Decoded cropped photo, or null when none is ready yet. getByteArray and reqUpdateProfile use
     * it to choose between uploading the picture and going straight to MainActivity.
     */
    private Bitmap mProfileBitmap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        mContext = this;

        mPref = new Pref(mContext);

        // Every activity result is also forwarded to this manager in onActivityResult, so it can
        // finish its camera or gallery step before crop() runs.
        mImageWriteReadManager = new ImageWriteReadManager(SignUpActivity.this, null);

        mProgressDialog = new ProgressDialog(mContext);


        initTopViews(getString(R.string.signup_title_signup));

        // Views must be looked up before setClickEvents attaches listeners to them, or the
        // listener calls would hit null fields.
        initFindViews();

        setClickEvents();
    }

    /**
     * One dialog is reused across the whole request chain. Each failure branch, and each final
     * navigation, calls this with false so the dialog never stays up.
     */
    private void showProgress(boolean isVisible) {

        if(mProgressDialog != null) {
            if (isVisible) {
                mProgressDialog.setMessage(getString(R.string.wait_a_minute));

                // isShowing guards make repeated show or hide calls harmless, for example when
                // both an inner and an outer catch hide it.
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

    private void initFindViews(){

        mIvPhoto = (ImageView) findViewById(R.id.iv_photo);
        mTvPhotoAddLabel = (TextView) findViewById(R.id.tv_photo_add_label);

        mEtEmail = (EditText) findViewById(R.id.et_email);
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mEtPassword2 = (EditText) findViewById(R.id.et_password_2);

        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mSignUpBtn = (Button) findViewById(R.id.btn_sign_up);
    }

    private void setClickEvents(){

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the first entry of the shared activity list, then finishes this screen and
                // calls finishActivities for the others.
                BaseApplication.activityArrayList.remove(0);
                SignUpActivity.this.finish();
                BaseApplication.finishActivities();
            }
        });

        mSignUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fields are checked in order name, email, password, confirmation, and the first
                // failure stops the tap. The message for each field is handed to isValidEt.
                if(!BaseApplication.isValidEt(mContext,mEtName,getString(R.string.signup_text_input_name))){
                    return;
                }else if(!BaseApplication.isValidEt(mContext,mEtEmail,getString(R.string.signup_text_input_email))) {
                    return;
                }else if(!BaseApplication.isValidEt(mContext,mEtPassword,getString(R.string.signup_text_ph_password))){
                    return;
                }else if(!BaseApplication.isValidEt(mContext,mEtPassword2,getString(R.string.signup_text_ph_confirm_password))){
                    return;
                }else if(!mEtPassword.getText().toString().equals(mEtPassword2.getText().toString())){
                    Toast.makeText(mContext, getString(R.string.not_equal_passwords),Toast.LENGTH_SHORT).show();
                    return;
                }


                // SignUp carries only email and password. The name is sent later with
                // UpdateProfile, once a user id exists.
                JSONObject params = new JSONObject();
                try{
                    params.put("id", mEtEmail.getText().toString());
                    params.put("password", mEtPassword.getText().toString());

                    SendPostAsyncTask reqSignUp = new SendPostAsyncTask(mContext, "SignUp", params, new CustomCallback(){

                        @Override
                        public void completionHandler(boolean isSuccess, JSONObject data) {

                            try{
                                // A null response throws here and lands in the outer catch, which
                                // shows the generic sign-up failure toast.
                                MyLog.log(TAG, "data: "+data.toString());
                                String msg = data.getString("Msg");

                                // Sign-up success is read from Msg, not Status. The progress
                                // dialog stays up because reqSignIn continues the chain.
                                if(msg.equalsIgnoreCase("Success")){
                                    reqSignIn();
                                }else{
                                    try{
                                        // Shows the server's Msg text as-is. If reading it fails,
                                        // the fixed failure string is shown instead.
                                        if(data.getString("Msg") != null)
                                            Toast.makeText(mContext,data.getString("Msg"),Toast.LENGTH_SHORT).show();
                                    }catch(Exception e){
                                        Toast.makeText(mContext, getString(R.string.popup_title_signup_failure),Toast.LENGTH_SHORT).show();
                                    }
                                    showProgress(false);
                                }
                            }catch(Exception e){
                                MyLog.log(TAG, "exception e: "+e.toString());
                                Toast.makeText(mContext, getString(R.string.popup_title_signup_failure),Toast.LENGTH_SHORT).show();
                                showProgress(false);
                            }


                        }
                    });
                    reqSignUp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // The dialog is shown only after the task is queued. Each callback branch is
                    // responsible for hiding it again.
                    showProgress(true);
                }catch(Exception e){
                    MyLog.log(TAG, "exception e: "+e.toString());
                    Toast.makeText(mContext, getString(R.string.error_msg),Toast.LENGTH_SHORT).show();
                    showProgress(false);
                }
            }


        });

        mIvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPhotoClickEvent();
            }
        });
    }

    /**
     * Without storage permission, this either starts the system prompt or does nothing. With
     * permission, it makes sure the Pico folder exists and opens the source chooser.
     */
    private void setPhotoClickEvent(){
        int permissionWriteStorage = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // When the system says a rationale should be shown, no request is made, so this tap has no
        // visible effect.
        if(permissionWriteStorage != PackageManager.PERMISSION_GRANTED){               //미승인이면
            // 설명 팝업을 띄울 필요가 없을 때만 권한을 요청
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE);
            }
        }
        else {
            //이미 승인이면

            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pico");
            // crop() writes picoProfile.jpg into this folder, so it has to exist before the crop
            // activity starts.
            if(!folder.isDirectory()){
                folder.mkdir(); //폴더가 없으면 생성
            }

            mImageWriteReadManager.callOptionSelectDialog(SignUpActivity.this);
            // The option the user picks, camera or gallery, is passed back to the manager's
            // startAction. Its result returns through onActivityResult.
            mImageWriteReadManager.setOnSelectedDialogOptionListener(new ImageWriteReadManager.OnSelectedDialogOptionListener() {
                @Override
                public void onSelectedListener(int eResult) {

                    mImageWriteReadManager.startAction(eResult);

                }
            });

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_WRITE_EXTERNAL_STORAGE) {
            // A grant does nothing more here; the chooser opens only on the next tap on the photo.
            // A denial shows the settings dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {        //허용했으면

            } else {                                                            //거부했으면
                BaseApplication.showDialogWriteExternalStoragePermissionSetting(SignUpActivity.this);
            }
        }
    }

    /**
     * Logs in with the just-created account so the session data needed by UpdateProfile is
     * available.
     */
    private void reqSignIn(){

        MyLog.log(TAG, "reqSignIn excute ");

        JSONObject params = new JSONObject();
        try{
            params.put("id", mEtEmail.getText().toString());
            params.put("password", mEtPassword.getText().toString());
            // The fixed kind and phoneType values and the device UUID token go along with the
            // credentials.
            params.put("kind", "bandi");
            params.put("phoneType", "android");
            params.put("phoneToken", BaseApplication.GetDevicesUUID(mContext)); //uuid





            SendPostAsyncTask reqSignin = new SendPostAsyncTask(mContext, "Login", params, new CustomCallback(){

                @Override
                public void completionHandler(boolean isSuccess, JSONObject response) {

                    try{
                        MyLog.log(TAG, "reqSignIn status: "+response.optString("Status"));

                        // Unlike SignUp, this response is judged by Status against the status_ok
                        // string resource.
                        if(response.getString("Status").equals(getString(R.string.status_ok))){
                            // success

                            JSONObject info = response.getJSONObject("Info");
                            // User id and API key are saved before the profile update, so they
                            // stay stored even if later steps fail.
                            mPref.put("pref_user_id", info.getString("userid"));
                            mPref.put("pref_api_key", info.getString("apiKey"));

                            // The email doubles as the login id. Gender and birthday are not set
                            // here, so UpdateProfile sends whatever UserInfo defaults to.
                            UserInfo userInfo = new UserInfo();
                            userInfo.setEmail(mEtEmail.getText().toString());
                            userInfo.setLogInId(mEtEmail.getText().toString());
                            userInfo.setName(mEtName.getText().toString());
                            userInfo.setPassword(mEtPassword.getText().toString());
                            userInfo.setUserId(info.getString("userid"));
                            userInfo.setApiKey(info.getString("apiKey"));

                            reqUpdateProfile(userInfo);

                        }else{
                            // error
                            showProgress(false);
                            // The Msg code is mapped by ErrorMsg to a string array. Its first two
                            // entries become the dialog text, with a single OK button that only
                            // dismisses.
                            String msgCode = response.getString("Msg");

                            String[] errMsg = ErrorMsg.getErrorMsg(mContext, msgCode);

                            BaseApplication.showDialog(mContext,
                                    errMsg[0],
                                    errMsg[1],
                                    getString(R.string.popup_button_ok),
                                    null,
                                    new BaseApplication.DialogButtonClickListener() {


                                        @Override
                                        public void callback(DialogInterface dialog, boolean isLeftBtnClick) {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    }catch(Exception e){
                        MyLog.log(TAG, "exception e: "+e.toString());

                        // Reached on a null response or missing keys. It tries the server Msg
                        // first, then falls back to the network error text.
                        try{
                            if(response.getString("Msg") != null)
                                Toast.makeText(mContext,response.getString("Msg"),Toast.LENGTH_SHORT).show();
                        }catch(Exception ie){
                            Toast.makeText(mContext, getString(R.string.error_network_msg),Toast.LENGTH_SHORT).show();
                        }
                        showProgress(false);
                    }


                }
            });
        reqSignin.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }catch(Exception e){
        MyLog.log(TAG, "exception e: "+e.toString());
        Toast.makeText(mContext, getString(R.string.error_msg),Toast.LENGTH_SHORT).show();
        showProgress(false);
    }


}

    /**
     * Posts the profile fields with the new user id and API key. On success it either uploads the
     * photo or opens MainActivity.
     */
    private void reqUpdateProfile(UserInfo userInfo){

        MyLog.log(TAG, "reqUpdateProfile excute userInfo "+userInfo.toString());


        try{

            JSONObject params = new JSONObject();

            params.put("userId", userInfo.getUserId());
            params.put("email", userInfo.getEmail());
            params.put("name", userInfo.getName());
            params.put("gender", userInfo.getGender());
            params.put("birthday", userInfo.getBirthday());
            params.put("apiKey", userInfo.getApiKey());

            SendPostAsyncTask reqUpdate = new SendPostAsyncTask(mContext, "UpdateProfile", params, new CustomCallback(){

                @Override
                public void completionHandler(boolean isSuccess, JSONObject data) {

                    try{
                        String status = data.getString("Status");

                        if(getString(R.string.status_ok).equals(status)){
                            // Upload happens only if mProfileBitmap was decoded. If Glide had not
                            // finished yet, getByteArray returns null and sign-up finishes without
                            // a photo.
                            byte[] byteArray = getByteArray();
                            if(byteArray != null){
                                reqUpdateProfileImg(userInfo, byteArray);
                            }else{
                                showProgress(false);
                                // Opens the main screen, closes this one and calls
                                // finishActivities, so back navigation does not return to sign-up.
                                Intent intent = new Intent(SignUpActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                                BaseApplication.finishActivities();
                            }

                        }else{
                            // A non-ok status only hides the dialog, with no message. The user
                            // stays here, already logged in with prefs saved.
                            showProgress(false);
                        }
                    }catch(Exception e){
                        showProgress(false);
                        Toast.makeText(mContext, getString(R.string.error_network_msg),Toast.LENGTH_SHORT).show();
                    }



                }
            });
            reqUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        }catch(Exception e){
            showProgress(false);
        }


    }

    /**
     * Loads the image asynchronously at PROFILE_SIZE square and stores it in mProfileBitmap when
     * ready. Caches are skipped because every crop reuses the same file path and would otherwise
     * return the old picture.
     */
    private void getBitmap(Uri uri){
        // Cleared first so a previous photo is not uploaded while the new load is still pending.
        mProfileBitmap = null;
        try {
            Glide.with(mContext)
                    .asBitmap()
                    .load(uri)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .apply(RequestOptions.skipMemoryCacheOf(true)).into(
                    new SimpleTarget< Bitmap>(Constants.PROFILE_SIZE, Constants.PROFILE_SIZE) {

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            try{
                                // The log call encodes the bitmap to PNG just to print it. Any
                                // exception it throws is swallowed after the field is already set.
                                mProfileBitmap = resource;
                                MyLog.log(TAG, "byteArray: "+ new String(getByteArray()));
                            }catch(Exception e){
                            }

                        }
                    });
        }catch (Exception e){
            MyLog.log(TAG, "glide err: "+e.toString());
        }
    }

    /**
     * Uploads the cropped file by path rather than the byte array. mFile is non-null here because
     * every path that fills mProfileBitmap goes through crop() or the AFTER_CROP branch that sets
     * it.
     */
    private void reqUpdateProfileImg(UserInfo userInfo, byte[] byteArray){

        MyLog.log(TAG, "reqUpdateProfileImg excute userInfo "+userInfo.toString());
        // The callback ignores isSuccess, so it opens MainActivity whether or not the picture
        // upload worked.
        new UpdatePicture(mContext, new CustomCallback() {
            @Override
            public void completionHandler(boolean isSuccess, JSONObject jobject) {
                MyLog.log(TAG, "updatePicture isSuccess: "+isSuccess);
                if(jobject != null) {
                    MyLog.log(TAG, "updatePicture data: "+jobject.toString());
                }
                showProgress(false);
                Intent intent = new Intent(SignUpActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                BaseApplication.finishActivities();
            }
        }).execute(mFile.getAbsolutePath(), "picoProfile.jpg");
    }

    /**
     * Encodes the current bitmap as PNG bytes, or returns null when no photo is loaded. The
     * quality value 100 has no effect on lossless PNG.
     */
    private byte[] getByteArray(){

        if(mProfileBitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            mProfileBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return stream.toByteArray();
        }
        return null;
    }

    public void crop(Uri uri){
        // Logs half the device height minus twice getPxFromDp(16). The value is only logged and is
        // not passed to the crop intent.
        MyLog.log("UserRegActivity", "crop size: "+(BaseApplication.mDeviceHeight/2-(BaseApplication.getPxFromDp(mContext,16))*2));

        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(uri, "image/*");

        // A 1:1 aspect ratio forces a square crop, matching the square PROFILE_SIZE used in
        // getBitmap.
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("noFaceDetection", true);


        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());

        // Always the same file name, so each new crop overwrites the previous one.
        mFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pico", "picoProfile.jpg");
        mCropUri = Uri.fromFile(mFile);

        // Asks the crop activity to write into mFile. AFTER_CROP falls back to mCropUri when no
        // Intent data comes back.
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCropUri);

        MyLog.log("App Bg Uri" , "ImageWriteReadManager "+mCropUri.toString());
        startActivityForResult(cropIntent, AFTER_CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        MyLog.log("UserRegActivity", "resultCode: "+resultCode);

        // 이미지 획득 프로세스를 구현한 매니저 클래스에 결과 값을 넘겨줌

        mImageWriteReadManager.onActivityResult(requestCode, resultCode, data);

        //카메라 결과처리
        MyLog.log("UserRegActivity", "requestCode: "+requestCode);

        // After a successful camera or gallery pick, the captured Uri from the manager is sent
        // straight into the crop step.
        if((requestCode == ImageWriteReadManager.PICK_FROM_CAMERA || requestCode == ImageWriteReadManager.PICK_FROM_GALLERY)
                    && resultCode == RESULT_OK) {
                MyLog.log("UserRegActivity", "mImageWriteReadManager.getmCaptureUri(): "+mImageWriteReadManager.getCaptureUri());

                if(mImageWriteReadManager!=null && mImageWriteReadManager.getCaptureUri() != null){
                    crop(mImageWriteReadManager.getCaptureUri());
            }

        }

        // This branch runs for any result code. The image comes from the returned Intent's Uri, or
        // else from the output Uri set in crop().
        if(requestCode == AFTER_CROP){
            if(data != null){
                Uri uri = data.getData();
                if(uri != null){
                    MyLog.log(TAG, "AFTER_CROP uri "+uri.toString());
                    // The returned Uri replaces mCropUri, so a later null-data result would reuse
                    // this image.
                    mCropUri = uri;

                    // mFile is rebuilt at the same path if this instance never ran crop(), so
                    // reqUpdateProfileImg still has a path to read.
                    if(mFile == null) {
                        mFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pico", "picoProfile.jpg");
                    }
                    // Shows a circular preview, while getBitmap decodes the full square bitmap
                    // used for the upload decision.
                    Glide.with(mContext)
                            .load(uri)
                            .apply(RequestOptions.circleCropTransform())
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                            .apply(RequestOptions.skipMemoryCacheOf(true)).into(mIvPhoto);
                    getBitmap(uri);

                }else{
                    MyLog.log(TAG, "AFTER_CROP uri == null");
                }
            }else{
                // Path used when the crop activity returns no Intent: it relies on the file
                // written through EXTRA_OUTPUT.
                if(mCropUri != null){
                    Glide.with(mContext)
                            .load(mCropUri)
                            .apply(RequestOptions.circleCropTransform())
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                            .apply(RequestOptions.skipMemoryCacheOf(true)).into(mIvPhoto);
                    getBitmap(mCropUri);
                    MyLog.log(TAG, "file path: "+mCropUri.getPath());

                }else{
                    MyLog.log(TAG, "AFTER_CROP mCropUri == null");
                }
            }



        }
    }
}
