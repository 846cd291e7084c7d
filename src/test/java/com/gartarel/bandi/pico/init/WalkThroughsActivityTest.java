/*
 * Robolectric tests of the walkthrough screen. start either grants the phone-state permission or
 * withholds it before building the screen, and that decides whether a permission request is made.
 * One test taps next through pages 1 to 3, checks the last page's text, indicators, hidden skip
 * and get-started button, and then sees the final tap lead to sign-in. Skip also leads to sign-in,
 * and a denied permission shows an explanation dialog that closes the screen.
 */
package com.gartarel.bandi.pico.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartarel.bandi.pico.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WalkThroughsActivityTest {

    /**
     * The permission has to be granted before the activity is built, because the screen checks for
     * it when it starts.
     */
    private WalkThroughsActivity start(boolean grantPhoneState) {
        if (grantPhoneState) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        return Robolectric.buildActivity(WalkThroughsActivity.class).setup().get();
    }

    /**
     * The resource id that an indicator's current drawable was created from, so active and
     * inactive states can be compared.
     */
    private static int shownResId(WalkThroughsActivity activity, int indicatorId) {
        return shadowOf(((ImageView) activity.findViewById(indicatorId)).getDrawable()).getCreatedFromResId();
    }

    private static String guideText(WalkThroughsActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_guide_msg)).getText().toString();
    }

    @Test
    public void nextWalksThePagesAndTheLastOneLeadsToSignIn() {
        WalkThroughsActivity activity = start(true);
        assertEquals(activity.getString(R.string.guide_desc_0), guideText(activity));
        assertEquals(R.drawable.wt_indicator_active, shownResId(activity, R.id.iv_indicator_0));
        assertEquals(R.drawable.wt_indicator_inactive, shownResId(activity, R.id.iv_indicator_1));

        View next = activity.findViewById(R.id.btn_next);
        ViewPager pager = activity.findViewById(R.id.v_pager);
        // Three taps move from page 0 to 3; after each one the looper is idled so that the pager's
        // page change and its listener run before the check.
        for (int page = 1; page <= 3; page++) {
            next.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(activity.getString(R.string.guide_desc_3), guideText(activity));
        assertEquals(R.drawable.wt_indicator_active, shownResId(activity, R.id.iv_indicator_3));
        // Reaching the last page also switches the first indicator back to inactive.
        assertEquals(R.drawable.wt_indicator_inactive, shownResId(activity, R.id.iv_indicator_0));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_skip).getVisibility());
        assertEquals(R.drawable.btn_get_started, shadowOf(next.getBackground()).getCreatedFromResId());

        // On the last page, next no longer turns the page; it starts sign-in and closes the
        // walkthrough.
        next.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skipLeadsToSignIn() {
        WalkThroughsActivity activity = start(true);
        // With the permission granted, the screen makes no permission request.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        activity.findViewById(R.id.tv_skip).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedPhoneStateExplainsAndCloses() {
        WalkThroughsActivity activity = start(false);
        // Without the permission, the screen requests READ_PHONE_STATE as it starts.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered by calling onRequestPermissionsResult directly with the request
        // code the screen used.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msg_need_permission_for_use), shadowOf(dialog).getMessage().toString());
        // Confirming the explanation dialog, then idling the looper, closes the screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
