/*
 * Drives the profile-edit screen along the app's own path (dashboard, settings, profile row)
 * against the backend, and checks both what the backend stores and what settings shows afterwards.
 * The photo tests act as the camera, gallery and crop apps by feeding results into Robolectric's
 * shadow of the activity. They read the private mProfileBitmap by reflection to learn when a photo
 * is ready to send. openProfile keeps the settings activity in a field, so a test can hand the
 * profile's result back to it and reopen the profile. The password test checks the order of the
 * save checks: a missing current password, then unequal new ones, then a real change.
 */
package com.gartarel.bandi.pico.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.TestSupport;
import com.gartarel.bandi.pico.main.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, so the uploaded photo shows its colour
public class MyProfileActivityTest {

    @Before
    public void setUp() {
        // The returned address is dropped; the call only makes sure whatever TestSupport.backend
        // sets up has happened before any screen is built.
        TestSupport.backend();
    }

    /**
     * Set by openProfile and used later to return the profile's result to settings and to reopen
     * the profile from it.
     */
    private SettingMainActivity settings;

    private MyProfileActivity openProfile(JSONObject user) throws Exception {
        MainActivity main = Flow.dashboard(user);
        settings = Flow.settings(main);
        // The profile row is pressed only once settings holds the profile it fetched, so the click
        // does not race that request.
        TestSupport.waitFor("profile", () -> settings.mProfile != null);
        settings.findViewById(R.id.ll_btn_next1).performClick();
        return Flow.next(settings, MyProfileActivity.class);
    }

