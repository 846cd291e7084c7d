/*
 * Lets the user edit the profile passed in the launching intent: the name, optionally the
 * password, and the photo. onCreate reads the Profile, fills the views and wires the photo and
 * save buttons. Tapping the photo checks storage permission, then opens ImageWriteReadManager's
 * camera/gallery choice; its result comes back through onActivityResult, goes to the system crop
 * action, and the cropped image is shown and decoded by Glide into mProfileBitmap. Saving
 * validates the fields and posts "UpdateProfile", and only after an OK status uploads
 * mProfileBitmap if one exists, then finishes. mProfileBitmap is the state that links the crop
 * flow to the save flow.
 */
package com.gartarel.bandi.pico.setting;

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
import com.gartarel.bandi.pico.model.Profile;
import com.gartarel.bandi.pico.network.CustomCallback;
import com.gartarel.bandi.pico.network.SendPostAsyncTask;
import com.gartarel.bandi.pico.network.URLConstants;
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

public class MyProfileActivity extends BaseActivity
{
    /**
     * Request code passed to requestPermissions in setPhotoClickEvent and matched again in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 1;

    Context mContext;
    EditText mEtName;
    EditText mEtPassword;
    EditText mEtPassword2;
    EditText mEtPasswordCur;
    ImageView mIvPhoto;
    TextView mTvPhotoAddLabel;
    ImageWriteReadManager mImageWriteReadManager;
    EditText mEtEmail;
    Button mSaveBtn;
    Uri mCropUri;
    File mFile;
    Profile mProfile;

    /**
     * Filled asynchronously by getBitmap after a crop; while it is null, getByteArray returns null
     * and saving skips the image upload.
     */
    private Bitmap mProfileBitmap;

    /**
     * Request code for the crop activity; onActivityResult tells it apart from
     * ImageWriteReadManager's camera and gallery codes in the same method, so it must not equal
     * either of them.
     */
    public static final int AFTER_CROP = 12;
    ProgressDialog mProgressDialog;
    Pref mPref;

    private static final String TAG = MyProfileActivity.class.getSimpleName();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        mContext = this;

        mPref = new Pref(mContext);
        mImageWriteReadManager = new ImageWriteReadManager(this, null);
        mProgressDialog = new ProgressDialog(mContext);

        // Read from the "key_profile" extra; initFillViews dereferences it without a null check,
        // so the caller has to supply it.
        mProfile = ((Profile)getIntent().getSerializableExtra("key_profile"));
        // initFindViews must run first, because initFillViews writes into the views it looks up.
        initFindViews();
        initFillViews();
        initTopViews(getString(R.string.setting_title_edit_profile));

