/*
 * Gets one image from the gallery or the camera for a host Activity or Fragment and exposes the
 * result as a URI. startAction launches the picker through the fragment when one was given,
 * otherwise through the activity. The host must forward its onActivityResult here, after which
 * getCaptureUri or getCropUri return the result and deleteTmpFile can clean up. Camera results
 * come back as a thumbnail that is saved as a JPEG in a Pico folder on external storage. Static
 * helpers read EXIF rotation, rotate, center-crop and save bitmaps, and a chooser dialog passes
 * the picked option's index to a listener.
 */
package com.gartarel.bandi.pico.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.gartarel.bandi.pico.BaseApplication;
import com.gartarel.bandi.pico.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageWriteReadManager {
	/**
	 * File written for the last camera result; it is assigned only in the PICK_FROM_CAMERA case.
	 */
	private File tempFile;

	private String mCaptureUriString;
	/**
	 * mCaptureUri holds the result of the last successful pick and is cleared by onBackPressed.
	 */
	private Uri mCaptureUri, cropUri;
	/**
	 * Request codes the host compares against in its own onActivityResult; this class acts only on
	 * PICK_FROM_CAMERA and PICK_FROM_GALLERY.
	 */
	public static final int PICK_FROM_CAMERA = 10;
	public static final int PICK_FROM_GALLERY = 11;
	public static final int AFTER_CROP = 12;
	public static final int IMG_CHECK = 13;

	public static final int TYPE_PROFILE = 0, TYPE_FEED = 1;
	/**
	 * Inputs for startAction; any value other than GET_TYPE_GALLERY opens the camera.
	 */
	public static final int GET_TYPE_GALLERY = 0, GET_TYPE_CAMERA = 1;

	/**
	 * Records which source was launched last; getCropUri and deleteTmpFile branch on it.
	 */
	private boolean cameraFlag = false;
	private int mDisplayWidth,mDisplayHeight;
	private Bitmap cropedPhoto;
	FileOutputStream outStream;
	private Pref preferenceManager;
	private File mFile;
	private String mFilePath;
	private int name;


	private Fragment fragment;
	Context mContext;
	private Activity activity;
	public OnSelectedDialogOptionListener mOnSelectedDialogOptionListener;

	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException.
	 */
	public ImageWriteReadManager(Context context, Fragment fragment) {
		if(fragment!=null)
			this.fragment = fragment;
		mContext = context;
		activity =  (Activity)mContext;

		mDisplayWidth = BaseApplication.mDeviceWidth;
		// Usable height excludes 24dp, converted to pixels for this device.
		mDisplayHeight = BaseApplication.mDeviceHeight - BaseApplication.getPxFromDp(context, 24);
		File tempFile =  new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Pico");
		if (!tempFile.isDirectory()) {
			// The result of mkdir is not checked, so a failure only shows up later, when the
			// camera file cannot be written.
			tempFile.mkdir();
		}
		// Asks the media scanner to scan the external storage root.
		mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		preferenceManager = new Pref(mContext);
	}
	public void startAction(int getType){
		if(getType == GET_TYPE_GALLERY)
			getGalleryPhoto();
		else 
			getCameraPhoto();
	}
	private void getCameraPhoto() {
		cameraFlag = true;

		// The request code routes the camera result to the PICK_FROM_CAMERA case in
		// onActivityResult.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		if (fragment != null) {
			fragment.startActivityForResult(intent, ImageWriteReadManager.PICK_FROM_CAMERA);
		} else {
			activity.startActivityForResult(intent, ImageWriteReadManager.PICK_FROM_CAMERA);
		}		
	}
	public void backGetGalleryPhoto() {
		getGalleryPhoto();
	}
	private void getGalleryPhoto() {
		cameraFlag = false;
		
		// ACTION_PICK on external image content, wrapped in a chooser. If no app can handle it,
		// the exception is swallowed, so nothing opens and no result arrives.
		Intent galleryIntent = new Intent(Intent.ACTION_PICK);
		galleryIntent.setType("vnd.android.cursor.dir/image");
		galleryIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		try{
			if (fragment != null) {
				galleryIntent.putExtra("return-data", true);
				fragment.startActivityForResult(Intent.createChooser(galleryIntent, "Complete action using"), ImageWriteReadManager.PICK_FROM_GALLERY);
			} else {
				activity.startActivityForResult(Intent.createChooser(galleryIntent, "Complete action using"), ImageWriteReadManager.PICK_FROM_GALLERY);
			}
		}catch(ActivityNotFoundException e){

		}
		MyLog.log("Image Crop", "getGalleryPhoto requestCode "+ImageWriteReadManager.PICK_FROM_GALLERY);

	}

	public Uri getCaptureUri() {
		return mCaptureUri;
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picks that end without RESULT_OK leave mCaptureUri unchanged.
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {

		// With no EXTRA_OUTPUT, the camera returns only a small bitmap in the "data" extra. It is
		// saved as a JPEG under Pico as c<millis>.jpg, and mCaptureUri points to that file, or is
		// null when no bitmap came or nothing could be written.
		case PICK_FROM_CAMERA: {
			tempFile = new File(Environment.getExternalStorageDirectory() + "/Pico",
					"c"+System.currentTimeMillis()+".jpg");

			// If the camera returns no bitmap, SaveBitmapToFileCache still creates an empty file
			// and swallows the failed compress, so the length check below sets mCaptureUri to
			// null.
			Bitmap photo = (Bitmap) data.getExtras().get("data");
			String path = tempFile.getPath();
			
			SaveBitmapToFileCache(photo, path);
			if(photo != null)
				MyLog.log("ImageWriteReadManager", "onActivityResult PICK_FROM_CAMERA photo != null ");
			if(photo != null)
				photo.recycle();
			MyLog.log("ImageWriteReadManager","onActivityResult PICK_FROM_CAMERA captrueUri: null");
			mCaptureUri = tempFile.length() > 0 ? Uri.fromFile(tempFile) : null;

			MyLog.log("ImageWriteReadManager", "getCameraPhoto uri:" + mCaptureUri);
			break;
		}

		case PICK_FROM_GALLERY: {
			mCaptureUri = data.getData();
			MyLog.log("ImageWriteReadManager","onActivityResult PICK_FROM_GALLERY captrueUri: "+mCaptureUri.toString());
			MyLog.log("ImageWriteReadManager","onActivityResult PICK_FROM_GALLERY getRealPath: "+getRealPathFromURI(mCaptureUri));
			// Turns the picked content URI into a file URI through the MediaStore DATA column. A
			// pick with no file path there keeps its content URI.
			String tempFilePath = getRealPathFromURI(mCaptureUri);
			if (tempFilePath != null)
				mCaptureUri =Uri.fromFile( new File(tempFilePath));
			break;
		}
		case AFTER_CROP: {

			break;
		}
		}
	}
	/**
	 * Returns the first row's MediaStore DATA value, or null when the query has no rows or the
	 * stored value is null.
	 */
	private String getRealPathFromURI(Uri contentUri) {

		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = mContext.getContentResolver().query(contentUri, proj, null, null, null);
		int column_index = cursor.moveToFirst() ? cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA) : -1;
		String path = column_index < 0 ? null : cursor.getString(column_index);
		cursor.close();
		return path;


	}

	/**
	 * Clears the result so getCaptureUri returns null after the user backs out.
	 */
	public void onBackPressed() {
		mCaptureUri = null;
	}

	public void setResultImage(Bitmap image) {
		cropedPhoto = image;
	}

	public Bitmap getResultImage() {
		return cropedPhoto;
	}

	/**
	 * For a camera pick this returns the saved camera file's URI; for a gallery pick it returns
	 * cropUri.
	 */
	public Uri getCropUri() {
		if(!cameraFlag)
			return cropUri;
		else
			return mCaptureUri;
	}

	/**
	 * Returns true only when the cropUri file existed and was deleted. Any exception is logged and
	 * results in false.
	 */
	public boolean deleteTmpFile() {
		boolean returnValue = false;
		try{
			if(cropUri != null){
				File targetFile = new File(cropUri.getPath());
				if(targetFile.exists())
					returnValue = targetFile.delete();
			}
		} catch(Exception e){
			MyLog.log("File Delete Exception", ""+e);
		}
		// tempFile is set only by a camera result, so a cancelled camera skips this delete. The
		// outcome of this delete is not part of the returned value.
		if(cameraFlag && tempFile != null && tempFile.exists())
			tempFile.delete();

		return returnValue;
	}

	/**
	 * Maps the EXIF orientation tag to degrees of rotation, for example ORIENTATION_ROTATE_90
	 * gives 90. An unreadable file, a missing tag or any other orientation, including flips, gives
	 * 0.
	 */
	public static synchronized int GetExifOrientation(String filepath) {
		int degree = 0;
		ExifInterface exif = null;


		try {
			exif = new ExifInterface(filepath);

		} catch (IOException ex) {
			MyLog.log("TAG", "cannot read exif");
			ex.printStackTrace();
		}
		if (exif != null) {

			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);




			if (orientation != -1) {
				switch(orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;

				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;

				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}

			}
		}

		return degree;
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100, replacing any existing file. Failures are
	 * printed, not thrown, and the stream is always closed in finally.
	 */
	public static void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath) {

		File fileCacheItem = new File(strFilePath);
		OutputStream out = null;

		try {
			fileCacheItem.createNewFile();
			out = new FileOutputStream(fileCacheItem);

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rotates about the bitmap's center with filtering. When a new bitmap is produced the source
	 * is recycled, so callers must use only the returned one. When degrees is 0, the input is null
	 * or memory runs out, the input is returned unchanged and not recycled.
	 */
	public static synchronized Bitmap GetRotatedBitmap(Bitmap bitmap, int degrees) {
		Bitmap b2 = null;
		if(degrees != 0 && bitmap != null)
		{
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
			try
			{
				b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				if(bitmap != b2)
				{
					bitmap.recycle();
					bitmap = b2;
				}

			}
			catch(OutOfMemoryError ex)
			{
			}
		}

		return bitmap;
	}
	/**
	 * Cuts a w by h region from the center. For a 400x300 source and 200x200 target, x = 100 and y
	 * = 50. A side shorter than the target is kept whole at offset 0: a 100x300 source gives x =
	 * 0, y = 50 and a 100x200 crop. A source smaller on both sides is returned as the same object.
	 */
	public static Bitmap cropCenterBitmap(Bitmap srcBitmap, int w, int h) {
		if(srcBitmap == null)
			return null;

		int width = srcBitmap.getWidth();
		int height = srcBitmap.getHeight();

		if( width < w && height < h )
			return srcBitmap;

		int x = 0;
		int y = 0;

		if( width > w )
			x = (width - w)/2;

		if( height > h )
			y = (height - h)/2;

		int cw = w; 
		int ch = h;

		if( w > width )
			cw = width;

		if( h > height )
			ch = height;

		return Bitmap.createBitmap(srcBitmap, x, y, cw, ch);        
	}

	public void setOnSelectedDialogOptionListener(OnSelectedDialogOptionListener li) {
		mOnSelectedDialogOptionListener = li;
	}

	public interface OnSelectedDialogOptionListener{
		public void onSelectedListener(int request_code);
	}

	/**
	 * The item index becomes request_code. Gallery is 0 and camera is 1, matching GET_TYPE_GALLERY
	 * and GET_TYPE_CAMERA, so a listener can pass it straight to startAction.
	 */
	public void callOptionSelectDialog(Context context) {
		final String[] items = new String[] 
				{context.getString(R.string.gallery), context.getString(R.string.camera)};	
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setIcon(0);
		dialog.setTitle(context.getString(R.string.choose_image_from));
		dialog.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int request_code) {
				if (mOnSelectedDialogOptionListener != null) {
					mOnSelectedDialogOptionListener.onSelectedListener(request_code);
				}
			}
		}).show();
	}

	/**
	 * Returns false when the file does not exist.
	 */
	public boolean deleteTmpFileFromUri(File file) {
		return file.exists() ? file.delete() : false;
	}
}
