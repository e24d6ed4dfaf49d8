/*
 * Runs the sign-in screen. It checks the register number and password typed by the user, sends
 * them to the backend in a BackEndConnection background task, and handles the reply in
 * processFinished. A PublicIP task started in onCreate reports the device's public address to
 * ipFinished, and that address is added to later requests once it is known. The same form also
 * serves as a password-reset screen: forgotPasswordView hides the password field and swaps the
 * buttons. The isRunningLogin flag, set before each request, tells processFinished how to read the
 * reply and tells showProgress which controls to restore. The logged-in flag, register number and
 * name live in the shared-preferences file named by PersonalDetails; onCreate clears the flag and
 * a successful login sets it before MainActivity opens.
 */
package com.torrevia.uvce.tpouvce;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.torrevia.uvce.tpouvce.Helpers.AsyncResponseInterface;
import com.torrevia.uvce.tpouvce.Helpers.BackEndConnection;
import com.torrevia.uvce.tpouvce.Helpers.IPResponseInterface;
import com.torrevia.uvce.tpouvce.Helpers.KeyValuePair;
import com.torrevia.uvce.tpouvce.Helpers.PHPdetails;
import com.torrevia.uvce.tpouvce.Helpers.PersonalDetails;
import com.torrevia.uvce.tpouvce.Helpers.PublicIP;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via registerNumber/password.
 */
public class LoginActivity extends AppCompatActivity
        implements AsyncResponseInterface,
