/*
 * Tests the home screen. The welcome name comes from PersonalDetails or from shared preferences.
 * The four tiles and the notification menu item each start a screen, and an offline guard shows a
 * snackbar instead. The tests also cover logout through a confirm dialog and the double back
 * press. opened takes the next started activity off the queue, so each check sees only the screen
 * started by the click just before it.
 */
package com.torrevia.uvce.tpouvce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.torrevia.uvce.tpouvce.Helpers.PersonalDetails;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends BackendTestSupport {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String opened(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void tilesAndMenuOpenTheirScreensWhenOnline() {
        PersonalDetails.setName("Asha Rao");
        MainActivity activity = start();
        assertEquals("Asha Rao", ((TextView) activity.findViewById(R.id.welcome_name)).getText().toString());
        View tiles = activity.findViewById(R.id.square_button_view);
        // With an exact width of 300 px and an open height, the tile block measures 300 px tall,
        // which makes it square.
        tiles.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(300, tiles.getMeasuredHeight());

        activity.findViewById(R.id.top_left_button_view).performClick();
        assertEquals(ViewProfile.class.getName(), opened(activity));
        activity.findViewById(R.id.top_right_button_view).performClick();
        assertEquals(RegisterDeregister.class.getName(), opened(activity));
        activity.findViewById(R.id.bottom_left_button_view).performClick();
        assertEquals(RegisteredCompanies.class.getName(), opened(activity));
        activity.findViewById(R.id.bottom_right_button_view).performClick();
        assertEquals(AllCompanies.class.getName(), opened(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_notification);
        assertEquals(NotificationActivity.class.getName(), opened(activity));
    }

    @Test
    public void offlineTilesShowTheSnackbarAndOpenNothing() {
        // Only the preference is set here, and the base class clears PersonalDetails, so the name
        // must come from shared preferences.
        preferences().edit().putString(PersonalDetails.getSPNameKey(), "Ravi K Kumar").commit();
        MainActivity activity = start();
        assertEquals("Ravi K Kumar", ((TextView) activity.findViewById(R.id.welcome_name)).getText().toString());

        goOffline();
        activity.findViewById(R.id.top_left_button_view).performClick();
        assertEquals("No Internet connection detected!", snackbarText(activity.findViewById(R.id.main_activity)));
        shadowOf(activity).clickMenuItem(R.id.menu_notification);
        // Offline, the menu is checked only by the fact that no screen started.
        assertNull(opened(activity));
    }

    @Test
    public void logoutFromTheMenuAsksThenReturnsToLogin() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_logout_text);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming with the positive button starts the login screen and finishes the home
        // screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Masking with NO_HISTORY checks that this flag is set, whatever other flags come with it.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, login.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsAsksToLogout() {
        MainActivity activity = start();
        activity.onBackPressed();
        // Two presses 2.1 s apart are too slow, so no dialog appears. The next press comes 1 s
        // after the second, inside two seconds, and it shows the logout dialog while the activity
        // keeps running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
