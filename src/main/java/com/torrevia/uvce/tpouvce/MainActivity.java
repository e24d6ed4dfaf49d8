/*
 * Home screen shown after login. It greets the user by name and offers four tiles and a toolbar
 * menu, each of which opens another screen. Every navigation method first checks for an active,
 * connected network; if there is none, it shows a long snackbar instead of starting the target
 * activity. Logout is confirmed in a dialog, reached from the menu or by pressing back twice
 * within two seconds. It then starts the login screen and finishes this one.
 */
package com.torrevia.uvce.tpouvce;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torrevia.uvce.tpouvce.Helpers.PersonalDetails;
import com.torrevia.uvce.tpouvce.Helpers.SquarePercentageRelativeLayout;

public class MainActivity extends AppCompatActivity {

    private SquarePercentageRelativeLayout mSquareButtonView;
    private View mMainActivityView;
    private TextView mWelcomeName;
    private View mViewProfile;
    private View mRegisterDeregister;
    private View mRegisteredCompanies;
    private View mAllCompanies;
    /**
     * True from a first back press until 2000 ms later. While it is true, another back press opens
     * the logout dialog instead of arming again.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // These views must be bound before setNameField and the click listeners below run, since
        // both use the fields directly.
        mWelcomeName = findViewById(R.id.welcome_name);
        mSquareButtonView = findViewById(R.id.square_button_view);
        mMainActivityView = findViewById(R.id.main_activity);
        mViewProfile = findViewById(R.id.top_left_button_view);
        mRegisterDeregister = findViewById(R.id.top_right_button_view);
        mRegisteredCompanies = findViewById(R.id.bottom_left_button_view);
        mAllCompanies = findViewById(R.id.bottom_right_button_view);
        // Needs mWelcomeName already assigned. It shows the cached name or the stored one.
        setNameField();
        setOverviewColor();

        mViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callViewProfile();
            }
        });

        mRegisterDeregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callRegisterDeregister();
            }
        });

        mRegisteredCompanies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callRegisteredCompanies();
            }
        });

        mAllCompanies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callAllCompanies();
            }
        });
    }

    /**
     * Returning true makes the inflated menu visible in the toolbar.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity, menu);
        return true;
    }

    /**
     * Only the logout and notification items are handled here and reported consumed with true. Any
     * other item id falls through to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_logout_text:
                alertBoxLogout();
                return true;
            case R.id.menu_notification:
                callNotificationActivity();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A recents-screen TaskDescription with label, icon and colour exists only from API 21
     * (Lollipop), so older devices keep the default entry.
     */
    public void setOverviewColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_overview_logo);
            ActivityManager.TaskDescription taskDescription =
                    new ActivityManager.TaskDescription(getString(R.string.app_name), icon,
                            ContextCompat.getColor(getApplicationContext(), R.color.status_bar_color));
            setTaskDescription(taskDescription);
        }
    }

    /**
     * Prefers the in-memory name. When that is null, it falls back to the app's private
     * SharedPreferences, where a missing key yields null.
     */
    public void setNameField() {
        if (PersonalDetails.getName() != null) {
            mWelcomeName.setText(PersonalDetails.getName());
        } else {

            String sPTag = PersonalDetails.getSharedPreferenceTag();
            String keyTag = PersonalDetails.getSPNameKey();

            SharedPreferences sharedPrefs = getApplicationContext().
                    getSharedPreferences(sPTag, Context.MODE_PRIVATE);
            String nameValue = sharedPrefs.getString(keyTag, null);
            mWelcomeName.setText(nameValue);
        }
    }

    /**
     * Back never leaves this screen directly. Example: a press at 0 ms arms the flag and shows the
     * toast, which is cancelled at 700 ms. A second press at 1500 ms opens the logout dialog. A
     * second press at 2500 ms, after the 2000 ms reset, just arms the flag again.
     */
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            alertBoxLogout();
        } else {

            doubleBackToExitPressedOnce = true;
            final Toast toast = Toast.makeText(this, "Press again to Logout", Toast.LENGTH_SHORT);
            toast.show();
            // A no-argument Handler binds to the calling thread's looper, here the UI thread, so
            // both delayed runnables run on it.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.cancel();
                }
            }, 700);
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);

        }
    }

    /**
     * FLAG_ACTIVITY_NO_HISTORY keeps the login screen off the back stack once the user leaves it.
     * finish() removes this activity, so back from login cannot return here.
     */
    public void logout() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }

    public void snackBarLogout() {
        final Snackbar snackbar = Snackbar.make(mMainActivityView, "Do you wish to Logout?", Snackbar.LENGTH_SHORT);
        // Set an action on it, and a handler
        snackbar.setAction("Logout!", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });

        snackbar.show();
    }

    /**
     * Only the positive button logs out. The negative button just lets the dialog dismiss.
     */
    public void alertBoxLogout() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setPositiveButton(R.string.logout,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                }
        );
        alertDialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //do nothing
                    }
                }
        );
        alertDialog.setMessage(R.string.logout_message);
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * Returns true only when an active network exists and reports itself connected. With airplane
     * mode, for example, the active network is null, so it returns false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
            return true;
        return false;
    }

    /**
     * Uses a long snackbar anchored to the root layout, so it appears over the tiles without
     * blocking them.
     */
    public void showNoInternetConnection() {
        final Snackbar snackbar = Snackbar.make(mMainActivityView, "", Snackbar.LENGTH_LONG);
        String msg = "No Internet connection detected!";
        snackbar.setText(msg);
        snackbar.show();
    }

    /**
     * Each of the call methods follows this pattern: check connectivity, then either show the
     * snackbar or start the target screen with a plain Intent.
     */
    public void callViewProfile() {
        if (!isNetworkAvailable()) {
            showNoInternetConnection();
        } else {
            Intent intent = new Intent(this, ViewProfile.class);
            startActivity(intent);
        }
    }

    public void callRegisterDeregister() {
        if (!isNetworkAvailable()) {
            showNoInternetConnection();
        } else {
            Intent intent = new Intent(this, RegisterDeregister.class);
            startActivity(intent);
        }
    }

    public void callRegisteredCompanies() {
        if (!isNetworkAvailable()) {
            showNoInternetConnection();
        } else {
            Intent intent = new Intent(this, RegisteredCompanies.class);
            startActivity(intent);
        }
    }

    public void callAllCompanies() {
        if (!isNetworkAvailable()) {
            showNoInternetConnection();
        } else {
            Intent intent = new Intent(this, AllCompanies.class);
            startActivity(intent);
        }
    }

    public void callNotificationActivity() {
        if (!isNetworkAvailable()) {
            showNoInternetConnection();
        } else {
            Intent intent = new Intent(this, NotificationActivity.class);
            startActivity(intent);
        }
    }
}
