/*
 * Tests of the sign-up flow. The full path runs from the walkthrough's skip through sign-in and
 * the terms screen, whose policy texts are compared with the backend's, to sign-up and the
 * dashboard. Refused sign-ups are checked through their toasts. A profile photo is picked through
 * a test gallery provider and a crop result, shown, and must be the image the backend serves after
 * sign-up. signsUp fills the form and waits for the dashboard, then checks the stored user against
 * a direct backend Login and returns the backend profile.
 */
package com.gartarel.bandi.pico.init;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Locale;
import java.util.UUID;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    private static String newEmail() {
        // The first 8 characters of a random UUID give each call a fresh e-mail.
        return "su-" + UUID.randomUUID().toString().substring(0, 8) + "@pico.test";
    }

    /**
     * Types name, e-mail, password and confirmation in that order, then taps sign-up; any refusal
     * shows as a toast or dialog.
     */
    private static void fill(Activity signUp, String name, String email, String password, String confirm) {
        Screens.type(signUp, R.id.et_name, name);
        Screens.type(signUp, R.id.et_email, email);
        Screens.type(signUp, R.id.et_password, password);
        Screens.type(signUp, R.id.et_password_2, confirm);
        signUp.findViewById(R.id.btn_sign_up).performClick();
    }

    /** Signs up and checks the app's end state: the dashboard, the stored user, the backend's profile. */
    private static JSONObject signsUp(Activity signUp, String name) throws Exception {
        String email = newEmail();
        fill(signUp, name, email, "secret1", "secret1");
        assertEquals(MainActivity.class.getName(), Screens.waitStarted(signUp));
        assertTrue(signUp.isFinishing());
        // A direct login with the new e-mail and password gives the ids the app must have stored.
        JSONObject login = TestSupport.call("Login", new JSONObject().put("id", email).put("password", "secret1"))
                .getJSONObject("Info");
        assertEquals(login.getString("userid"), Screens.storedUser(signUp).getString("userid"));
        assertEquals(login.getString("apiKey"), Screens.storedUser(signUp).getString("apiKey"));
        JSONObject profile = Screens.profile(signUp);
        assertEquals(name, profile.getString("Name"));
        assertEquals(email, profile.getString("Email"));
        return profile;
    }

    @Test
    public void signUpFromTheLauncherReachesTheDashboard() throws Exception {
        TestSupport.grantPermissions();
        TestSupport.giveLocation(37.5665, 126.9780);
        WalkThroughsActivity walkThroughs = Robolectric.buildActivity(WalkThroughsActivity.class).setup().get();
        walkThroughs.findViewById(R.id.tv_skip).performClick();
        SignInActivity signIn = Screens.next(walkThroughs, SignInActivity.class);
        signIn.findViewById(R.id.tv_sign_up_btn).performClick();
        TermsActivity terms = Screens.next(signIn, TermsActivity.class);

        JSONObject policies = TestSupport.call("GetPolicies",
                new JSONObject().put("lang", Locale.getDefault().getCountry())).getJSONObject("Info");
        TextView service = terms.findViewById(R.id.tv_service);
        // The terms screen loads its texts on background work, so the test waits until the service
        // text is non-empty.
        TestSupport.waitFor("the policies", () -> service.getText().length() > 0);
        assertEquals(policies.getString("Service"), service.getText().toString());
        assertEquals(policies.getString("Private"), ((TextView) terms.findViewById(R.id.tv_private)).getText().toString());
        terms.findViewById(R.id.btn_agree).performClick();

        SignUpActivity signUp = Screens.next(terms, SignUpActivity.class);
        signsUp(signUp, "Mina");
        // Opening the queued start proves it is the dashboard; the sign-in and terms screens must
        // then both be closing.
        Screens.next(signUp, MainActivity.class);
        assertTrue(signIn.isFinishing());
        assertTrue(terms.isFinishing());
    }

    @Test
    public void refusedSignUpsSayWhy() throws Exception {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // An empty confirmation and a mismatched one are each refused with their own toast and no
        // backend call.
        fill(signUp, "Mina", newEmail(), "secret1", "");
        assertEquals(signUp.getString(R.string.signup_text_ph_confirm_password), ShadowToast.getTextOfLatestToast());
        fill(signUp, "Mina", newEmail(), "secret1", "secret2");
        assertEquals(signUp.getString(R.string.not_equal_passwords), ShadowToast.getTextOfLatestToast());

        String taken = TestSupport.newUser("Taken").getString("email");
        // The backend's message for an e-mail that is already taken is fetched directly, to be
        // compared with the toast the app shows.
        String msg = TestSupport.call("SignUp", new JSONObject().put("id", taken).put("password", "x")).getString("Msg");
        fill(signUp, "Mina", taken, "secret1", "secret1");
        TestSupport.waitFor("the backend's message", () -> msg.equals(ShadowToast.getTextOfLatestToast()));
        // A refused sign-up starts no screen.
        assertEquals(null, shadowOf(signUp).getNextStartedActivity());
    }

    /** The host's gallery: MediaStore answers the picked item's file path. */
    public static class Gallery extends ContentProvider {
        /**
         * The file path that every query answers; the test sets it before the provider is
         * registered.
         */
        static String sPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its uri or selection, gets one row with a single DATA column
            // holding sPath.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{sPath});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update are not used by the flow, so they do nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Creates any missing parent folders and writes a blank RGB PNG of the given size. The picked
     * image is 8×6 and the cropped one 5×5, so the final byte comparison tells which one was
     * uploaded.
     */
    private static File png(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test
    public void profilePhotoIsShownAndUploadedWithTheSignUp() throws Exception {
        TestSupport.grantPermissions();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        signUp.findViewById(R.id.iv_photo).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, choice.getListView().getCount()); // gallery, camera
        shadowOf(choice).clickOnItem(0);

        // The host's picker and crop screen hand back their results.
        ShadowActivity.IntentForResult pick = shadowOf(signUp).getNextStartedActivityForResult();
        // The picked file exists before the provider answers its path.
        Gallery.sPath = png(new File(Environment.getExternalStorageDirectory(), "DCIM/picked.png"), 8, 6).getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(signUp).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(signUp).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop screen must be given the gallery's file path as a file uri, not the content
        // uri.
        assertEquals(Uri.fromFile(new File(Gallery.sPath)), crop.intent.getData());
        // The test writes the cropped image at the output path the app asked for, as a crop screen
        // would.
        File cropped = png(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 5, 5);
        shadowOf(signUp).receiveResult(crop.intent, Activity.RESULT_OK, null);
        ImageView photo = signUp.findViewById(R.id.iv_photo);
        // The photo is loaded on background work, so the test waits for a drawable.
        TestSupport.waitFor("the photo shown", () -> photo.getDrawable() != null);
        // The picker and crop starts are drained from the queue, so the start that signsUp waits
        // for is the dashboard.
        while (shadowOf(signUp).getNextStartedActivity() != null) {
            // the picker and the crop screen, already handled above
        }

        String path = signsUp(signUp, "Photo").getString("ProfileImg");
        // The profile's ProfileImg path is fetched from the backend, and its bytes must equal the
        // cropped file's.
        byte[] served = TestSupport.read(new URL(TestSupport.backend() + path).openStream());
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), served);
    }
}
