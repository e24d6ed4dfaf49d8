/*
 * Tests the push-message service and the token service by building them with Robolectric and
 * calling their callbacks directly. deliver clears any posted notifications and passes one message
 * through onMessageReceived. It then reads which activity the first notification's tap would
 * start, so each call checks a single message. The logged-in flag in shared preferences and the
 * call_activity data key decide that screen. The token test checks that the token is stored and
 * then uploaded to the server.
 */
package com.torrevia.uvce.tpouvce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.torrevia.uvce.tpouvce.FirebaseCloudMessenger.MyFirebaseInstanceIDService;
import com.torrevia.uvce.tpouvce.FirebaseCloudMessenger.MyFirebaseMessagingService;
import com.torrevia.uvce.tpouvce.Helpers.PersonalDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The messaging host's part: it builds the declared services and calls them. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest extends BackendTestSupport {

    private static NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a message and returns the screen its notification opens, or null if none posted. */
    private static String deliver(RemoteMessage.Notification notification, Map<String, String> data) {
        // Clearing first makes get(0) the notification from this message, and an empty list means
        // this message posted none.
        notifications().cancelAll();
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("office", notification, 1_700_000_000_000L, data));
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        if (posted.isEmpty()) {
            return null;
        }
        // Reads the intent saved in the PendingIntent without sending it.
        return shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName();
    }

    private static void loggedIn(boolean loggedIn) {
        preferences().edit().putBoolean(PersonalDetails.getSPUserLoggedIn(), loggedIn).commit();
    }

    @Test
    public void pushMessagePostsANotificationThatOpensTheNamedScreen() {
        loggedIn(true);
        assertEquals(RegisteredCompanies.class.getName(), deliver(new RemoteMessage.Notification("Drive today",
                "Northwind Systems at 10 am"), Collections.singletonMap("call_activity", "RegisteredCompanies")));
        Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Drive today", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Northwind Systems at 10 am", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The message's sent time of 1,700,000,000,000 ms becomes the notification's when.
        assertEquals(1_700_000_000_000L, posted.when);
    }

    @Test
    public void tapOpensLoginUnlessLoggedInWithAKnownScreen() {
        RemoteMessage.Notification note = new RemoteMessage.Notification("Title", "Body");
        loggedIn(true);
        // When logged in, a known screen name opens that screen. An unknown name, missing data or
        // a logged-out student falls back to login. A message with no notification part posts
        // nothing.
        assertEquals(ViewProfile.class.getName(), deliver(note, Collections.singletonMap("call_activity", "ViewProfile")));
        assertEquals(LoginActivity.class.getName(), deliver(note, Collections.singletonMap("call_activity", "Nowhere")));
        assertEquals(LoginActivity.class.getName(), deliver(note, Collections.<String, String>emptyMap()));
        loggedIn(false);
        assertEquals(LoginActivity.class.getName(), deliver(note, Collections.singletonMap("call_activity", "ViewProfile")));
        assertNull(deliver(null, Collections.singletonMap("call_activity", "ViewProfile")));
    }

    @Test
    public void twoNotificationsForOneScreenBothOpenIt() throws Exception {
        loggedIn(true);
        Map<String, String> data = Collections.singletonMap("call_activity", "AllCompanies");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        List<PendingIntent> taps = new ArrayList<>();
        // Two messages name one screen, and the first PendingIntent must still start it after the
        // second notification is posted.
        for (String title : new String[]{"First", "Second"}) {
            service.onMessageReceived(new RemoteMessage("office", new RemoteMessage.Notification(title, "Body"), 1L, data));
            List<Notification> posted = shadowOf(notifications()).getAllNotifications();
            taps.add(posted.get(posted.size() - 1).contentIntent);
        }
        for (PendingIntent tap : taps) {
            // send() starts the saved intent through the application, whose shadow records the
            // started activity.
            tap.send();
            assertEquals(AllCompanies.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void tokenRefreshStoresTheTokenAndUploadsItOnceSignedIn() {
        String token = FirebaseInstanceId.getInstance().getToken();
        MyFirebaseInstanceIDService service = Robolectric.setupService(MyFirebaseInstanceIDService.class);
        service.onTokenRefresh();
        // With no register number stored, a refresh only saves the token in shared preferences.
        assertEquals(token, preferences().getString(PersonalDetails.getSPFcmTokenKey(), null));

        preferences().edit().putString(PersonalDetails.getSPRegisterNumberKey(), RAVI).commit();
        service.onTokenRefresh();
        // Once a register number is stored, the next refresh uploads the token for RAVI only, and
        // ASHA gets none.
        await(() -> token.equals(backend.tokenOf(RAVI)));
        assertNull(backend.tokenOf(ASHA));
    }
}