        mIvPhoto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setPhotoClickEvent();
            }
        });

        mSaveBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Saving starts only after the user confirms this dialog; cancel just dismisses it
                // and nothing is sent.
                BaseApplication.showDialog(mContext, null, getString(R.string.popup_text_save), getString(R.string.popup_button_ok), getString(R.string.popup_button_cancel),
                        new BaseApplication.DialogButtonClickListener()
                        {
                            @Override
                            public void callback(DialogInterface dialog, boolean isOk)
                            {
                                if (isOk)
                                {
                                    reqUpdateProfile(mProfile);
                                } else
                                {
                                    dialog.dismiss();
                                }
                            }
                        });
            }
        });
    }


    /**
     * Shows the dialog only if it is hidden and dismisses it only if it is showing, so repeated
     * calls with the same flag have no further effect.
     */
    private void showProgress(boolean show)
    {
        if (mProgressDialog != null)
        {
            if (show)
            {
                mProgressDialog.setMessage(getString(R.string.wait_a_minute));
                if (!mProgressDialog.isShowing())
                {
                    mProgressDialog.show();
                }
            } else
            {
                if (mProgressDialog.isShowing())
                {
                    mProgressDialog.dismiss();
                }
            }
        }

    }


    private void initFindViews()
    {
        mIvPhoto = (ImageView) findViewById(R.id.iv_photo);
        mTvPhotoAddLabel = (TextView) findViewById(R.id.tv_photo_add_label);
        mEtEmail = ((EditText) findViewById(R.id.et_email));
        // The email is shown read-only and is never added to the request built in
        // reqUpdateProfile.
        mEtEmail.setEnabled(false);
        mEtEmail.setFocusable(false);
        mEtName = ((EditText) findViewById(R.id.et_name));
        mEtPassword = ((EditText) findViewById(R.id.et_password));
        mEtPassword2 = ((EditText) findViewById(R.id.et_password_2));
        mEtPasswordCur = ((EditText)findViewById(R.id.et_password_cur));
        mSaveBtn = (Button) findViewById(R.id.btn_save);
    }


    private void initFillViews()
    {
        mEtEmail.setText(mProfile.getInfo().email);
        mEtName.setText(mProfile.getInfo().name);
        // profileImg is joined to BASE_URL by plain string concatenation; both Glide caches are
        // skipped, so each load fetches the image again instead of reusing an earlier copy stored
        // under the same URL.
        Glide.with(mContext)
                .load(URLConstants.BASE_URL + mProfile.getInfo().profileImg)
                .apply(RequestOptions.circleCropTransform())
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .into(mIvPhoto);
    }


    /**
     * Without the permission, this only asks for it (and asks nothing when a rationale should be
     * shown) and returns without opening the picker, so the user has to tap again after granting.
     * With the permission, it makes sure the /Pico folder exists on external storage, which crop()
     * later uses for its output file, and then opens the option dialog.
     */
    private void setPhotoClickEvent()
    {
        //내부/외부 스토리지 읽기/쓰기 권한체크 (단말기 내 /Pico 폴더 사용을 위함...)
        if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            //권한이 없고 권한 설명을 보여줄 필요가 없는 경우 권한 요청
            if (!ActivityCompat.shouldShowRequestPermissionRationale(MyProfileActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                //Activity사용
                ActivityCompat.requestPermissions(MyProfileActivity.this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE);
            }
            //권한얻기 성공 실패유무와 상관없이 호출됨 (결과는 사용하지 않음)
            ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else
        {
            //폴더 생성
            File folderDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pico");
            if (!folderDir.isDirectory())
            {
                folderDir.mkdir();
            }

            // The chosen option goes back to the same manager through startAction; results
            // carrying the manager's PICK_FROM_CAMERA or PICK_FROM_GALLERY codes are then handled
            // in onActivityResult.
            mImageWriteReadManager.callOptionSelectDialog(MyProfileActivity.this);
            mImageWriteReadManager
                    .setOnSelectedDialogOptionListener(new ImageWriteReadManager.OnSelectedDialogOptionListener()
                    {
                        @Override
                        public void onSelectedListener(int option)
                        {
                            mImageWriteReadManager.startAction(option);
                        }
                    });
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case PERMISSION_WRITE_EXTERNAL_STORAGE:
                // An empty grantResults array, as with an interrupted request, is treated like a
                // denial and shows the settings dialog; on a grant nothing happens here and the
                // user taps the photo again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {

                } else
                {
                    BaseApplication.showDialogWriteExternalStoragePermissionSetting(this);
                }
                break;
        }
    }


    /**
     * Password fields are optional as a group: if either new-password field has text, the current
     * password must be filled and both new fields must match, otherwise it stops with a message
     * and sends nothing. The name is checked after the password, so password errors are reported
     * first. A JSONException from building the parameters lands in the outer catch and shows the
     * network error toast.
     */
    private void reqUpdateProfile(final Profile userInfo)
    {
        MyLog.log(TAG, "reqUpdateProfile excute userInfo " + userInfo.toString());

        try
        {
            final JSONObject obj = SendPostAsyncTask.createParams(mContext);

            // EditText.length() counts the characters currently in the field, so a single space
            // counts as input here.
            if (mEtPassword.length() != 0 || mEtPassword2.length() != 0)
            {
                if (mEtPasswordCur.length() == 0)
                {
                    Toast.makeText(mContext, getString(R.string.setting_text_ph_current_password), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Example: new "abc" and confirm "abd" differ, so the invalid-password dialog
                // appears and the method returns before "name" is even checked.
                if (!mEtPassword.getText().toString().equals(mEtPassword2.getText().toString()))
                {
                    BaseApplication.showDialog(mContext, getString(R.string.popup_title_invalid_password), getString(R.string.popup_text_invalid_password), getString(R.string.popup_button_ok), null,
                            new BaseApplication.DialogButtonClickListener()
                            {
                                @Override
                                public void callback(DialogInterface dialog, boolean result)
                                {
                                    dialog.dismiss();
                                }
                            });

                    return;
                }
                // These two keys are added only when a password change was requested; otherwise
                // the request carries only the createParams fields and "name".
                obj.put("currentPassword",mEtPasswordCur.getText().toString());
                obj.put("newPassword", mEtPassword.getText().toString());
            }

            if (mEtName.length() <= 0)
            {
                Toast.makeText(mContext, getString(R.string.signup_text_input_name), Toast.LENGTH_SHORT).show();
                return;
            }

            obj.put("name", mEtName.getText().toString());


            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks rather than
            // waiting in the default serial queue.
            new SendPostAsyncTask(mContext,  "UpdateProfile", obj, new CustomCallback()
            {
                @Override
                public void completionHandler(boolean success, JSONObject jsonObject)
                {
                    try
                    {
                        MyLog.log(TAG, "reqUpdateProfile: data: " + jsonObject);

                        // getString throws when "Status" is missing, and a null jsonObject throws
                        // as well; both cases fall into the catch below, which tries to show the
                        // server's "Msg".
                        String msgCode = jsonObject.getString("Status");
                        if (getString(R.string.status_ok).equals(msgCode))
                        {
                            // The photo is uploaded only after the profile update succeeds;
                            // getByteArray returns null when no crop has produced a bitmap, and
                            // the screen then closes at once.
                            byte[] profileByteArray = getByteArray();
                            if (profileByteArray != null)
                            {
                                reqUpdateProfileImg(userInfo, profileByteArray, new CustomCallback()
                                {
                                    @Override
                                    public void completionHandler(boolean success, JSONObject jsonObject)
                                    {
                                        if (jsonObject != null)
                                        {
                                            try
                                            {
                                                String successKey = jsonObject.getString("Msg");
                                                if ("Success".equalsIgnoreCase(successKey))
                                                {

                                                }
                                            } catch (Exception e)
                                            {
                                            }
                                        }
                                        // The screen closes whatever the image upload reports,
                                        // including a null response.
                                        showProgress(false);
                                        finish();
                                    }
                                });
                            } else
                            {
                                showProgress(false);
                                finish();
                            }
                        } else
                        {
                            // A non-OK status keeps the screen open and shows no message.
                            showProgress(false);
                        }

                    } catch (Exception e)
                    {
                        showProgress(false);
                        try
                        {
                            // If jsonObject is itself null, this throws again and is swallowed, so
                            // no dialog is shown.
                            String msg = jsonObject.getString("Msg");
                            if (msg != null)
                            {
                                BaseApplication.showDialog(mContext, null, msg, getString(R.string.popup_button_ok), null, new BaseApplication.DialogButtonClickListener()
                                {
                                    @Override
                                    public void callback(DialogInterface dialog, boolean isOk)
                                    {

                                    }
                                });
                            }
                        } catch (Exception err)
                        {

                        }
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e)
        {
            Toast.makeText(mContext, getString(R.string.error_network_msg), Toast.LENGTH_SHORT).show();
            showProgress(false);
        }
    }


    /**
     * Starts the crop action with a 1:1 aspect ratio, scaling on and PNG output, writing to
     * picoProfile.jpg in the /Pico folder that setPhotoClickEvent creates; the first log line only
     * prints a computed size and does not affect the crop.
     */
    public void crop(Uri picUri)
    {
        MyLog.log("UserRegActivity", "crop size: " + (BaseApplication.mDeviceHeight / 2 - BaseApplication.getPxFromDp(mContext,16) * 2));

        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(picUri, "image/*");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("noFaceDetection", true);
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        // mFile and mCropUri are kept so a crop result without a data intent can still be read
        // from this file.
        mFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pico", "picoProfile.jpg");
        mCropUri = Uri.fromFile(mFile);
        cropIntent.putExtra("output", mCropUri);
        MyLog.log("App Bg Uri", "ImageWriteReadManager " + mCropUri.toString());

        startActivityForResult(cropIntent, AFTER_CROP);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        MyLog.log("UserRegActivity", "resultCode: " + resultCode);

        //카메라/앨범 결과를 이미지 매니저에 전달
        mImageWriteReadManager.onActivityResult(requestCode, resultCode, data);

        MyLog.log("UserRegActivity", "requestCode: " + requestCode);
        //10: 카메라, 11: 앨범
        if ((requestCode == ImageWriteReadManager.PICK_FROM_CAMERA || requestCode == ImageWriteReadManager.PICK_FROM_GALLERY) && resultCode == RESULT_OK)
        {
            MyLog.log("UserRegActivity", "mImageWriteReadManager.getmCaptureUri(): " + mImageWriteReadManager.getCaptureUri());
            if (mImageWriteReadManager != null && mImageWriteReadManager.getCaptureUri() != null)
            {
                crop(mImageWriteReadManager.getCaptureUri());
            }
        }

        // A cancelled crop loads nothing. An ok result with null data takes the mCropUri branch.
        if (requestCode == AFTER_CROP && resultCode == RESULT_OK)
        {
            if (data != null)
            {
                // A crop app may return its result URI in the intent; when it does, that URI
                // replaces the output URI set in crop().
                Uri afterCropUri = data.getData();
                if (afterCropUri != null)
                {
                    MyLog.log(TAG, "AFTER_CROP uri " + afterCropUri.toString());
                    mCropUri = afterCropUri;
                    // Covers the activity being recreated between crop() and this result, which
                    // clears mFile.
                    if (mFile == null)
                    {
                        mFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pico", "picoProfile.jpg");
                    }

                    Glide.with(mContext)
                            .load(afterCropUri)
                            .apply(RequestOptions.circleCropTransform())
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                            .apply(RequestOptions.skipMemoryCacheOf(true))
                            .into(mIvPhoto);
                    // Display and decoding are two separate Glide loads; this one fills
                    // mProfileBitmap for the later upload.
                    getBitmap(afterCropUri);



                } else
                {
                    MyLog.log(TAG, "AFTER_CROP uri == null");
                }
            } else
            {
                // Falls back to the output URI set in crop() when the crop app returns no intent
                // at all.
                if (mCropUri != null)
                {
                    Glide.with(mContext)
                            .load(mCropUri)
                            .apply(RequestOptions.circleCropTransform())
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                            .apply(RequestOptions.skipMemoryCacheOf(true))
                            .into(mIvPhoto);
                    getBitmap(mCropUri);
                    MyLog.log(TAG, "file path: " + mCropUri.getPath());
                } else
                {
                    MyLog.log(TAG, "AFTER_CROP mCropUri == null");
                }
            }
        }
    }


    /**
     * Clears mProfileBitmap before the asynchronous load, so a save made before onResourceReady
     * fires uploads no image rather than the bitmap from an earlier crop. Glide decodes the image
     * into a square of Constants.PROFILE_SIZE on each side, and onResourceReady stores it; a load
     * that fails leaves the field null.
     */
    private void getBitmap(Uri afterCropUri)
    {
        mProfileBitmap = null;

        try
        {
            Glide.with(mContext)
                    .asBitmap()
                    .load(afterCropUri)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                            .into(new SimpleTarget<Bitmap>(Constants.PROFILE_SIZE, Constants.PROFILE_SIZE)
                            {

                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition)
                                {
                                    try
                                    {
                                        mProfileBitmap = resource;

                                        MyLog.log(TAG, "byteArray: " + new String(getByteArray()));
                                    } catch (Exception err)
                                    {

                                    }
                                }
                            });
        } catch (Exception err)
        {
            MyLog.log(TAG, "glide err: " + err.toString());
        }
    }


    /**
     * Encodes the current bitmap again on every call; Android ignores the quality argument for
     * PNG, which is lossless. The null return means no photo was cropped, and reqUpdateProfile
     * uses it to skip the upload.
     */
    private byte[] getByteArray()
    {
        if (mProfileBitmap != null)
        {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            mProfileBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            return baos.toByteArray();
        }

        return null;
    }



    /**
     * Uploads the shown bitmap mProfileBitmap, which byteArray was made from, saved as a JPEG
     * under the name picoProfile.jpg. userInfo is only logged.
     */
    private void reqUpdateProfileImg(Profile userInfo, byte[] byteArray,CustomCallback callback)
    {
        MyLog.log(TAG, "reqUpdateProfileImg excute userInfo " + userInfo.toString());
        UpdatePicture updatePicture = new UpdatePicture(mContext,callback);
        // execute() uses AsyncTask's default serial executor, unlike the JSON requests; the
        // callback passed in, from reqUpdateProfile, is what hides the progress dialog and
        // finishes the screen.
        updatePicture.execute(BaseApplication.saveBitmapToJpeg(mContext, mProfileBitmap, "picoProfile"), "picoProfile.jpg");
    }
}
