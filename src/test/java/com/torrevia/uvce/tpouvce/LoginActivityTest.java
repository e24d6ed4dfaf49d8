/*
 * Tests the sign-in screen end to end against the server. It covers the launcher entry and a good
 * sign-in, which opens the home screen and stores the student. It also covers the form checks that
 * keep a request from being sent, the message each kind of reply brings, password reset, the
 * public address sent with a request, and the terms link. The helpers fill the two fields and
 * press the button, and error reads a field's inline error. Replies the server does not send are
 * passed straight to processFinished.
 */
package com.torrevia.uvce.tpouvce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.torrevia.uvce.tpouvce.Helpers.KeyValuePair;
import com.torrevia.uvce.tpouvce.Helpers.PersonalDetails;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends BackendTestSupport {

    private LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static EditText field(LoginActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static void signIn(LoginActivity activity, String usn, String password) {
        field(activity, R.id.register_number).setText(usn);
        field(activity, R.id.password).setText(password);
        activity.findViewById(R.id.login_button).performClick();
    }

    /**
     * Returns null when the field shows no error, so await conditions can compare with equals
     * without a null check.
     */
    private static String error(LoginActivity activity, int id) {
        CharSequence error = field(activity, id).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void launcherActivityShowsTheLoginForm() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertNotNull(activity.findViewById(R.id.register_number));
        assertTrue(shown(activity.findViewById(R.id.login_form)));
        assertTrue(shown(activity.findViewById(R.id.login_button)));
    }

    @Test
    public void signInOpensHomeKeepsTheStudentAndUploadsTheToken() {
        LoginActivity activity = start();
        signIn(activity, ASHA, "asha@123");
        // The activity finishing is the sign that the reply came back and the home screen was
        // started.
        await(activity::isFinishing);

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(ASHA, preferences().getString(PersonalDetails.getSPRegisterNumberKey(), null));
        assertTrue(preferences().getBoolean(PersonalDetails.getSPUserLoggedIn(), false));
        // The token upload runs in the background after sign-in. This waits until the server holds
        // the device's current token for ASHA.
        await(() -> FirebaseInstanceId.getInstance().getToken().equals(backend.tokenOf(ASHA)));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertEquals("Asha Rao", ((android.widget.TextView) main.findViewById(R.id.welcome_name)).getText().toString());
        // The next start of the login screen offers the kept register number and is logged out.
        assertEquals(ASHA, field(start(), R.id.register_number).getText().toString());
        assertFalse(preferences().getBoolean(PersonalDetails.getSPUserLoggedIn(), true));
    }

    @Test
    public void formChecksStopTheRequest() {
        LoginActivity activity = start();
        // Empty fields give the required error on both fields. Values such as AB and 12 give the
        // two invalid errors, and no progress bar appears, so nothing was sent.
        signIn(activity, "", "");
        assertEquals(activity.getString(R.string.error_field_required), error(activity, R.id.register_number));
        assertEquals(activity.getString(R.string.error_field_required), error(activity, R.id.password));

        signIn(activity, "AB", "12");
        assertEquals(activity.getString(R.string.error_invalid_register_number), error(activity, R.id.register_number));
        assertEquals(activity.getString(R.string.error_invalid_password), error(activity, R.id.password));
        assertFalse(shown(activity.findViewById(R.id.progress_bar)));

        // Offline, valid input brings the no-connection snackbar. The button stays shown and no
        // screen starts.
        goOffline();
        signIn(activity, ASHA, "asha@123");
        assertEquals("No Internet connection detected!", snackbarText(activity.findViewById(R.id.login_parent)));
        assertTrue(shown(activity.findViewById(R.id.login_button)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginRepliesPickTheirMessages() {
        LoginActivity activity = start();
        View parent = activity.findViewById(R.id.login_parent);
        signIn(activity, ASHA, "wrong-password");
        // A wrong password comes back as the inline incorrect-password error, and the button is
        // shown again.
        await(() -> activity.getString(R.string.error_incorrect_password).equals(error(activity, R.id.password)));
        assertTrue(shown(activity.findViewById(R.id.login_button)));

        signIn(activity, BLOCKED, "blocked@789");
        await(() -> shown(activity.findViewById(R.id.login_button)));
        assertEquals("You have been Blocked\nPlease contact the TPO at the earliest", snackbarText(parent));

        // ErrorType 100 means the server is down, and HTML text brings the generic problem
        // message. An empty object brings the network message. Error false with no data still
        // counts as a wrong password.
        activity.processFinished("{\"Error\":true,\"ErrorType\":100}");
        assertEquals("Server Down. Please try again later", snackbarText(parent));
        activity.processFinished("<b>placementportal</b> error");
        assertEquals("There has been some problem. Please try again later or contact the TPO", snackbarText(parent));
        activity.processFinished("{}");
        assertEquals("Network Problem! Please try again later", snackbarText(parent));
        // Clears the error left by the wrong-password attempt, so the next assertion proves that
        // this reply sets it again.
        field(activity, R.id.password).setError(null);
        activity.processFinished("{\"Error\":false}");
        assertEquals(activity.getString(R.string.error_incorrect_password), error(activity, R.id.password));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void passwordResetMailsANewPasswordAndReturnsToTheForm() throws Exception {
        LoginActivity activity = start();
        // Forgot password switches to reset mode, which hides the password field and login button
        // and shows the reset button.
        activity.findViewById(R.id.forgot_password).performClick();
        assertFalse(shown(activity.findViewById(R.id.password)));
        assertFalse(shown(activity.findViewById(R.id.login_button)));
        assertTrue(shown(activity.findViewById(R.id.reset_password)));

        field(activity, R.id.register_number).setText(ASHA);
        activity.findViewById(R.id.reset_password).performClick();
        await(() -> shown(activity.findViewById(R.id.login_button)));
        assertEquals("Password Reset Successful! Please check your mail!",
                snackbarText(activity.findViewById(R.id.login_parent)));
        assertFalse(shown(activity.findViewById(R.id.reset_password)));
        // After the reset, the old password is refused with ErrorType 1, so the reset replaced the
        // stored password.
        assertEquals("{\"Error\":true,\"ErrorType\":1}", post("tag", "login", "usn", ASHA, "password", "asha@123"));

        activity.findViewById(R.id.forgot_password).performClick();
        // An unknown register number is reported on the field, and the screen stays in reset mode.
        field(activity, R.id.register_number).setText("1UV00XX999");
        activity.findViewById(R.id.reset_password).performClick();
        await(() -> activity.getString(R.string.error_invalid_register_number).equals(error(activity, R.id.register_number)));
        assertTrue(shown(activity.findViewById(R.id.reset_password)));
    }

    @Test
    public void publicAddressIsSentWithTheNextRequest() {
        LoginActivity activity = start();
        // The activity's address lookup goes to the server's /ip path, which answers 127.0.0.1.
        // The IP field is read by reflection.
        await(() -> "127.0.0.1".equals(ReflectionHelpers.getField(activity, "IP")));
        // The address must appear in a request list built after the lookup has finished.
        activity.setupLoginJSONRequestData();
        List<KeyValuePair> request = ReflectionHelpers.getField(activity, "loginRequestObject");
        List<String> sent = new ArrayList<>();
        for (KeyValuePair pair : request) {
            sent.add(pair.getKey() + "=" + pair.getValue());
        }
        assertTrue(sent.toString(), sent.contains("ip=127.0.0.1"));
    }

    @Test
    public void termsLinkOpensThePrivacyPolicyInABrowser() {
        LoginActivity activity = start();
        ArrayList<View> links = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(links,
                activity.getString(R.string.terms_and_conditions), View.FIND_VIEWS_WITH_TEXT);
        // The first view whose text matches the terms string is taken as the link.
        links.get(0).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://placementportal.example/AppPrivacyPolicy.php"), browser.getData());
    }
}
