/*
 * Fetches a student's profile from the back end and lays it out as a two-column table of label and
 * value rows. Depending on the reply, it switches between that table and progress, error,
 * server-down and no-internet views. onCreate finds the views, styles the collapsing toolbar and
 * wires swipe-to-refresh. It then builds the request list once in setupJSONRequestData and hands
 * it to a new BackEndConnection task, and every later refresh reuses that same list. The task
 * reports back through processFinished, which sorts the reply string by null, length, JSON
 * validity and an Error flag, then either rebuilds the table from mJSONobect or shows an error
 * view whose click starts another fetch.
 */
package com.torrevia.uvce.tpouvce;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.torrevia.uvce.tpouvce.Helpers.AsyncResponseInterface;
import com.torrevia.uvce.tpouvce.Helpers.BackEndConnection;
import com.torrevia.uvce.tpouvce.Helpers.KeyValuePair;
import com.torrevia.uvce.tpouvce.Helpers.PHPdetails;
import com.torrevia.uvce.tpouvce.Helpers.PersonalDetails;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// Class for viewing profile of student.
public class ViewProfile extends AppCompatActivity implements AsyncResponseInterface {
    // JSON object holding the student's profile details.
    private JSONObject mJSONobect;
    // The parent view of the activity.
    private View mViewProfile;
    // The collapsing toolbar layout.
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    // The table layout populated with TableRows from the JSON response.
    private TableLayout mTableLayout;
    // View that shows with a spinner at the start of activity when we have nothing loaded.
    private View mProgressStartView;
    // View shown when there is no internet connection.
    private View mNoInternetView;
    // A view type when nothing is to be shown.
    private View mEmptyView;
    // One of the error views when some error happens [error reason unknown].
    private View mErrorView;
    // Another error view when server is down.
    private View mServerDownView;
    // The SwipeRefreshLayout.
    private SwipeRefreshLayout mSwipeRefreshLayout;
    // The scroll view and the AppBarLayout.
    private NestedScrollView mNestedScroll;
    /**
     * Every error routine collapses this bar so the error view is in sight, and its offset
     * listener in setChangeLabelText switches the toolbar title between two texts.
     */
    private AppBarLayout mAppBarLayout;
    // Asynchronous task that sends the request and gets the JSON data from the server.
    private BackEndConnection asyncTask;
    // The request parameters sent to the server as a List of KeyValuePair.
    private List<KeyValuePair> requestObject;

