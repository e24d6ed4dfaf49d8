/*
 * Base class for the screen tests. Before each test it starts a BackendServer on a port the system
 * picks and points the back-end and address-lookup URLs at it; both are read from system
 * properties. After each test it stops the server and clears both properties. It also clears the
 * student held in PersonalDetails, so no test starts with another test's login. The static helpers
 * run Robolectric's main looper, read snackbar text, cut the network and open the app's shared
 * preferences. post sends a form straight to the server, for checks the screens cannot show.
 */
package com.torrevia.uvce.tpouvce;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.torrevia.uvce.tpouvce.Helpers.PersonalDetails;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import backend.BackendServer;

/**
 * Starts the back-end stand-in on a free port of 127.0.0.1 for each test and points the app's
 * settings at it, as the README's start does.
 */
public abstract class BackendTestSupport {
    /**
     * Register numbers that the server holds accounts for. LoginActivityTest expects the sign-in
     * for BLOCKED to be refused with the blocked message.
     */
    static final String ASHA = "1UV15CS001";
    static final String RAVI = "1UV15EC002";
    static final String BLOCKED = "1UV15ME003";

    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // Passing 0 to start lets the system pick a free port, which port() then supplies for both
        // URLs.
        backend = new BackendServer().start(0);
        String base = "http://127.0.0.1:" + backend.port();
        System.setProperty("tpo.backend.url", base + "/App_data/AppNew.php");
        System.setProperty("tpo.ip.url", base + "/ip");
        PersonalDetails.setRegisterNumber(null);
        PersonalDetails.setName(null);
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("tpo.backend.url");
        System.clearProperty("tpo.ip.url");
    }

    /** Signs a student in the way LoginActivity leaves it for the other screens. */
    static void signedIn(String usn) {
        PersonalDetails.setRegisterNumber(usn);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, while background requests finish. */
    static void await(BooleanSupplier condition) {
        // Polls for up to 10 s and idles the looper on each round, so that results posted by
        // background tasks reach the UI. The 20 ms sleep gives those threads time to run. The
        // final assert reports a timeout instead of returning silently.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not reached in 10 s", condition.getAsBoolean());
    }

    /** The text of the newest snackbar in the view's window, or null, once it has come in. */
    static String snackbarText(View anyView) {
        // Views are collected depth first, so the last snackbar_text found is taken as the newest
        // one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        List<TextView> texts = new ArrayList<>();
        collect(anyView.getRootView(), R.id.snackbar_text, texts);
        return texts.isEmpty() ? null : texts.get(texts.size() - 1).getText().toString();
    }

    private static void collect(View view, int id, List<TextView> found) {
        if (view.getId() == id) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screens show their no-connection message, as the tests
        // check.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    static SharedPreferences preferences() {
        return context().getSharedPreferences(PersonalDetails.getSharedPreferenceTag(), Context.MODE_PRIVATE);
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** Posts a form to the stand-in by hand, as the app would. */
    String post(String... keysAndValues) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("tpo.backend.url")).openConnection();
        connection.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        // Values are URL-encoded but keys are written raw, so keys must already be safe in a form
        // body. An odd number of arguments throws at keysAndValues[i + 1].
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