IPResponseInterface {

    //add new details and passwords here
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "TEST:<PASSWORD_1>:Alex Sample",
            "00XXXX0000:<PASSWORD_2>:Jordan Example",
            "APPTEST:<PASSWORD_3>:Test",
            "TESTBE:<PASSWORD_1>:Test BE",
            "TESTME:<PASSWORD_1>:Test ME",
    };

    /**
     * Holds the latest login or reset request task, and each new request replaces it. onDestroy
     * cancels it while it is still pending or running, so AsyncTask calls onCancelled instead of
     * onPostExecute after the screen is gone.
     */
    private BackEndConnection asyncTask;
    /**
     * Both mProgressBar and mProgressView below are looked up from R.id.progress_bar, so they are
     * the same widget: one field is used for tinting and the other for showing and hiding.
     */
    private ProgressBar mProgressBar;
    // UI references.
    private EditText mRegisterNumberText;
    private EditText mPasswordText;
    private TextInputLayout mRegisterNumberView;
    private TextInputLayout mPasswordView;
    private View mProgressView;
    private Button mResetPasswordButton;
    private Button mBackToLoginButton;
    private Button mLoginButton;
    private Button mForgotPasswordButton;
    private View mLoginFormView;
    private View mLoginPageParent;

    /**
     * Request bodies are rebuilt from scratch by the setup methods on each attempt and then passed
     * to execute as the task parameter.
     */
    private List<KeyValuePair> loginRequestObject;
    private List<KeyValuePair> forgotPasswordRequestObject;
    /**
     * Set only by ipFinished with a non-null address; while it stays null, requests are sent
     * without an "ip" entry.
     */
    private String IP = null;
    private PublicIP publicIP;
    /**
     * Snapshot of the form taken at submit time; processFinished later passes it to
     * loginSuccessful, so it must stay unchanged while a request is in flight, which showProgress
     * ensures by disabling the fields.
     */
    private String registerNumber;
    private String password;
    /**
     * True while the outstanding request is a login and false for a reset; processFinished and
     * weakInternetConnection branch on it.
     */
    private boolean isRunningLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //links to  layout components
        mRegisterNumberText = findViewById(R.id.register_number);
        mPasswordText = findViewById(R.id.password);
        mResetPasswordButton = findViewById(R.id.reset_password);
        mBackToLoginButton = findViewById(R.id.back_to_login);
        mLoginButton = findViewById(R.id.login_button);
        mForgotPasswordButton = findViewById(R.id.forgot_password);
        mProgressBar = findViewById(R.id.progress_bar);

        mLoginPageParent = findViewById(R.id.login_parent);
        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.progress_bar);
        mRegisterNumberView = findViewById(R.id.register_number_view);
        mPasswordView = findViewById(R.id.password_view);
        // Prefills the field with the register number saved at the last successful login; on a
        // first run the stored value is null and the field stays empty.
        String RegisterNumber = getRegNumSP();
        if (RegisterNumber != null) {
            mRegisterNumberText.setText(RegisterNumber);
        }
        mPasswordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Submits when the keyboard action carries the R.id.login id, or IME_NULL, which
                // the Enter key reports; returning true consumes the event so the keyboard doesn't
                // handle it again.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    hideSoftKeyboard();
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
        mForgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgotPasswordPage();
            }
        });

        // tint the progress bar purple
        tintProgressBar();

        //coloring task overview
        setOverviewColor();

        //fetching IP in background //async task
        getIP();

        // note user is not logged in
        setSP_UserNotLoggedIn();


        //for getting rid of keyboard when clicked outside
        setupUI(findViewById(R.id.login_parent));
    }

    /**
     * Only the request task is checked here; a task that has already finished needs no cancelling.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(asyncTask != null)
        {
            if(asyncTask.getStatus() == AsyncTask.Status.PENDING || asyncTask.getStatus() == AsyncTask.Status.RUNNING)
                asyncTask.cancel(true);
        }
    }

    /**
     * Length is the only check: "AB" fails and "ABC" passes, with no format rule. isPasswordValid
     * below uses the same more-than-two-characters threshold.
     */
    private boolean isRegisterNumberValid(String registerNumber) {
        return registerNumber.length() > 2;
    }

    private boolean isPasswordValid(String password) {
        return password.length() > 2;
    }

    /**
     * Returns null when no register number has been stored yet, and onCreate relies on that to
     * leave the field empty.
     */
    private String getRegNumSP() {
        String SP_Tag = PersonalDetails.getSharedPreferenceTag();
        String SP_RegNum_Key = PersonalDetails.getSPRegisterNumberKey();
        SharedPreferences sp = getApplicationContext().getSharedPreferences(SP_Tag, Context.MODE_PRIVATE);
        return (sp.getString(SP_RegNum_Key, null));
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * read right afterwards already sees the new values.
     */
    private void setSP_RegNum_Name(String regNumber, String name) {
        String SP_Tag = PersonalDetails.getSharedPreferenceTag();
        String SP_RegNum_Key = PersonalDetails.getSPRegisterNumberKey();
        String SP_Name_Key = PersonalDetails.getSPNameKey();
        SharedPreferences sp = getApplicationContext().getSharedPreferences(SP_Tag, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_RegNum_Key, regNumber);
        editor.putString(SP_Name_Key, name);
        editor.apply();
    }

    /**
     * Called on every onCreate, so reaching this screen always clears the logged-in flag; only
     * setSP_UserLoggedIn, run from loginSuccessful, sets it back to true.
     */
    private void setSP_UserNotLoggedIn() {
        String SP_Tag = PersonalDetails.getSharedPreferenceTag();
        String SP_UserLoggedIn = PersonalDetails.getSPUserLoggedIn();
        SharedPreferences sp = getApplicationContext().getSharedPreferences(SP_Tag, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SP_UserLoggedIn, false);
        editor.apply();
    }

    private void setSP_UserLoggedIn() {
        String SP_Tag = PersonalDetails.getSharedPreferenceTag();
        String SP_UserLoggedIn = PersonalDetails.getSPUserLoggedIn();
        SharedPreferences sp = getApplicationContext().getSharedPreferences(SP_Tag, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SP_UserLoggedIn, true);
        editor.apply();
    }

    /**
     * Before Lollipop, the drawable is wrapped with DrawableCompat so setTint works on older
     * platforms, then unwrapped and set back. From Lollipop on, an SRC_IN colour filter replaces
     * the drawable's colour while keeping its alpha shape.
     */
    private void tintProgressBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable progress_drawable = mProgressBar.getIndeterminateDrawable();
            Drawable wrapDrawable = DrawableCompat.wrap(progress_drawable);
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(this , android.R.color.holo_purple));
            mProgressBar.setIndeterminateDrawable(DrawableCompat.unwrap(wrapDrawable));
        } else {
            int colorcode = ContextCompat.getColor(this , android.R.color.holo_purple);
            mProgressBar.getIndeterminateDrawable().setColorFilter(colorcode, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * TaskDescription, which sets the label, icon and colour of the recent-apps card, exists only
     * from Lollipop on, so older versions skip this step.
     */
    public void setOverviewColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_overview_logo);
            ActivityManager.TaskDescription tDesc = new ActivityManager.TaskDescription(getString(R.string.app_name), bm, ContextCompat.getColor(getApplicationContext(), R.color.status_bar_color));
            this.setTaskDescription(tDesc);
        }
    }

    /**
     * Cancels any lookup still pending or running before starting a fresh one, so at most one
     * lookup started here is active. If starting it throws, the user is shown the no-connection
     * message instead.
     */
    public void getIP() {
        try {
            if (publicIP != null) {
                if (publicIP.getStatus() == AsyncTask.Status.PENDING || publicIP.getStatus() == AsyncTask.Status.RUNNING) {
                    publicIP.cancel(true);
                }
            }
            publicIP = new PublicIP();
            publicIP.responseInterface = this;
            publicIP.execute();
        } catch (Exception e) {
            e.printStackTrace();
            showNoInternetConnection();
        }
    }

    /**
     * A null result is ignored, so an address learned earlier survives a later failed lookup.
     */
    @Override
    public void ipFinished(String outputIP)
    {
        if (outputIP != null) {
            IP = outputIP;
        }
    }

    /**
     * Shows or hides the progress UI and toggles the form buttons.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show, boolean isLogin) {
        // In reset mode (isLogin false) the password field and login buttons are already hidden by
        // forgotPasswordView, so only the reset controls and the register-number field are
        // toggled.
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (isLogin) {
            mLoginButton.setVisibility(show ? View.GONE : View.VISIBLE);
            mForgotPasswordButton.setVisibility(show ? View.GONE : View.VISIBLE);
            mRegisterNumberText.setEnabled(!show);
            mPasswordText.setEnabled(!show);
        } else {
            mResetPasswordButton.setVisibility(show ? View.GONE : View.VISIBLE);
            mBackToLoginButton.setVisibility(show ? View.GONE : View.VISIBLE);
            mRegisterNumberText.setEnabled(!show);
        }
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid registerNumber, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {
        // Reset errors.
        mRegisterNumberText.setError(null);
        // Old errors are cleared first, so only problems found in this attempt are shown.
        mPasswordText.setError(null);

        // Store values at the time of the login attempt.
        registerNumber = mRegisterNumberText.getText().toString();
        password = mPasswordText.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid Password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            mPasswordText.setError(getString(R.string.error_field_required));
            focusView = mPasswordText;
            cancel = true;
        } else if (!isPasswordValid(password)) {
            mPasswordText.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordText;
            cancel = true;
        }

        // Check for a valid register number.
        if (TextUtils.isEmpty(registerNumber)) {
            mRegisterNumberText.setError(getString(R.string.error_field_required));
            focusView = mRegisterNumberText;
            cancel = true;
        } else if (!isRegisterNumberValid(registerNumber)) {
            mRegisterNumberText.setError(getString(R.string.error_invalid_register_number));
            focusView = mRegisterNumberText;
            cancel = true;
        }
        // Validation runs before the network check, so field errors are still shown while offline.
        // Offline, only the snackbar appears and focus is not moved.
        if (!isNetworkAvailable()) {
            showNoInternetConnection();
        } else {
            if (cancel) {
                // There was an error; don't attempt login and focus the first
                // form field with an error.
                focusView.requestFocus();
            } else {
                // Show a progress spinner, and kick off a background task to
                // perform the user login attempt.
                isRunningLogin = true;
                // isRunningLogin was set just above, before the request starts, so processFinished
                // reads the reply as a login reply.
                showProgress(true, true);
                runLoginAsyncTask();
            }
        }
    }

    /**
     * Each call installs new click listeners on the reset and back buttons, replacing any set
     * earlier, so opening the page repeatedly does not stack handlers.
     */
    public void forgotPasswordPage() {
        forgotPasswordView(true);

        mResetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptPasswordReset();
            }
        });
        mBackToLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgotPasswordView(false);
            }
        });
    }

    public void forgotPasswordView(boolean showForgotPassword) {

        // Clears the password whenever the mode changes, so a typed password is never carried into
        // reset mode or shown again on returning to login.
        mPasswordText.setText(null);
        mPasswordText.setVisibility(showForgotPassword ? View.GONE : View.VISIBLE);
        mLoginButton.setVisibility(showForgotPassword ? View.GONE : View.VISIBLE);
        mForgotPasswordButton.setVisibility(showForgotPassword ? View.GONE : View.VISIBLE);
        mResetPasswordButton.setVisibility(showForgotPassword ? View.VISIBLE : View.GONE);
        mBackToLoginButton.setVisibility(showForgotPassword ? View.VISIBLE : View.GONE);

        mPasswordText.setError(null);

    }

    /**
     * Only the register number is validated, since the password field is hidden in this mode.
     */
    private void attemptPasswordReset() {
        // Reset errors.
        mRegisterNumberText.setError(null);
        mPasswordText.setError(null);

        // Store values at the time of the reset password attempt.
        registerNumber = mRegisterNumberText.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid register number.
        if (TextUtils.isEmpty(registerNumber)) {
            mRegisterNumberText.setError(getString(R.string.error_field_required));
            focusView = mRegisterNumberText;
            cancel = true;
        } else if (!isRegisterNumberValid(registerNumber)) {
            mRegisterNumberText.setError(getString(R.string.error_invalid_register_number));
            focusView = mRegisterNumberText;
            cancel = true;
        }

        if (!isNetworkAvailable()) {
            showNoInternetConnection();
        } else {
            if (cancel) {
                // There was an error; don't attempt the reset and focus the first
                // form field with an error.
                focusView.requestFocus();
            } else {
                // Show a progress spinner, and kick off a background task to
                // perform the password reset attempt.
                isRunningLogin = false;
                showProgress(true, false);
                runForgotPasswordAsyncTask();
            }
        }
    }

    /**
     * getActiveNetworkInfo returns null when no network is active. Being connected does not prove
     * the server is reachable, which is why processFinished also handles a null reply.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    public void showNoInternetConnection() {
        Snackbar snackbar = Snackbar.make(mLoginPageParent, "", Snackbar.LENGTH_LONG);
        snackbar.setText("No Internet connection detected!");
        snackbar.show();
    }

    /**
     * Armed by the first Back press and cleared again 2000 ms later by the handler in
     * onBackPressed.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Only a second Back press within 2000 ms exits: presses at 0 ms and 1500 ms close the screen,
     * while presses at 0 ms and 2500 ms just show the toast again. The toast is cancelled after
     * 700 ms, earlier than LENGTH_SHORT would hide it.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        final Toast t = Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT);
        t.show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                t.cancel();
            }
        }, 700);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }


    /////////////////////////////////////////////////// ASYNC TASK METHODS /////////////////////////////////////////////////////////


    public void runLoginAsyncTask() {
        // A new task is created for every attempt because an AsyncTask instance can be executed
        // only once.
        asyncTask = new BackEndConnection();
        asyncTask.responseInterface = this;
        // The body must be built before execute, because the list is handed over as the task
        // parameter.
        setupLoginJSONRequestData();
        asyncTask.execute(loginRequestObject);
    }

    public void runForgotPasswordAsyncTask() {
        asyncTask = new BackEndConnection();
        asyncTask.responseInterface = this;
        setupForgotPasswordJSONRequestData();
        asyncTask.execute(forgotPasswordRequestObject);
    }

    /**
     * A null reply means no answer arrived and is reported as a network problem. Otherwise
     * isRunningLogin picks the parser: a login reply is read as a JSON object, and a reset reply
     * is judged by exact text.
     */
    @Override
    public void processFinished(String serverResponse) {
        if (serverResponse == null) {
            weakInternetConnection();
        } else {
            if(isRunningLogin)
            {
                // Replies of at most two characters, such as "" or "[]", cannot hold the expected
                // object and go to weakInternetConnection in the else branch.
                if (serverResponse.length() > 2) {

                    //Invalid Response Content
                    try {
                        // This first parse only classifies the reply. Non-JSON text containing the
                        // marker word shows serverErrorMsg, any other text counts as a weak
                        // connection, and the return stops the second parse from running.
                        new JSONObject(serverResponse);
                    } catch (Exception e) {
                        if(serverResponse.contains("placementportal"))
                        {
                            serverErrorMsg();
                        }
                        else
                        {
                            weakInternetConnection();
                        }
                        return;
                    }

                    try {
                        JSONObject admin_json = new JSONObject(serverResponse);

                        // If "Error" or "FullName" is missing or of the wrong type, getBoolean or
                        // getString throws JSONException, and the catch below shows the
                        // wrong-password error.
                        if (!admin_json.getBoolean("Error")) {
                            String fullname = admin_json.getString("FullName");
                            //logging in
                            loginSuccessful(registerNumber, fullname);
                            Log.d("DEV", "Good Response : Logging In");
                        } else {
                            // The server's error codes map to messages here: 0 means blocked, 1
                            // means wrong password and 100 means server down.
                            if (admin_json.getInt("ErrorType") == 0) {
                                isError0();//Blocked
                            } else if (admin_json.getInt("ErrorType") == 1) {
                                isError1();//Invalid Password
                            } else if (admin_json.getInt("ErrorType") == 100) {
                                isError100();//Server down
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isError1();//Invalid Password (considering password ops only)
                    }
                } else {
                    weakInternetConnection();
                }
            }
            else
            {
                //for forgotPassword function
                if(serverResponse.equals("[]"))
                {
                    //success
                    try {
                        // Reached only when the reply is exactly "[]"; any other text, for example
                        // "{}", goes to errorForgotPassword as an unknown register number.
                        forgotPasswordSuccessful();
                    }catch (Exception e){}
                }
                else
                {
                    //USN Incorrect
                    errorForgotPassword();
                }
            }
        }
    }

    /**
     * finish() at the end takes this screen off the back stack, so Back from MainActivity does not
     * return to the login form. The details are saved both in the PersonalDetails statics and in
     * preferences, so the register number is prefilled on the next visit.
     */
    public void loginSuccessful(String RegisterNumber, String Name) {
        Intent verySuccess = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(verySuccess);

        //save fcmtoken for new logged in user
        sendFCMtokenToServer(RegisterNumber);

        //saving to personal details
        PersonalDetails.setRegisterNumber(RegisterNumber);
        PersonalDetails.setName(Name);

        //saving to personal preferences
        setSP_RegNum_Name(RegisterNumber, Name);
        setSP_UserLoggedIn();
        finish();
    }

    /**
     * If Firebase has no token yet, the token saved in preferences is used instead. Nothing is
     * sent when either the token or the register number is null. The thread-pool executor lets
     * this request run alongside other AsyncTasks instead of waiting behind them on the default
     * serial executor.
     */
    public void sendFCMtokenToServer(String RegisterNumber) {
        //Get the token, if null -> get from sharedpreferences
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token == null) {
            String SP_Tag = PersonalDetails.getSharedPreferenceTag();
            String SP_FCMToken_Key = PersonalDetails.getSPFcmTokenKey();
            SharedPreferences sp = getApplicationContext().getSharedPreferences(SP_Tag, Context.MODE_PRIVATE);
            token = sp.getString(SP_FCMToken_Key, null);
        }
        if (RegisterNumber == null || token == null) {
            return;
        }
        //get its post and send
        List<KeyValuePair> tokenMap = setupRequestBody(token, RegisterNumber);
        BackEndConnection beCon = new BackEndConnection();
        beCon.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tokenMap);
    }

    /**
     * The body holds the tag, the token and the "usn" register number, in that order; null is
     * returned only if building the list throws.
     */
    public List<KeyValuePair> setupRequestBody(String token, String RegisterNumber) {
        try {
            List<KeyValuePair> tokenMap = new ArrayList<KeyValuePair>();
            tokenMap.add(new KeyValuePair("tag", PHPdetails.getSubmitFCMtoken()));
            tokenMap.add(new KeyValuePair("token", token));
            tokenMap.add(new KeyValuePair("usn", RegisterNumber));
            return tokenMap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Restores the controls of whichever mode was running, taken from isRunningLogin.
     */
    public void weakInternetConnection() {
        showProgress(false, isRunningLogin);
        Snackbar snackbar = Snackbar.make(mLoginPageParent, "", Snackbar.LENGTH_LONG);
        snackbar.setText("Network Problem! Please try again later");
        snackbar.show();
    }

    public void isError0() {
        showProgress(false, true);
        Snackbar snackbar = Snackbar.make(mLoginPageParent, "", Snackbar.LENGTH_LONG);
        String blockedTxt = "You have been Blocked\nPlease contact the TPO at the earliest";
        snackbar.setText(blockedTxt);
        snackbar.show();
    }

    /**
     * Shows the server's rejection under the password field and moves focus there, so the user can
     * retype the password at once.
     */
    public void isError1() {
        showProgress(false, true);
        mPasswordText.setError(getString(R.string.error_incorrect_password));
        mPasswordText.requestFocus();
    }

    public void isError100() {
        showProgress(false, true);
        Snackbar snackbar = Snackbar.make(mLoginPageParent, "", Snackbar.LENGTH_LONG);
        snackbar.setText("Server Down. Please try again later");
        snackbar.show();
    }

    public void serverErrorMsg() {
        showProgress(false, true);
        Snackbar snackbar = Snackbar.make(mLoginPageParent, "", Snackbar.LENGTH_LONG);
        snackbar.setText("There has been some problem. Please try again later or contact the TPO");
        snackbar.show();
    }

    /**
     * After the message, switches the form back to login mode, which also clears the password
     * field.
     */
    public void forgotPasswordSuccessful() {
        showProgress(false, false);
        Snackbar snackbar = Snackbar.make(mLoginPageParent, "", Snackbar.LENGTH_SHORT);
        snackbar.setText("Password Reset Successful! Please check your mail!");
        snackbar.show();
        forgotPasswordView(false);
    }

    /**
     * A rejected reset request is shown as an invalid register number on that field.
     */
    public void errorForgotPassword() {
        showProgress(false, false);
        mRegisterNumberText.setError(getString(R.string.error_invalid_register_number));
        mRegisterNumberText.requestFocus();
    }


    /**
     * When the address is still unknown, this request goes without "ip" and a fresh lookup is
     * started for later attempts; the current request does not wait for it. For example, a login
     * sent right after launch, before the lookup finishes, carries only tag, usn and password.
     */
    public void setupLoginJSONRequestData() {
        try {
            loginRequestObject = new ArrayList<KeyValuePair>();
            if (IP != null) {
                loginRequestObject.add(new KeyValuePair("ip", IP));
            } else {
                getIP();
            }

            String submitLoginTag = PHPdetails.getSubmitLoginTag();
            loginRequestObject.add(new KeyValuePair("tag", submitLoginTag));
            loginRequestObject.add(new KeyValuePair("usn", registerNumber));
            loginRequestObject.add(new KeyValuePair("password", password));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same IP rule as the login body, but sends only the tag and the register number.
     */
    public void setupForgotPasswordJSONRequestData() {
        try {
            forgotPasswordRequestObject = new ArrayList<KeyValuePair>();
            if (IP != null) {
                forgotPasswordRequestObject.add(new KeyValuePair("ip", IP));
            } else {
                getIP();
            }

            String submitForgotPasswordTag = PHPdetails.getSubmitForgotPasswordTag();
            forgotPasswordRequestObject.add(new KeyValuePair("tag", submitForgotPasswordTag));
            forgotPasswordRequestObject.add(new KeyValuePair("usn", registerNumber));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///// SOFT KEYBOARD METHODS //////////

    public void hideSoftKeyboard() {
        // getCurrentFocus returns null when no view has focus; the exception that follows is
        // caught, so the call then does nothing.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Walks the view tree from the given root down. Every view except EditText, containers
     * included, gets a touch listener that hides the keyboard. Returning false lets normal touch
     * handling go on, so buttons still receive their clicks. EditText views are skipped, so
     * tapping a field keeps the keyboard open.
     */
    public void setupUI(View theView) {
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(theView instanceof EditText)) {

            theView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View theView, MotionEvent event) {
                    hideSoftKeyboard();
                    return false;
                }

            });
        }
        //If a layout container, iterate over children
        //and seed recursion for embedded layouts.
        if (theView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) theView).getChildCount(); i++) {
                View innerView = ((ViewGroup) theView).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Opens the policy page in whatever app handles ACTION_VIEW for a web link; the View parameter
     * gives this method the signature needed for an android:onClick binding in a layout.
     */
    public void openTermsAndConditionsPage(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://placementportal.example/AppPrivacyPolicy.php"));
        startActivity(intent);
    }



}
