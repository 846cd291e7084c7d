/*
 * Tests of the sign-in screen's social logins and its guest mode. Each service account is supplied
 * through system properties named pico.<service>.<key>; tapWithAccount sets them and
 * signOutAccounts clears them after every test, together with the three SDK logins, so no account
 * carries into the next test. signsIn checks that the dashboard is started and that the stored id
 * and key equal the backend's Login answer for the service id. It also checks that the backend
 * profile holds the account's name, e-mail and gender. The guest tests check the Bluetooth enable
 * request and the start of BleService.
 */
package com.gartarel.bandi.pico.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.TestSupport;
import com.gartarel.bandi.pico.ble.BleService;
import com.gartarel.bandi.pico.main.MainActivity;
import com.kakao.auth.Session;
import com.nhn.android.naverlogin.OAuthLogin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
    /**
     * Every property key a test may set, so the cleanup can clear each one for each service.
     */
    private static final String[] KEYS = {"id", "name", "email", "gender", "picture"};

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @After
    public void signOutAccounts() {
        // The SDK logins are ended as well as the properties cleared, because a login left in
        // place would be reused on a later tap.
        LoginManager.getInstance().logOut();
        Session.getCurrentSession().close();
        OAuthLogin.getInstance().logoutAndDeleteToken(TestSupport.app());
        for (String service : new String[]{"kakao", "facebook", "naver"}) {
            for (String key : KEYS) {
                System.clearProperty("pico." + service + "." + key);
            }
        }
    }

    /** The service's account (as its login screen would sign it in), then its button. */
    private SignInActivity tapWithAccount(String service, int button, String email) {
        // A nanoTime id keeps each account new to the backend, even within a single test run.
        System.setProperty("pico." + service + ".id", String.valueOf(System.nanoTime()));
        System.setProperty("pico." + service + ".name", "Mina " + service);
        // A null e-mail leaves the property unset, which gives an account with no e-mail.
        if (email != null) {
            System.setProperty("pico." + service + ".email", email);
        }
        SignInActivity activity = Screens.signIn();
        activity.findViewById(button).performClick();
        return activity;
    }

    /** Signs in with the service's account; gender: the one its account gives (null: none sent). */
    private void signsIn(String service, int button, String gender) throws Exception {
        // A random UUID makes the e-mail unique, so no earlier user in the backend holds it.
        String email = service + "-" + UUID.randomUUID() + "@pico.test";
        if (gender != null) {
            System.setProperty("pico." + service + ".gender", gender);
        }
        SignInActivity activity = tapWithAccount(service, button, email);

        assertEquals(MainActivity.class.getName(), Screens.waitStarted(activity));
        // Logging in directly with the service kind and account id returns the ids the app should
        // have stored.
        JSONObject login = TestSupport.call("Login", new JSONObject().put("kind", service)
                .put("id", System.getProperty("pico." + service + ".id"))).getJSONObject("Info");
        JSONObject stored = Screens.storedUser(activity);
        assertEquals(login.getString("userid"), stored.getString("userid"));
        assertEquals(login.getString("apiKey"), stored.getString("apiKey"));
        JSONObject profile = Screens.profile(activity);
        assertEquals("Mina " + service, profile.getString("Name"));
        assertEquals(email, profile.getString("Email"));
        // An account that sends no gender must leave an empty string in the profile, not a missing
        // field.
        assertEquals(gender == null ? "" : gender, profile.getString("Gender"));
    }

    @Test
    public void kakaoSignsIn() throws Exception {
        signsIn("kakao", R.id.rl_icon_1, null);
    }

    @Test
    public void facebookSignsIn() throws Exception {
        signsIn("facebook", R.id.rl_icon_2, "male");
    }

    @Test
    public void naverSignsIn() throws Exception {
        signsIn("naver", R.id.rl_icon_3, "female");
    }

    @Test
    public void facebookLoginKeptFromAnEarlierTapSignsInAnAccountThatSharesNoGender() throws Exception {
        String id = String.valueOf(System.nanoTime()), email = "facebook-" + UUID.randomUUID() + "@pico.test";
        System.setProperty("pico.facebook.id", id);
        System.setProperty("pico.facebook.name", "Mina facebook");
        System.setProperty("pico.facebook.email", email);
        // Facebook still holds the login of an earlier tap whose sign-in did not finish.
        AccessToken.setCurrentAccessToken(new AccessToken("facebook-access-token-" + id, id));
        // A profile with no e-mail argument is kept from the earlier tap; the e-mail still reaches
        // the backend profile through the property.
        Profile.setCurrentProfile(new Profile(id, "Mina facebook", null));
        SignInActivity activity = Screens.signIn();
        activity.findViewById(R.id.rl_icon_2).performClick();

        assertEquals(MainActivity.class.getName(), Screens.waitStarted(activity));
        assertEquals(email, Screens.profile(activity).getString("Email"));
    }

    @Test
    public void accountWithoutEmailIsAskedToSignUp() throws Exception {
        // Naver's profile is read on a background thread, unlike the other two services.
        SignInActivity activity = tapWithAccount("naver", R.id.rl_icon_3, null);
        // The dialog message is compared as well as its presence, because some other dialog could
        // be the latest one while the profile is still being read.
        String msg = activity.getString(R.string.popup_text_email_not_found);
        TestSupport.waitFor("the e-mail dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && msg.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive click's posted work runs only once the main looper idles, and only then is
        // the terms screen started.
        ShadowLooper.idleMainLooper();
        assertEquals(TermsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Taps the guest icon, checks the connect prompt and confirms it, then idles the looper so the
     * follow-up runs.
     */
    private static void connectInGuestMode(SignInActivity activity) {
        activity.findViewById(R.id.rl_icon_5).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.popup_text_connect_pico), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void assertBleServiceStarted() {
        Intent service = shadowOf(TestSupport.app()).getNextStartedService();
        assertEquals(BleService.class.getName(), service.getComponent().getClassName());
        // The service is started with start_in_main_activity_key set to 1000; the default of 0
        // would show the extra is missing.
        assertEquals(1000, service.getIntExtra("start_in_main_activity_key", 0));
    }

    @Test
    public void guestModeAsksForBluetoothThenStartsTheBleService() {
        SignInActivity activity = Screens.signIn();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is turned off first, so confirming guest mode must ask for it rather than
        // start the service.
        shadowOf(adapter).setEnabled(false);

        connectInGuestMode(activity);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // While the enable request is still open, no service has been started.
        assertNull(shadowOf(TestSupport.app()).getNextStartedService());
        shadowOf(adapter).setEnabled(true); // the user lets Bluetooth be switched on
        // Delivering RESULT_OK for the same request is what leads the screen to start the service.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertBleServiceStarted();

        connectInGuestMode(activity); // Bluetooth already on
        // With Bluetooth already on, no enable request is made before the service starts.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertBleServiceStarted();
    }
}
