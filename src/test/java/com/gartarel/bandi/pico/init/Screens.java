package com.gartarel.bandi.pico.init;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.gartarel.bandi.pico.TestSupport;
import com.gartarel.bandi.pico.utils.Pref;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Walking the app's screens as the app joins them. */
public final class Screens {
    private Screens() {
    }

    /** The sign-in screen with the host's part done: permissions granted, GPS on with a fix. */
    public static SignInActivity signIn() {
        TestSupport.grantPermissions();
        TestSupport.giveLocation(37.5665, 126.9780);
        return Robolectric.buildActivity(SignInActivity.class).setup().get();
    }

    /** Opens the screen that from started, as Android would, after checking it is cls. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the app's background work to start the next screen and returns its class name. */
    public static String waitStarted(Activity from) throws Exception {
        TestSupport.waitFor("a started screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).peekNextStartedActivity().getComponent().getClassName();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The user stored by the app's login: its id and key as the backend gave them. */
    public static JSONObject storedUser(Activity activity) throws Exception {
        Pref pref = new Pref(activity);
        return new JSONObject().put("userid", pref.getValue("pref_user_id", null))
                .put("apiKey", pref.getValue("pref_api_key", null));
    }

    /** The backend's profile of the stored user (fails when the stored key is not the backend's). */
    public static JSONObject profile(Activity activity) throws Exception {
        JSONObject reply = TestSupport.call("GetProfile", TestSupport.auth(storedUser(activity)));
        assertEquals(reply.toString(), "OK", reply.getString("Status"));
        return reply.getJSONObject("Profile");
    }
}