    @Test
    public void newNameAndPhotoAreSavedAndShownInSettings() throws Exception {
        JSONObject user = TestSupport.newUser("Mina");
        MyProfileActivity profile = openProfile(user);
        assertEquals(user.getString("email"), ((EditText) profile.findViewById(R.id.et_email)).getText().toString());

        // the photo: camera, then the crop app writes its output file
        profile.findViewById(R.id.iv_photo).performClick();
        // Item 1 is the camera option, as the assertion on ACTION_IMAGE_CAPTURE confirms; item 0
        // is the gallery, used in the gallery test.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera's answer is a 40×40 bitmap in the "data" extra, which the screen passes on to
        // a crop request.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request names its output file in the "output" extra; the test plays the crop
        // app by writing a blue PNG there and answering RESULT_OK with no data.
        File cropped = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        byte[] photo = Flow.png(Color.BLUE);
        Files.write(cropped.toPath(), photo);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        // mProfileBitmap is private, so it is read by reflection; a non-null value means the
        // screen has decoded the cropped file.
        java.lang.reflect.Field bitmap = MyProfileActivity.class.getDeclaredField("mProfileBitmap");
        bitmap.setAccessible(true);
        TestSupport.waitFor("cropped photo", () -> bitmap.get(profile) != null);

        ((EditText) profile.findViewById(R.id.et_name)).setText("Mina Kim");
        profile.findViewById(R.id.btn_save).performClick();
        // Confirms the save dialog; the profile must then finish, and its result is handed to
        // settings, which should show the new name and photo.
        Flow.answer(true);
        Flow.finished(profile);
        Flow.result(profile, settings);

        TestSupport.waitFor("new name", () -> "Mina Kim".contentEquals(((TextView) settings.findViewById(R.id.tv_name)).getText()));
        TestSupport.waitFor("new photo", () -> settings.iv_profile.getDrawable() != null);
        // GetProfile gives a path that is joined to the backend's base address; assertColour
        // accepts the middle pixel if the red, green and blue differences add up to at most 24,
        // e.g. (0, 0, 250) against blue's (0, 0, 255) is 5.
        String path = TestSupport.call("GetProfile", TestSupport.auth(user)).getJSONObject("Profile").getString("ProfileImg");
        Flow.assertColour(Color.BLUE, Flow.fetch(TestSupport.backend() + path));

        // a later edit: the crop is cancelled, which leaves the blue file of the last crop behind
        TestSupport.waitFor("profile", () -> settings.mProfile != null);
        settings.findViewById(R.id.ll_btn_next1).performClick();
        MyProfileActivity again = Flow.next(settings, MyProfileActivity.class);
        crop = takePhoto(again);
        shadowOf(again).receiveResult(crop, Activity.RESULT_CANCELED, null);
        // Unlike waitFor, this loop does not stop on success: it runs the full two seconds unless
        // a bitmap appears, so the null check after it means none appeared in that time.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end && bitmap.get(again) == null; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNull("a cancelled crop gives no photo to send", bitmap.get(again));

        // then the crop app answers with its own picture and does not write the requested file
        crop = takePhoto(again);
        // The crop app's own picture sits at a different path from the requested output and comes
        // back as the result's data Uri.
        File own = new File(again.getCacheDir(), "cropped-by-the-crop-app.png");
        Files.write(own.toPath(), Flow.png(Color.GREEN));
        shadowOf(again).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(own)));
        TestSupport.waitFor("cropped photo", () -> bitmap.get(again) != null);
        again.findViewById(R.id.btn_save).performClick();
        Flow.answer(true);
        Flow.finished(again);
        String newPath = TestSupport.call("GetProfile", TestSupport.auth(user)).getJSONObject("Profile").getString("ProfileImg");
        // Green rather than blue shows the upload used the picture the crop app returned, not the
        // file left from the first crop.
        Flow.assertColour(Color.GREEN, Flow.fetch(TestSupport.backend() + newPath));
    }

    /** The photo button, the camera option and a camera picture; returns the crop request that follows. */
    private static Intent takePhoto(MyProfileActivity profile) {
        profile.findViewById(R.id.iv_photo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = shadowOf(profile).getNextStartedActivity();
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        return shadowOf(profile).getNextStartedActivity();
    }

    /** A photos app whose pictures have no file path: no MediaStore DATA value (item 1) or no row (others). */
    public static class PhotosApp extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers any query with a cursor of the requested columns, so the screen's path lookup
         * finds either a row of nulls or nothing.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("1".equals(uri.getLastPathSegment())) {
                // An Object array of the projection's length is all nulls, so the row exists but
                // its DATA value is null.
                cursor.addRow(new Object[projection.length]);
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void galleryPhotoWithoutAFilePathIsCroppedFromItsContentUri() throws Exception {
        // Registers the provider under the authority photos.test, so the two content Uris below
        // resolve to it.
        Robolectric.buildContentProvider(PhotosApp.class).create("photos.test");
        MyProfileActivity profile = openProfile(TestSupport.newUser("Ara"));
        // Item 1 exercises the null DATA value and item 2 the empty cursor; in both the crop
        // request must carry the picked content Uri itself.
        for (String picked : new String[]{"content://photos.test/1", "content://photos.test/2"}) {
            profile.findViewById(R.id.iv_photo).performClick();
            // Item 0 is the gallery option, which starts a chooser.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            Intent gallery = shadowOf(profile).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
            shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse(picked)));
            Intent crop = shadowOf(profile).getNextStartedActivity();
            assertEquals("com.android.camera.action.CROP", crop.getAction());
            assertEquals(picked, crop.getDataString());
        }
    }

    @Test
    public void passwordChangeNeedsTheCurrentOneAndTwoEqualNewOnes() throws Exception {
        JSONObject user = TestSupport.newUser("Jun");
        MyProfileActivity profile = openProfile(user);
        ((EditText) profile.findViewById(R.id.et_password)).setText("secret2");
        ((EditText) profile.findViewById(R.id.et_password_2)).setText("secret2");
        // New passwords filled but no current one: saving shows a toast asking for the current
        // password.
        profile.findViewById(R.id.btn_save).performClick();
        Flow.answer(true);
        assertEquals(profile.getString(R.string.setting_text_ph_current_password), ShadowToast.getTextOfLatestToast());

        ((EditText) profile.findViewById(R.id.et_password_cur)).setText("secret1");
        ((EditText) profile.findViewById(R.id.et_password_2)).setText("secret3");
        // Current password given but the two new ones differ: the confirm leads to an
        // invalid-password dialog and the screen stays open.
        profile.findViewById(R.id.btn_save).performClick();
        Flow.answer(true);
        assertEquals(profile.getString(R.string.popup_text_invalid_password), Flow.dialogText());
        assertFalse(profile.isFinishing());

        ((EditText) profile.findViewById(R.id.et_password_2)).setText("secret2");
        // With equal new passwords the save goes through and the screen finishes; logging in with
        // the new password proves the backend changed it.
        profile.findViewById(R.id.btn_save).performClick();
        Flow.answer(true);
        Flow.finished(profile);
        assertEquals("OK", TestSupport.call("Login", new JSONObject().put("id", user.getString("email")).put("kind", "bandi")
                .put("password", "secret2")).getString("Status"));
    }
}