    /**
     * The order below matters. The layout is inflated first, then every view field is looked up,
     * then the setup calls that dereference those fields run. onStartOfActivity comes last, once
     * the views and listeners that it and its reply handling touch are in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, otherwise each lookup below returns
        // null and the setup methods that use the fields would fail.
        setContentView(R.layout.activity_view_profile);

        // Setting the toolbar
        setSupportActionBar(findViewById(R.id.view_profile_toolbar));
        mCollapsingToolbarLayout = findViewById(R.id.view_profile_toolbar_layout);
        mTableLayout = findViewById(R.id.view_profile_table_layout);

        // Instantiating swipe refresh layout
        mSwipeRefreshLayout = findViewById(R.id.view_profile_swipe_container);
        // Instantiating nested scroll and AppBarLayout
        mNestedScroll = findViewById(R.id.view_profile_nested_scroll);
        mAppBarLayout = findViewById(R.id.view_profile_app_bar_layout);

        // Initializing the Views
        mViewProfile = findViewById(R.id.view_profile_parent);
        // These five views are the alternative states of the screen. processFinished and the
        // refresh listener toggle their visibility, while the table itself is hidden with
        // INVISIBLE and shown again with VISIBLE.
        mProgressStartView = findViewById(R.id.progress_start_view);
        mNoInternetView = findViewById(R.id.no_internet_view);
        mEmptyView = findViewById(R.id.empty_view);
        mErrorView = findViewById(R.id.error_view);
        mServerDownView = findViewById(R.id.server_down_view);

        // setupCollapsingToolbar and setChangeLabelText both use mCollapsingToolbarLayout, and
        // setChangeLabelText also needs mAppBarLayout, so both must follow the lookups above.
        setupCollapsingToolbar();
        setOverviewColor();
        setChangeLabelText();
        setupOnRefresh();
        // Builds the request parameters and starts the first fetch. The progress view stays
        // visible until processFinished hides it on the first reply of any kind.
        onStartOfActivity();

        // This supports the Back arrow as the Home Button. (Normal functionality)
        try {
            //noinspection ConstantConditions
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception nullPointerException) {
            // Ignored when there is no action bar.
        }
    }

    // To cancel any Asynchronous task running in the background when the Activity closes.
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the task held in asyncTask is checked, which is the one started most recently by
        // runServerAsyncTask. A task that has already FINISHED is left alone. cancel(true) lets
        // the framework interrupt the background thread when the task is already running, while a
        // PENDING task simply never starts.
        if (asyncTask != null && (asyncTask.getStatus() == AsyncTask.Status.PENDING || asyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
            asyncTask.cancel(true);
        }
    }

    // To give the overview of apps a specific color. Note that setTaskDescription needs SDK 21
    public void setOverviewColor() {
        // setTaskDescription with a TaskDescription exists only from API 21 (LOLLIPOP), so older
        // devices skip this block and keep the default entry in the recents screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // App name, icon and color shown in the overview screen.
            Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_overview_logo);
            // The label, icon and colour passed here only affect how this task appears in the
            // overview screen, not the activity's own toolbar or status bar.
            setTaskDescription(new ActivityManager.TaskDescription(getString(R.string.app_name), icon,
                    ContextCompat.getColor(getApplicationContext(), R.color.status_bar_color)));
        }
    }

    // Used to set a custom appearance to the expanded Tool bar.
    public void setupCollapsingToolbar() {
        // Color to display the title of the expanded toolbar. Color should be contrasting to the expanded
        // toolbar color for visibility.
        mCollapsingToolbarLayout.setExpandedTitleColor(ContextCompat.getColor(this, R.color.white));
        // Color to display collapsed title.
        mCollapsingToolbarLayout.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));
        // Gravity and margin for the toolbar.
        mCollapsingToolbarLayout.setExpandedTitleGravity(Gravity.CENTER | Gravity.BOTTOM);
        // The bottom margin is given in pixels, so the gap under the centred expanded title
        // changes in physical size with screen density.
        mCollapsingToolbarLayout.setExpandedTitleMarginBottom(24);
        // Setting the appearance
        mCollapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
    }

    // Changes the title of the toolbar depending on how far it is collapsed.
    public void setChangeLabelText() {
        // Called once from onCreate. AppBarLayout keeps a list of offset listeners, so calling
        // this again would register a second listener that sets the title as well.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when fully expanded and becomes negative while collapsing.
                if (-verticalOffset <= 10) {
                    // Example: a verticalOffset of -6 gives 6, which is at most 10, so the string
                    // resource title is shown. At -40 the bar has moved past the 10-pixel
                    // threshold and the fixed text View Profile is set instead.
                    mCollapsingToolbarLayout.setTitle(getString(R.string.title_activity_view_profile));
                } else {
                    mCollapsingToolbarLayout.setTitle("View Profile");
                }
            }
        });
    }

    /**
     * Registers the pull-to-refresh handler. The table keeps whatever visibility it had until the
     * reply arrives, and it is made VISIBLE again only when a good reply is laid out.
     */
    public void setupOnRefresh() {
        // On a manual swipe refresh, the data is fetched again from the server.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // All error views are hidden before the new request is made.
                mEmptyView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.GONE);
                mServerDownView.setVisibility(View.GONE);
                mNoInternetView.setVisibility(View.GONE);
                // Sends the requestObject built in onStartOfActivity. It is not rebuilt here, so a
                // register number stored after start-up is not picked up by a refresh.
                swipeUpdateOperation();
            }
        });
    }

    // Fetches the profile again from the server.
    public void swipeUpdateOperation() {
        // Each call starts a new task even while an earlier one is still pending or running, since
        // runServerAsyncTask does not look at the status of asyncTask.
        runServerAsyncTask();
    }

    public void callSwipeRefresh() {
        // Posting to the SwipeRefreshLayout's queue defers setRefreshing(true) until the view is
        // attached, so the spinner shows when this is triggered from an error view's click. Unlike
        // a manual pull, this path does not hide the other error views before fetching. The
        // spinner is turned off again in processFinished.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // Shows the refresh indicator and reloads the data.
                mSwipeRefreshLayout.setRefreshing(true);
                swipeUpdateOperation();
            }
        });
    }

    /**
     * requestObject must be built before the task starts, because runServerAsyncTask passes the
     * field as it stands. Swapping these two calls would hand the task a null list.
     */
    public void onStartOfActivity() {
        // Builds the request and fetches the profile from the server.
        setupJSONRequestData();
        runServerAsyncTask();
    }

    public void setupTableElementsFromJSON() {
        // Clearing first means a refresh replaces the rows instead of appending a second copy of
        // every row after the first.
        mTableLayout.removeAllViews();

        try {
            // getString throws JSONException when a key is absent, and the empty catch swallows
            // it, so a missing field just drops its row. The first name row gets no separator in
            // front. Separators therefore only appear between rows, unless FirstName is skipped,
            // in which case the table starts with one.
            String firstNameString = mJSONobect.getString("FirstName");
            // Both the empty string and the literal text null are rejected, so a field with either
            // value produces no row.
            if (!firstNameString.equals("") && !firstNameString.equals("null")) {
                TableRow firstName = new TableRow(this);
                TextView firstNameCol = setTextViewProperty();
                TextView firstNameVal = setTextViewProperty();
                firstNameCol.setText(getString(R.string.first_name));
                firstName.addView(firstNameCol);
                firstNameVal.setText(firstNameString);
                firstName.addView(firstNameVal);
                // Padding is in pixels: 10 on the left and right and 30 above and below each data
                // row.
                firstName.setPadding(10, 30, 10, 30);
                mTableLayout.addView(firstName);
            }
        } catch (Exception e) {}
        try {
            // From here on each field repeats the same pattern, with a separator row added just
            // before its data row. With all 31 keys filled, the table ends up holding 31 data rows
            // and 30 separator rows, in the order the blocks appear here.
            String middleNameString = mJSONobect.getString("MiddleName");
            if (!middleNameString.equals("") && !middleNameString.equals("null")) {
                TableRow middleName = new TableRow(this);
                TextView middleNameCol = setTextViewProperty();
                TextView middleNameVal = setTextViewProperty();
                middleNameCol.setText(getString(R.string.middle_name));
                middleName.addView(middleNameCol);
                middleNameVal.setText(middleNameString);
                middleName.addView(middleNameVal);
                // The separator is added only after the value check passes, so a skipped field
                // leaves no stray separator behind.
                TableRow line_break = setLineBreakTableRow();
                mTableLayout.addView(line_break);
                middleName.setPadding(10, 30, 10, 30);
                mTableLayout.addView(middleName);
            }
        } catch (Exception e) {}

        try {
            String lastNameString = mJSONobect.getString("LastName");
            if (!lastNameString.equals("") && !lastNameString.equals("null")) {
                TableRow lastName = new TableRow(this);
                TextView lastNameCol = setTextViewProperty();
                TextView lastNameVal = setTextViewProperty();
                lastNameCol.setText(getString(R.string.last_name));
                lastName.addView(lastNameCol);
                lastNameVal.setText(lastNameString);
                lastName.addView(lastNameVal);
                TableRow line_break = setLineBreakTableRow();
                mTableLayout.addView(line_break);
                lastName.setPadding(10, 30, 10, 30);
                mTableLayout.addView(lastName);
            }
        } catch (Exception e) {
            // Unlike most of the other blocks, this catch prints the stack trace, so a missing
            // LastName shows up in the log while most other missing keys stay silent.
            e.printStackTrace();
        }

        try {
            String fullNameString = mJSONobect.getString("FullName");
            if (!fullNameString.equals("") && !fullNameString.equals("null")) {
                TableRow fullName = new TableRow(this);
                TextView fullNameCol = setTextViewProperty();
                TextView fullNameVal = setTextViewProperty();
                fullNameCol.setText(getString(R.string.full_name));
                fullName.addView(fullNameCol);
                fullNameVal.setText(fullNameString);
                fullName.addView(fullNameVal);
                TableRow line_break = setLineBreakTableRow();
                mTableLayout.addView(line_break);
                fullName.setPadding(10, 30, 10, 30);
                mTableLayout.addView(fullName);
            }
        } catch (Exception e) {}

        try {
            String fatherNameString = mJSONobect.getString("FatherName");
            if (!fatherNameString.equals("") && !fatherNameString.equals("null")) {
                TableRow fatherName = new TableRow(this);
                TextView fatherNameCol = setTextViewProperty();
                TextView fatherNameVal = setTextViewProperty();
                fatherNameCol.setText(getString(R.string.father_name));
                fatherName.addView(fatherNameCol);
                fatherNameVal.setText(fatherNameString);
                fatherName.addView(fatherNameVal);
                TableRow line_break = setLineBreakTableRow();
                mTableLayout.addView(line_break);
                fatherName.setPadding(10, 30, 10, 30);
                mTableLayout.addView(fatherName);
            }
        } catch (Exception e) {}

        try {
            String motherNameString = mJSONobect.getString("MotherName");
            if (!motherNameString.equals("") && !motherNameString.equals("null")) {
                TableRow motherName = new TableRow(this);
                TextView motherNameCol = setTextViewProperty();
                TextView motherNameVal = setTextViewProperty();
                motherNameCol.setText(getString(R.string.mother_name));
                motherName.addView(motherNameCol);
                motherNameVal.setText(motherNameString);
                motherName.addView(motherNameVal);
                TableRow line_break = setLineBreakTableRow();
                mTableLayout.addView(line_break);
                motherName.setPadding(10, 30, 10, 30);
                mTableLayout.addView(motherName);
            }
        } catch (Exception e) {}

        try {
            String dobString = mJSONobect.getString("DOB");
            if (!dobString.equals("") && !dobString.equals("null")) {
                TableRow dob = new TableRow(this);
                TextView dobCol = setTextViewProperty();
                TextView dobVal = setTextViewProperty();
                dobCol.setText(getString(R.string.dob));
                dob.addView(dobCol);
                dobVal.setText(dobString);
                dob.addView(dobVal);
                TableRow line_break = setLineBreakTableRow();
                mTableLayout.addView(line_break);
                dob.setPadding(10, 30, 10, 30);
                mTableLayout.addView(dob);
            }
        } catch (Exception e) {}

        try {
            String mobileNumberString = mJSONobect.getString("MobileNo");
            if (!mobileNumberString.equals("") && !mobileNumberString.equals("null")) {
                TableRow mobileNumber = new TableRow(this);
                TextView mobileNumberCol = setTextViewProperty();
                TextView mobileNumberVal = setTextViewProperty();
                mobileNumberCol.setText(getString(R.string.mobile_number));
                mobileNumber.addView(mobileNumberCol);
                mobileNumberVal.setText(mobileNumberString);
                mobileNumber.addView(mobileNumberVal);
                TableRow line_break = setLineBreakTableRow();
                mTableLayout.addView(line_break);
                mobileNumber.setPadding(10, 30, 10, 30);
                mTableLayout.addView(mobileNumber);
            }
        } catch (Exception e) {}

        try {
            String alternate_mobile_numberString = mJSONobect.getString("AlternateNo");
            if (!alternate_mobile_numberString.equals("") && !alternate_mobile_numberString.equals("null")) {
                TableRow alternateMobileNumber = new TableRow(this);
                TextView alternateMobileNumberCol = setTextViewProperty();
                TextView alternateMobileNumberVal = setTextViewProperty();
                alternateMobileNumberCol.setText(getString(R.string.alternate_mob_no));
                alternateMobileNumber.addView(alternateMobileNumberCol);
                alternateMobileNumberVal.setText(alternate_mobile_numberString);
                alternateMobileNumber.addView(alternateMobileNumberVal);
                TableRow line_break = setLineBreakTableRow();
                mTableLayout.addView(line_break);
                alternateMobileNumber.setPadding(10, 30, 10, 30);
                mTableLayout.addView(alternateMobileNumber);
            }
        } catch (Exception e) {}

        try {
            String e_mailString = mJSONobect.getString("CampusuvceMail");
            if (!e_mailString.equals("") && !e_mailString.equals("null")) {
                TableRow e_mail = new TableRow(this);
                TextView e_mailCol = setTextViewProperty();
                TextView e_mailVal = setTextViewProperty();
                e_mailCol.setText(getString(R.string.email_id));
                e_mail.addView(e_mailCol);
                e_mailVal.setText(e_mailString);
                e_mail.addView(e_mailVal);
                TableRow line_break = setLineBreakTableRow();
                mTableLayout.addView(line_break);
                e_mail.setPadding(10, 30, 10, 30);
                mTableLayout.addView(e_mail);
            }
        } catch (Exception e) {}

        try {
            String addressPString = mJSONobect.getString("PermanentAddress");
            if (!addressPString.equals("") && !addressPString.equals("null")) {
                TableRow addressP = new TableRow(this);
                TextView addressPCol = setTextViewProperty();
                TextView addressPVal = setTextViewProperty();
                addressPCol.setText(getString(R.string.permanent_address));
                addressP.addView(addressPCol);
                addressPVal.setText(addressPString);
                addressP.addView(addressPVal);
                TableRow line_break = setLineBreakTableRow();
                mTableLayout.addView(line_break);
                addressP.setPadding(10, 30, 10, 30);
                mTableLayout.addView(addressP);
            }
        } catch (Exception e) {}

        try {
            String addressTString = mJSONobect.getString("PresentAddress");
            if (!addressTString.equals("") && !addressTString.equals("null")) {
                TableRow addressT = new TableRow(this);
                TextView addressTCol = setTextViewProperty();
                TextView addressTVal = setTextViewProperty();
                addressTCol.setText(getString(R.string.present_address));
                addressT.addView(addressTCol);
                addressTVal.setText(addressTString);
                addressT.addView(addressTVal);
                TableRow line_break = setLineBreakTableRow();
                mTableLayout.addView(line_break);
                addressT.setPadding(10, 30, 10, 30);
                mTableLayout.addView(addressT);
            }
        } catch (Exception e) {}

        try {
            String genderString = mJSONobect.getString("Gender");
            if (!genderString.equals("") && !genderString.equals("null")) {
                TableRow gender = new TableRow(this);
                TextView genderCol = setTextViewProperty();
                TextView genderVal = setTextViewProperty();
                genderCol.setText(getString(R.string.gender));
                gender.addView(genderCol);
                genderVal.setText(genderString);
                gender.addView(genderVal);
                TableRow line_break = setLineBreakTableRow();
                mTableLayout.addView(line_break);
                gender.setPadding(10, 30, 10, 30);
                mTableLayout.addView(gender);
            }
        } catch (Exception e) {}

        try {
            String categoryString = mJSONobect.getString("Category");
            if (!categoryString.equals("") && !categoryString.equals("null")) {
                TableRow category = new TableRow(this);
                TextView categoryCol = setTextViewProperty();
                TextView categoryVal = setTextViewProperty();
                categoryCol.setText(getString(R.string.category));
                category.addView(categoryCol);
                categoryVal.setText(categoryString);
                category.addView(categoryVal);
                TableRow line_break = setLineBreakTableRow();
                mTableLayout.addView(line_break);
                category.setPadding(10, 30, 10, 30);
                mTableLayout.addView(category);
            }
        } catch (Exception e) {}

        try {
            String tenthString = mJSONobect.getString("Tenth");
            if (!tenthString.equals("") && !tenthString.equals("null")) {
                TableRow tenth = new TableRow(this);
                TextView tenthCol = setTextViewProperty();
                TextView tenthVal = setTextViewProperty();
                tenthCol.setText(getString(R.string.tenth));
                tenth.addView(tenthCol);
                // Tenth, Twelfth, the eight semester fields and both aggregates get a space and
                // percent sign appended. For example, 87.5 is shown as 87.5 %. Names, dates, years
                // of passing, rank and backlog counts are shown exactly as received.
                tenthVal.setText(tenthString + " %");
                tenth.addView(tenthVal);
                TableRow line_break = setLineBreakTableRow();
                mTableLayout.addView(line_break);
                tenth.setPadding(10, 30, 10, 30);
                mTableLayout.addView(tenth);
            }
        } catch (Exception e) {}

        try {
            String tenthYrPassString = mJSONobect.getString("TenthYOP");
            if (!tenthYrPassString.equals("") && !tenthYrPassString.equals("null")) {
                TableRow tenthYrPass = new TableRow(this);
                TextView tenthYrPassCol = setTextViewProperty();
                TextView tenthYrPassVal = setTextViewProperty();
                tenthYrPassCol.setText(getString(R.string.tenth_yop));
                tenthYrPass.addView(tenthYrPassCol);
                tenthYrPassVal.setText(tenthYrPassString);
                tenthYrPass.addView(tenthYrPassVal);
                TableRow line_break = setLineBreakTableRow();
                mTableLayout.addView(line_break);
                tenthYrPass.setPadding(10, 30, 10, 30);
                mTableLayout.addView(tenthYrPass);
            }
        } catch (Exception e) {}

        try {
            String twelfthString = mJSONobect.getString("Twelfth");
            if (!twelfthString.equals("") && !twelfthString.equals("null")) {
                TableRow twelfth = new TableRow(this);
                TextView twelfthCol = setTextViewProperty();
                TextView twelfthVal = setTextViewProperty();
                twelfthCol.setText(getString(R.string.twelfth));
                twelfth.addView(twelfthCol);
                twelfthVal.setText(twelfthString + " %");
                twelfth.addView(twelfthVal);
                TableRow line_break = setLineBreakTableRow();
                mTableLayout.addView(line_break);
                twelfth.setPadding(10, 30, 10, 30);
                mTableLayout.addView(twelfth);
            }
        } catch (Exception e) {}

        try {
            String twelfthYrPassString = mJSONobect.getString("TwelfthYOP");
            if (!twelfthYrPassString.equals("") && !twelfthYrPassString.equals("null")) {
                TableRow twelfthYrPass = new TableRow(this);
                TextView twelfthYrPassCol = setTextViewProperty();
                TextView twelfthYrPassVal = setTextViewProperty();
                twelfthYrPassCol.setText(getString(R.string.twelfth_yop));
                twelfthYrPass.addView(twelfthYrPassCol);
                twelfthYrPassVal.setText(twelfthYrPassString);
                twelfthYrPass.addView(twelfthYrPassVal);
                TableRow line_break = setLineBreakTableRow();
                mTableLayout.addView(line_break);
                twelfthYrPass.setPadding(10, 30, 10, 30);
                mTableLayout.addView(twelfthYrPass);
            }
        } catch (Exception e) {}

        try {
            String cetRankString = mJSONobect.getString("CETRank");
            if (!cetRankString.equals("") && !cetRankString.equals("null")) {
                TableRow cetRank = new TableRow(this);
                TextView cetRankCol = setTextViewProperty();
                TextView cetRankVal = setTextViewProperty();
                cetRankCol.setText(getString(R.string.cet_rank));
                cetRank.addView(cetRankCol);
                cetRankVal.setText(cetRankString);
                cetRank.addView(cetRankVal);
                TableRow line_break = setLineBreakTableRow();
                mTableLayout.addView(line_break);
                cetRank.setPadding(10, 30, 10, 30);
                mTableLayout.addView(cetRank);
            }
        } catch (Exception e) {}

        try {
            // The semester keys are spelled out, SemOne through SemEight, and appear in that order
            // in the table.
            String sem1String = mJSONobect.getString("SemOne");
            if (!sem1String.equals("") && !sem1String.equals("null")) {
                TableRow sem1 = new TableRow(this);
                TextView sem1Col = setTextViewProperty();
                TextView sem1Val = setTextViewProperty();
                sem1Col.setText(getString(R.string.sem1));
                sem1.addView(sem1Col);
                sem1Val.setText(sem1String + " %");
                sem1.addView(sem1Val);
                TableRow line_break = setLineBreakTableRow();
                mTableLayout.addView(line_break);
                sem1.setPadding(10, 30, 10, 30);
                mTableLayout.addView(sem1);
            }
        } catch (Exception e) {}

        try {
            String sem2String = mJSONobect.getString("SemTwo");
            if (!sem2String.equals("") && !sem2String.equals("null")) {
                TableRow sem2 = new TableRow(this);
                TextView sem2Col = setTextViewProperty();
                TextView sem2Val = setTextViewProperty();
                sem2Col.setText(getString(R.string.sem2));
                sem2.addView(sem2Col);
                sem2Val.setText(sem2String + " %");
                sem2.addView(sem2Val);
                TableRow line_break = setLineBreakTableRow();
                mTableLayout.addView(line_break);
                sem2.setPadding(10, 30, 10, 30);
                mTableLayout.addView(sem2);
            }
        } catch (Exception e) {}

        try {
            String sem3String = mJSONobect.getString("SemThree");
            if (!sem3String.equals("") && !sem3String.equals("null")) {
                TableRow sem3 = new TableRow(this);
                TextView sem3Col = setTextViewProperty();
                TextView sem3Val = setTextViewProperty();
                sem3Col.setText(getString(R.string.sem3));
                sem3.addView(sem3Col);
                sem3Val.setText(sem3String + " %");
                sem3.addView(sem3Val);
                TableRow line_break = setLineBreakTableRow();
                mTableLayout.addView(line_break);
                sem3.setPadding(10, 30, 10, 30);
                mTableLayout.addView(sem3);
            }
        } catch (Exception e) {}

        try {
            String sem4String = mJSONobect.getString("SemFour");
            if (!sem4String.equals("") && !sem4String.equals("null")) {
                TableRow sem4 = new TableRow(this);
                TextView sem4Col = setTextViewProperty();
                TextView sem4Val = setTextViewProperty();
                sem4Col.setText(getString(R.string.sem4));
                sem4.addView(sem4Col);
                sem4Val.setText(sem4String + " %");
                sem4.addView(sem4Val);
                TableRow line_break = setLineBreakTableRow();
                mTableLayout.addView(line_break);
                sem4.setPadding(10, 30, 10, 30);
                mTableLayout.addView(sem4);
            }
        } catch (Exception e) {}

        try {
            String sem5String = mJSONobect.getString("SemFive");
            if (!sem5String.equals("") && !sem5String.equals("null")) {
                TableRow sem5 = new TableRow(this);
                TextView sem5Col = setTextViewProperty();
                TextView sem5Val = setTextViewProperty();
                sem5Col.setText(getString(R.string.sem5));
                sem5.addView(sem5Col);
                sem5Val.setText(sem5String + " %");
                sem5.addView(sem5Val);
                TableRow line_break = setLineBreakTableRow();
                mTableLayout.addView(line_break);
                sem5.setPadding(10, 30, 10, 30);
                mTableLayout.addView(sem5);
            }
        } catch (Exception e) {}

        try {
            String sem6String = mJSONobect.getString("SemSix");
            if (!sem6String.equals("") && !sem6String.equals("null")) {
                TableRow sem6 = new TableRow(this);
                TextView sem6Col = setTextViewProperty();
                TextView sem6Val = setTextViewProperty();
                sem6Col.setText(getString(R.string.sem6));
                sem6.addView(sem6Col);
                sem6Val.setText(sem6String + " %");
                sem6.addView(sem6Val);
                TableRow line_break = setLineBreakTableRow();
                mTableLayout.addView(line_break);
                sem6.setPadding(10, 30, 10, 30);
                mTableLayout.addView(sem6);
            }
        } catch (Exception e) {}

        try {
            String sem7String = mJSONobect.getString("SemSeven");
            if (!sem7String.equals("") && !sem7String.equals("null")) {
                TableRow sem7 = new TableRow(this);
                TextView sem7Col = setTextViewProperty();
                TextView sem7Val = setTextViewProperty();
                sem7Col.setText(getString(R.string.sem7));
                sem7.addView(sem7Col);
                sem7Val.setText(sem7String + " %");
                sem7.addView(sem7Val);
                TableRow line_break = setLineBreakTableRow();
                mTableLayout.addView(line_break);
                sem7.setPadding(10, 30, 10, 30);
                mTableLayout.addView(sem7);
            }
        } catch (Exception e) {}

        try {
            String sem8String = mJSONobect.getString("SemEight");
            if (!sem8String.equals("") && !sem8String.equals("null")) {
                TableRow sem8 = new TableRow(this);
                TextView sem8Col = setTextViewProperty();
                TextView sem8Val = setTextViewProperty();
                sem8Col.setText(getString(R.string.sem8));
                sem8.addView(sem8Col);
                sem8Val.setText(sem8String + " %");
                sem8.addView(sem8Val);
                TableRow line_break = setLineBreakTableRow();
                mTableLayout.addView(line_break);
                sem8.setPadding(10, 30, 10, 30);
                mTableLayout.addView(sem8);
            }
        } catch (Exception e) {}

        try {
            String be_aggregateString = mJSONobect.getString("BEAggr");
            if (!be_aggregateString.equals("") && !be_aggregateString.equals("null")) {
                TableRow be_aggregate = new TableRow(this);
                TextView be_aggregateCol = setTextViewProperty();
                TextView be_aggregateVal = setTextViewProperty();
                be_aggregateCol.setText(getString(R.string.be_aggr));
                be_aggregate.addView(be_aggregateCol);
                be_aggregateVal.setText(be_aggregateString + " %");
                be_aggregate.addView(be_aggregateVal);
                TableRow line_break = setLineBreakTableRow();
                mTableLayout.addView(line_break);
                be_aggregate.setPadding(10, 30, 10, 30);
                mTableLayout.addView(be_aggregate);
            }
        } catch (Exception e) {
            // This block also logs its exception, like the LastName block, so a missing BEAggr key
            // leaves a trace while the surrounding ones do not.
            e.printStackTrace();
        }

        try {
            String me_aggregateString = mJSONobect.getString("MEAggr");
            if (!me_aggregateString.equals("") && !me_aggregateString.equals("null")) {
                TableRow me_aggregate = new TableRow(this);
                TextView me_aggregateCol = setTextViewProperty();
                TextView me_aggregateVal = setTextViewProperty();
                me_aggregateCol.setText(getString(R.string.me_aggr));
                me_aggregate.addView(me_aggregateCol);
                me_aggregateVal.setText(me_aggregateString + " %");
                me_aggregate.addView(me_aggregateVal);
                TableRow line_break = setLineBreakTableRow();
                mTableLayout.addView(line_break);
                me_aggregate.setPadding(10, 30, 10, 30);
                mTableLayout.addView(me_aggregate);
            }
        } catch (Exception e) {}

        try {
            // The backlog counts are the last two rows. No suffix is added, so the server's text
            // appears unchanged in the value cell.
            String liveBacklogString = mJSONobect.getString("LiveBack");
            if (!liveBacklogString.equals("") && !liveBacklogString.equals("null")) {
                TableRow liveBacklog = new TableRow(this);
                TextView liveBacklogCol = setTextViewProperty();
                TextView liveBacklogVal = setTextViewProperty();
                liveBacklogCol.setText(getString(R.string.livebacks));
                liveBacklog.addView(liveBacklogCol);
                liveBacklogVal.setText(liveBacklogString);
                liveBacklog.addView(liveBacklogVal);
                TableRow line_break = setLineBreakTableRow();
                mTableLayout.addView(line_break);
                liveBacklog.setPadding(10, 30, 10, 30);
                mTableLayout.addView(liveBacklog);
            }
        } catch (Exception e) {}

        try {
            String deadBacklogString = mJSONobect.getString("DeadBack");
            if (!deadBacklogString.equals("") && !deadBacklogString.equals("null")) {
                TableRow deadBacklog = new TableRow(this);
                TextView deadBacklogCol = setTextViewProperty();
                TextView deadBacklogVal = setTextViewProperty();
                deadBacklogCol.setText(getString(R.string.deadbacks));
                deadBacklog.addView(deadBacklogCol);
                deadBacklogVal.setText(deadBacklogString);
                deadBacklog.addView(deadBacklogVal);
                TableRow line_break = setLineBreakTableRow();
                mTableLayout.addView(line_break);
                deadBacklog.setPadding(10, 30, 10, 30);
                mTableLayout.addView(deadBacklog);
            }
        } catch (Exception e) {}
    }

    /**
     * Both cells of every data row come from here. The maximum width is half of the table's
     * current width, read at call time. A 1080-pixel-wide table gives each cell at most 540
     * pixels, while a table not yet measured reports 0 and gives a maximum of 0. Text beyond two
     * lines is cut with a trailing ellipsis.
     */
    public TextView setTextViewProperty() {
        TextView textView = new TextView(ViewProfile.this);

        // Each column takes at most half of the table width.
        int textView_maxWidth = mTableLayout.getWidth() / 2;
        textView.setMaxWidth(textView_maxWidth);
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        return textView;
    }

    // We need a line break between rows and we do this by returning a TextView with the appropriate set
    // of parameters.
    public TextView setLineBreakTextViewProperty() {
        TextView textView = new TextView(ViewProfile.this);
        // The height is 4 pixels. The gradient background is what makes this otherwise empty text
        // view visible as a dividing line.
        textView.setHeight(4);
        textView.setBackground(ContextCompat.getDrawable(ViewProfile.this, R.drawable.elements_blurred_gradient));
        return textView;
    }

    /**
     * Two divider cells are used so the separator row fills both table columns, matching the label
     * and value cells of the data rows around it.
     */
    public TableRow setLineBreakTableRow () {
        TextView column = setLineBreakTextViewProperty();
        TextView value = setLineBreakTextViewProperty();
        TableRow row = new TableRow(this);
        row.addView(column);
        row.addView(value);
        return row;
    }

    // Loads the profile JSON object from the JSON file present in the assets directory.
    public void getJSONobj() {
        try {
            // loadJSONFromAsset returns null when the asset cannot be read. The broad catch here
            // then absorbs the parse failure and leaves mJSONobect as it was before the call.
            mJSONobect = new JSONObject(loadJSONFromAsset());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reads the file dummyProfile.json from the assets as a String.
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = ViewProfile.this.getAssets().open("dummyProfile.json");
            // The buffer is sized from available() and filled by a single read. The bytes are then
            // decoded as UTF-8 into the returned string.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            // Callers receive null when opening, reading or closing the asset raises an
            // IOException, and must handle that case themselves.
            return null;
        }
        return json;
    }

    public void runServerAsyncTask() {
        // A fresh BackEndConnection is created for every fetch because an AsyncTask instance can
        // be executed only once. Storing it in asyncTask replaces the previous reference, so
        // onDestroy sees only this latest task.
        asyncTask = new BackEndConnection();
        // The callback target is assigned before execute, so it is already set whenever the
        // running task reads it.
        asyncTask.responseInterface = this;
        // The request parameters are passed to doInBackground(); the response might be null.
        asyncTask.execute(requestObject);
    }

    // The processFinished method manages the operations to be done after processing is done.
    // It takes the response String from the BackEndConnection AsyncTask.
    @Override
    public void processFinished(String output) {
        // The progress view shown at the start is no longer needed.
        mProgressStartView.setVisibility(View.GONE);
        // Stops the refresh animation.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Handler() binds to the Looper of the thread running processFinished, so turning
                // the spinner off is queued there rather than done inline.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        // The reply is sorted by shape. Null leads to the no-internet view, and more than two
        // characters is treated as a candidate JSON object. Exactly zero characters only raises a
        // snackbar, while one or two characters, such as {} or [], count as nothing to show.
        if (output == null) {
            // A null response means there is an Internet connection error.
            noInternetError();
        } else if (output.length() > 2) {
            // A reply that does not parse as a JSON object is checked for the text campusuvce, and
            // if it contains it, only a snackbar appears. Otherwise, for example an HTML page
            // without that word, the no-internet view is shown instead.
            try {
                // If a valid JSON has arrived, the following does not throw an Exception.
                new JSONObject(output);
            } catch (Exception exception) {
                // The response is not valid JSON.
                if (output.contains("campusuvce")) {
                    serverErrorMsg();
                } else {
                    noInternetError();
                }
                // Returning here skips the second parse below, which would fail the same way on
                // this reply.
                return;
            }

            try {
                // mJSONobect is replaced before the Error check. Even an error reply overwrites
                // the stored object, though the rows already in the table stay until the next
                // successful rebuild clears them.
                mJSONobect = new JSONObject(output);
                // An error reply carries "Error" true; it is handled in the catch below.
                if (mJSONobect.optBoolean("Error")) {
                    // optBoolean yields false when Error is absent or cannot be read as a boolean,
                    // so only a true value takes the error branch. Throwing here routes that case
                    // into the catch below instead of duplicating its handling.
                    throw new JSONException("Error reply");
                }
                setupTableElementsFromJSON();
                // The table is made visible again because every error routine leaves it INVISIBLE.
                mTableLayout.setVisibility(View.VISIBLE);
                Log.d("ProfileLog", "Good Response : initialising Table");
            } catch (final JSONException jsonException) {
                // The response may be an error object; read its error type and show the matching error view.
                try {
                    // The reply is parsed again into its own object. ErrorType 1 maps to the
                    // generic error view and 100 to the server-down view. Any other number, for
                    // example 5, matches neither branch, so no error view appears and the table
                    // keeps its previous visibility.
                    JSONObject errorJsonObject = new JSONObject(output);
                    if (errorJsonObject.getBoolean("Error")) {
                        if (errorJsonObject.getInt("ErrorType") == 1) {
                            isError1();
                        } else if (errorJsonObject.getInt("ErrorType") == 100) {
                            isError100();
                        }
                    }
                } catch (final JSONException errorException) {
                    // Occurs if the 'Error' key is absent or broken.
                    errorException.printStackTrace();
                    // A missing or non-numeric ErrorType ends up here and shows the same
                    // server-down view as type 100, with the same retry click.
                    isRequestDataError();
                }
            }

        } else if (output.length() == 0) {
            // An empty reply only raises a snackbar. The table and all error views keep their
            // current visibility.
            serverErrorMsg();
        } else {
            // Reached only for replies of length 1 or 2, such as {} or [].
            nothingShown();
        }
    }

    // When there is nothing to show, the error view of error type 1 is shown.
    public void nothingShown() {
        // Delegates to isError1, so the empty-data state shares that view and its retry click.
        isError1();
    }

    // Shows the error view for error type 1. Clicking it refreshes the data.
    public void isError1() {
        // The app bar is collapsed so the error view comes into sight below it. The table is made
        // INVISIBLE, so its rows are kept and can be shown again without a rebuild.
        mAppBarLayout.setExpanded(false);
        mTableLayout.setVisibility(View.INVISIBLE);
        mErrorView.setVisibility(View.VISIBLE);
        // setOnClickListener replaces any earlier listener, so repeated errors do not stack
        // handlers. The click posts a refresh through callSwipeRefresh and hides this view
        // straight away. The posted spinner and fetch run afterwards.
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callSwipeRefresh();
                mErrorView.setVisibility(View.GONE);
            }
        });
    }

    // Shows the server down view for error type 100. Clicking it refreshes the data.
    public void isError100() {
        mAppBarLayout.setExpanded(false);
        mTableLayout.setVisibility(View.INVISIBLE);
        mServerDownView.setVisibility(View.VISIBLE);
        mServerDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callSwipeRefresh();
                mServerDownView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shown when an error reply's Error or ErrorType cannot be read. It reuses the server-down
     * view and retry behaviour of isError100, so the two cases look the same on screen.
     */
    public void isRequestDataError() {
        mAppBarLayout.setExpanded(false);
        mTableLayout.setVisibility(View.INVISIBLE);
        mServerDownView.setVisibility(View.VISIBLE);
        mServerDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callSwipeRefresh();
                mServerDownView.setVisibility(View.GONE);
            }
        });
    }

    public void serverErrorMsg() {
        // Unlike the other error routines, this neither collapses the app bar nor hides the table,
        // and it sets no retry action, so the user has to pull down to fetch again. The snackbar
        // is anchored to the activity's parent view.
        Snackbar snackbar = Snackbar.make(mViewProfile, "", Snackbar.LENGTH_LONG);
        snackbar.setText("There has been some problem. Please try again later or contact the TPO");
        snackbar.show();
    }

    // Shows the no internet view. Clicking it refreshes the data.
    public void noInternetError() {
        // Follows the same steps as isError1, applied to the no-internet view. It is reached for a
        // null reply and for non-JSON replies that lack the text campusuvce.
        mAppBarLayout.setExpanded(false);
        mTableLayout.setVisibility(View.INVISIBLE);
        mNoInternetView.setVisibility(View.VISIBLE);
        mNoInternetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callSwipeRefresh();
                mNoInternetView.setVisibility(View.GONE);
            }
        });
    }

    // Builds the request parameters: the view profile tag and the student's register number.
    public void setupJSONRequestData() {
        try {
            // The list is rebuilt from scratch on each call. Only onStartOfActivity calls this,
            // however, so every refresh sends the same two pairs built at start-up.
            requestObject = new ArrayList<>();
            requestObject.add(new KeyValuePair("tag", PHPdetails.getViewProfileTag()));
            String registerNumber;
            // Falls back to the register number saved in SharedPreferences.
            if (PersonalDetails.getRegisterNumber() != null) {
                registerNumber = PersonalDetails.getRegisterNumber();
            } else {
                String mSharedPreferenceTag = PersonalDetails.getSharedPreferenceTag();
                String mSP_registerNumber = PersonalDetails.getSPRegisterNumberKey();
                SharedPreferences sharedPreferences = getApplicationContext()
                        .getSharedPreferences(mSharedPreferenceTag, Context.MODE_PRIVATE);
                registerNumber = sharedPreferences.getString(mSP_registerNumber, null);
            }
            requestObject.add(new KeyValuePair("usn", registerNumber));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
