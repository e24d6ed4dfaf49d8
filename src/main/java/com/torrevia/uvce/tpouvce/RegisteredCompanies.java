/*
 * Fetches a list of registered companies from the backend, shows them as cards in a RecyclerView
 * and opens a bottom sheet with one company's details when a row is tapped. onCreate binds the
 * views, attaches the listeners, builds the request and starts BackEndConnection; processFinished
 * gets the reply, stores a JSON array in mJSONarrayCompany, and setupAdapterData turns it through
 * fill_data into the card list. The search box swaps in a filtered adapter, and mDisplayedData
 * tracks whichever list is bound so tap positions map to the right card. Failed or odd replies
 * show one of several overlay views, and tapping any of them re-runs the request through
 * callSwipeRefresh.
 */
package com.torrevia.uvce.tpouvce;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torrevia.uvce.tpouvce.Adapter.CompanyAdapter.CompanyCardData;
import com.torrevia.uvce.tpouvce.Adapter.CompanyAdapter.companyAdapter;
import com.torrevia.uvce.tpouvce.Adapter.ItemClickSupport;
import com.torrevia.uvce.tpouvce.Helpers.AsyncResponseInterface;
import com.torrevia.uvce.tpouvce.Helpers.BackEndConnection;
import com.torrevia.uvce.tpouvce.Helpers.KeyValuePair;
import com.torrevia.uvce.tpouvce.Helpers.PHPdetails;
import com.torrevia.uvce.tpouvce.Helpers.PersonalDetails;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisteredCompanies extends AppCompatActivity implements AsyncResponseInterface {

    // Java RecyclerView declarations
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private companyAdapter mAdapter;
    /**
     * Full list parsed from the last reply; search results are always filtered from this list,
     * never from mDisplayedData.
     */
    private List<CompanyCardData> data;
    // List currently shown in the RecyclerView (full or filtered by search)
    private List<CompanyCardData> mDisplayedData;
    /**
     * Latest array received from the server and the only input fill_data reads; it is reset to
     * empty before the first request so parsing never sees null.
     */
    private JSONArray mJSONarrayCompany;

    // XML Layout declarations
    private View mRegisteredCompanies;
    private AppBarLayout mAppBarLayout;
    private SearchView mSearchView;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    // android.support.design.widget.BottomSheet declarations
    public TextView cCompanyName, cJobLocation, cDOD, cLDF, cBranches;
    public Button cRegisterDeregister;
    private View mBottomSheet;
    private BottomSheetBehavior bottomSheetBehavior;

    // android.view.Views
    private View mProgressStartView, mNoInternetView, mEmptyView, mErrorView, mServerDownView;

    // Server Connection details
    private BackEndConnection asyncTask;
    /**
     * Request parameters (tag and usn), built once in onStartOfActivity and reused by every
     * refresh.
     */
    private List<KeyValuePair> requestObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered_companies);

        Toolbar toolbar = findViewById(R.id.registered_companies_toolbar);
        setSupportActionBar(toolbar);

        mCollapsingToolbarLayout = findViewById(R.id.registered_companies_toolbar_layout);
        mSearchView = findViewById(R.id.search_registered_companies);

        cCompanyName = findViewById(R.id.bottom_sheet_company_name);
        cJobLocation = findViewById(R.id.company_job_location);
        cDOD = findViewById(R.id.company_dod);
        cLDF = findViewById(R.id.company_ldf);
        cBranches = findViewById(R.id.company_branches);

        mBottomSheet = findViewById(R.id.modal_bottom_sheet);
        mSwipeRefreshLayout = findViewById(R.id.registered_companies_swipe_container);
        mRecyclerView = findViewById(R.id.registered_companies_recycler_view);
        mAppBarLayout = findViewById(R.id.registered_companies_app_bar_layout);
        mRegisteredCompanies = findViewById(R.id.registered_companies_parent);
        mProgressStartView = findViewById(R.id.progress_start_view);
        mNoInternetView = findViewById(R.id.no_internet_view);
        mEmptyView = findViewById(R.id.empty_view);
        mErrorView = findViewById(R.id.error_view);
        mServerDownView = findViewById(R.id.server_down_view);

        bottomSheetBehavior = BottomSheetBehavior.from(mBottomSheet);
        mRecyclerView.setNestedScrollingEnabled(true);

        setupCollapsingToolbar();
        setOverviewColor();
        setupBottomSheetCollapsingEnvironments();
        setupOnRefresh();
        setupOnListClicked();
        // Must run before setupAdapterData, because it creates the empty mJSONarrayCompany that
        // fill_data iterates; the list starts empty and is filled when processFinished gets the
        // reply.
        onStartOfActivity();
        // Also makes data non-null, which search_changeAdapter needs before the first reply
        // arrives.
        setupAdapterData();
        setupVisibilityOfSearchView();
        setupSearchViewFunctionality();
        // Runs once, so only views that exist now get the keyboard-hiding listener; rows the
        // adapter creates later are not covered.
        setupUI(mRegisteredCompanies);


        // The list's item count changes with every reply and every search, so the RecyclerView is
        // not told that its size is fixed.
        mRecyclerView.setHasFixedSize(false);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // getSupportActionBar can return null; the exception is swallowed and the up arrow is then
        // simply not shown.
        try {
            //noinspection ConstantConditions
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException ignored) {
        }
    }

    // Overriding onDestroy to cancel processing data from BackEndConnection AsyncTask
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a task still PENDING or RUNNING is cancelled; cancel(true) also asks for its worker
        // thread to be interrupted, and a FINISHED task is left alone.
        if (asyncTask != null) {
            if (asyncTask.getStatus() == AsyncTask.Status.PENDING || asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                asyncTask.cancel(true);
            }
        }
    }

    public void setOverviewColor() {
        // The TaskDescription constructor taking a label, an icon bitmap and a colour needs API
        // 21, so older devices keep the default recents entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_overview_logo);
            RegisteredCompanies.this.setTaskDescription(new ActivityManager.TaskDescription(getString(R.string.app_name), iconBitmap, ContextCompat.getColor(getApplicationContext(), R.color.status_bar_color)));
        }
    }

    public void setupCollapsingToolbar() {
        // Set Collapsed Toolbar Fonts
        mCollapsingToolbarLayout.setExpandedTitleColor(ContextCompat.getColor(this, R.color.white));
        mCollapsingToolbarLayout.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));

        // Set Collapsed Toolbar Title Position
        mCollapsingToolbarLayout.setExpandedTitleGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // This value is in pixels, not dp, so the gap differs between screen densities.
        mCollapsingToolbarLayout.setExpandedTitleMarginBottom(24);

        // Set Expanded Toolbar Fonts
        mCollapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
    }

    /**
     * Keeps the bottom sheet from staying open over the list: scrolling the list, moving the app
     * bar or tapping the sheet collapses it.
     */
    public void setupBottomSheetCollapsingEnvironments() {

        // Listener on Recycler View scroll to collapse BottomSheet
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                try {
                    // Any scroll-state change collapses an expanded sheet, so even starting a drag
                    // closes the details.
                    if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Listener on AppBarLayout scroll to collapse BottomSheet
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                try {
                    if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } catch (Exception ignored) {
                }

                // verticalOffset is 0 when the bar is fully open and goes negative as it
                // collapses; at -5 the value 5 is within 10 and the resource title is used, and at
                // -40 the literal title is set.
                if (-verticalOffset <= 10) {
                    mCollapsingToolbarLayout.setTitle(getString(R.string.title_activity_registered_companies));
                } else {
                    mCollapsingToolbarLayout.setTitle("Registered Companies");
                }
            }
        });
        mBottomSheet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } catch (Exception ignored) {
                }
            }
        });
    }

    public void setupVisibilityOfSearchView() {
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The search box shows only when the bar is within 10 px of fully collapsed; with
                // a scroll range of 200, an offset of -195 gives 195 ≥ 190 (visible), while -150
                // hides it.
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() - 10) {
                    mSearchView.setVisibility(View.VISIBLE);
                } else {
                    mSearchView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void setupSearchViewFunctionality() {
        // setIconified(false) opens the text field at once, and clearFocus stops it from taking
        // focus and raising the keyboard when the screen opens.
        mSearchView.setIconified(false);
        mSearchView.clearFocus();
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                String lowercase = query.toLowerCase();
                // An empty query restores the full list from data without parsing again.
                if (lowercase.length() == 0) {
                    setupAdapterData(null);
                    return false;
                } else {
                    search_changeAdapter(lowercase);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Every keystroke refilters, so typing and submitting take the same path.
                String lowercase = query.toLowerCase();

                if (lowercase.length() == 0) {
                    setupAdapterData(null);
                    Log.d("NPK", "Search new adapter : " + lowercase);
                    return false;
                } else {
                    search_changeAdapter(lowercase);
                }
                return false;
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning true replaces SearchView's default close action of clearing the text
                // and collapsing the field, so the close button does nothing.
                return true;
            }
        });
    }

    /**
     * Does a case-insensitive substring match on the company name; callers already lowercase the
     * query, so only the name is lowercased here (for example "Blue Ridge Tech" matches "ridge").
     */
    public void search_changeAdapter(final String searchQuery) {
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // When data is empty nothing is filtered and the adapter bound now stays as it is;
                // a query that matches nothing binds an empty list.
                if (data.size() != 0) {
                    List<CompanyCardData> mCompanyCardData = new ArrayList<>();
                    for (CompanyCardData company : data) {
                        if (company.getName().toLowerCase().contains(searchQuery)) {
                            try {
                                mCompanyCardData.add(company);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    setupAdapterData(mCompanyCardData);
                }
            }
        });
        // run() executes the Runnable on the calling thread without starting a new one, so the
        // filtering and the adapter swap happen at once on the thread that called this method.
        mThread.run();
    }

    public void setupOnRefresh() {
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        swipeUpdateOperation();
                    }
                }
        );
    }

    /**
     * Clears every overlay view before re-requesting; the RecyclerView is made visible again only
     * when a reply parses as an array.
     */
    public void swipeUpdateOperation() {
        mEmptyView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mServerDownView.setVisibility(View.GONE);
        mNoInternetView.setVisibility(View.GONE);
        runServerAsyncTask();
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Posting queues the work on the layout's message queue; setRefreshing(true) only shows the
     * spinner and does not fire the refresh listener, so the reload is called directly.
     */
    public void callSwipeRefresh() {
        mSwipeRefreshLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(true);
                        swipeUpdateOperation();
                    }
                }
        );
    }

    /**
     * Order matters: the request parameters are built first, the array is reset to empty for
     * fill_data, and only then is the request started.
     */
    public void onStartOfActivity() {
        setupJSONRequestData();
        mJSONarrayCompany = new JSONArray();
        runServerAsyncTask();
    }

    /**
     * Each call builds a new adapter over a fresh parse of mJSONarrayCompany and points
     * mDisplayedData at the full list.
     */
    public void setupAdapterData() {
        data = fill_data();
        mDisplayedData = data;
        mAdapter = new companyAdapter(data, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * null means "show everything" and reuses data as it is; any other list, even an empty one, is
     * shown as given.
     */
    public void setupAdapterData(List<CompanyCardData> newData) {
        if (newData == null) {
            mDisplayedData = data;
            mAdapter = new companyAdapter(data, this);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mDisplayedData = newData;
            mAdapter = new companyAdapter(newData, this);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Each field is read in its own try, so a missing key leaves just that field as "" and the
     * card is still added.
     */
    public List<CompanyCardData> fill_data() {
        List<CompanyCardData> data = new ArrayList<>();

        for (int i = 0; i < mJSONarrayCompany.length(); i++) {

            JSONObject obj;

            try {
                // A JSONException here skips this entry only; the loop goes on with the next
                // index.
                obj = (JSONObject) mJSONarrayCompany.get(i);

                String jsonName, jsonCategory, jsonBranch, jsonJobLocation, jsonDateOfDrive, jsonJobProfile, jsonLastDate;

                try {
                    jsonName = obj.getString("CompanyName");
                } catch (Exception e) {
                    jsonName = "";
                    e.printStackTrace();
                }

                try {
                    jsonCategory = obj.getString("Category");
                } catch (Exception e) {
                    jsonCategory = "";
                    e.printStackTrace();
                }

                try {
                    // Adds a space after each comma so the list reads better, for example
                    // "CSE,ECE" becomes "CSE, ECE".
                    jsonBranch = obj.getString("Branch").replace(",", ", ");
                } catch (Exception e) {
                    jsonBranch = "";
                    e.printStackTrace();
                }

                try {
                    jsonJobLocation = obj.getString("JobLocation");
                } catch (Exception e) {
                    jsonJobLocation = "";
                    e.printStackTrace();
                }

                try {
                    jsonJobProfile = obj.getString("JobProfile");
                } catch (Exception e) {
                    jsonJobProfile = "";
                    e.printStackTrace();
                }

                try {
                    jsonDateOfDrive = obj.getString("DOD");
                } catch (Exception e) {
                    jsonDateOfDrive = "";
                    e.printStackTrace();
                }

                try {
                    jsonLastDate = obj.getString("LDF");
                } catch (Exception e) {
                    jsonLastDate = "";
                    e.printStackTrace();
                }

                // The constructor takes its values in a different order from the reads above
                // (profile comes before location, and branch comes before last date); keep this
                // order when changing CompanyCardData.
                data.add(new CompanyCardData(jsonName, jsonCategory, jsonJobProfile, jsonJobLocation, jsonDateOfDrive, jsonBranch, jsonLastDate));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public void getJSONobj() {

        try {
            // If parsing fails, the previous array is kept.
            mJSONarrayCompany = new JSONArray(loadJSONFromAsset());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8; an
     * IOException returns null.
     */
    public String loadJSONFromAsset() {

        String json = null;

        try {
            InputStream is = getAssets().open("dummyRegisteredCompanies.json");
            int size = is.available();
            byte[] buffer = new byte[size];

            //noinspection ResultOfMethodCallIgnored
            is.read(buffer);
            is.close();

            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Tapping a row while the sheet is collapsed fills the sheet with that card and expands it;
     * tapping in any other sheet state only collapses it.
     */
    public void setupOnListClicked() {
        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                try {
                    if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {

                        // position refers to the adapter that is bound now, which may be a
                        // filtered one, so the card is read from mDisplayedData rather than data.
                        cCompanyName.setText(mDisplayedData.get(position).getName());

                        cJobLocation.setText(getString(R.string.companyJobLocation) + " : " + mDisplayedData.get(position).getJobLocation());
                        cDOD.setText(getString(R.string.companyDOD) + " : " + mDisplayedData.get(position).getDateOfDrive());
                        cLDF.setText(getString(R.string.companyLDF) + " : " + mDisplayedData.get(position).getLastDate());
                        cBranches.setText(getString(R.string.companyBranches) + " : " + mDisplayedData.get(position).getBranches());

                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    } else
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } catch (Exception e) {
                    // Failures such as a position outside the displayed list are only logged, and
                    // the sheet keeps its current state.
                    e.printStackTrace();
                }
            }
        });
    }

    public void runServerAsyncTask() {
        // A new task is created on every request because one AsyncTask instance can run execute
        // only once; the field keeps the latest for onDestroy.
        asyncTask = new BackEndConnection();
        // The callback is set before execute, so the reply always has somewhere to go.
        asyncTask.responseInterface = this;
        asyncTask.execute(requestObject);
    }

    @Override
    public void processFinished(String output) {
        mProgressStartView.setVisibility(View.GONE);

        // new Handler() is bound to the calling thread's looper, and the spinner stops on a later
        // pass of its message loop.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        // null, empty, and one- or two-character replies are sorted out before any parsing is
        // tried.
        if (output == null)
            noInternetError();
        else if (output.length() > 2) {

            try {
                // Any output that does not parse as a JSON array ends in this catch. Output that
                // starts as a JSON object is the server's error reply and is handled below. Other
                // text containing "campusuvce" shows the snackbar, and anything else shows the
                // no-internet view.
                new JSONArray(output);
            } catch (Exception e) {
                if (!output.trim().startsWith("{")) {
                    if (output.contains("campusuvce"))
                        serverErrorMsg();
                    else
                        noInternetError();
                    return;
                }
            }

            // Reached when the text parsed as an array, or when it failed to parse but starts with
            // "{".
            JSONObject resultObject;
            try {
                // Parsing again here stores the array; only this path makes the list visible again
                // after an error view hid it.
                mJSONarrayCompany = new JSONArray(output);
                setupAdapterData();
                mRecyclerView.setVisibility(View.VISIBLE);
                Log.d("NPK", "Good Response : initialising RecyclerView");
            } catch (JSONException e1) {
                try {
                    resultObject = new JSONObject(output);
                    // A missing "Error" or "ErrorType" key throws and ends in isRequestDataError;
                    // "Error" set to false, or an unknown ErrorType, changes no view apart from
                    // hiding the progress view.
                    if (resultObject.getBoolean("Error")) {
                        if (resultObject.getInt("ErrorType") == 1)
                            isError1();
                        else if (resultObject.getInt("ErrorType") == 100)
                            isError100();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isRequestDataError();
                }
            }
        } else if (output.length() == 0)
            serverErrorMsg();
        else {
            // A reply of one or two characters, such as "[]" or "{}", counts as an empty list: the
            // cards are cleared and the empty view is shown.
            mJSONarrayCompany = new JSONArray();
            setupAdapterData();
            nothingShown();
        }
    }

    /**
     * Unlike the error views, this leaves the RecyclerView's visibility unchanged, since the
     * adapter is already empty.
     */
    public void nothingShown() {
        try {
            mAppBarLayout.setExpanded(false);
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callSwipeRefresh();
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles a reply with ErrorType 1: collapses the bar, hides the list and shows the error
     * view; each call replaces the view's click listener with one that retries.
     */
    public void isError1() {
        // ****** RecyclerView hidden and error view to be displayed ******
        try {
            mAppBarLayout.setExpanded(false);
            mRecyclerView.setVisibility(View.INVISIBLE);
            mErrorView.setVisibility(View.VISIBLE);
            mErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callSwipeRefresh();
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles a reply with ErrorType 100 by showing the server-down view, with tap-to-retry.
     */
    public void isError100() {
        // ****** No list and server down view to be displayed ******
        try {
            mAppBarLayout.setExpanded(false);
            mRecyclerView.setVisibility(View.INVISIBLE);
            mServerDownView.setVisibility(View.VISIBLE);
            mServerDownView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callSwipeRefresh();
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Shares the server-down view with isError100, so the user sees the same screen for a reply
     * that could not be read as expected.
     */
    public void isRequestDataError() {
        // ******Response not in expected format******
        try {
            mAppBarLayout.setExpanded(false);
            mRecyclerView.setVisibility(View.INVISIBLE);
            mServerDownView.setVisibility(View.VISIBLE);
            mServerDownView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callSwipeRefresh();
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Only shows a message; no view visibility changes, so any list already on screen stays.
     */
    public void serverErrorMsg() {
        //******Server Connected but empty/bad response message to be shown******
        Snackbar mSnackbar = Snackbar.make(mRegisteredCompanies, "", Snackbar.LENGTH_LONG);
        mSnackbar.setText("There has been some problem. Please try again later or contact the TPO");
        mSnackbar.show();
    }

    /**
     * Used when the reply is null, or when it is neither an array nor an object and does not
     * contain "campusuvce".
     */
    public void noInternetError() {
        // ******No usable response, no list and no-internet view should be displayed******
        try {
            mAppBarLayout.setExpanded(false);
            mRecyclerView.setVisibility(View.INVISIBLE);
            mNoInternetView.setVisibility(View.VISIBLE);
            mNoInternetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callSwipeRefresh();
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * The usn comes from the in-memory PersonalDetails first and from shared preferences
     * otherwise; if neither has it, null is still sent.
     */
    public void setupJSONRequestData() {
        try {
            requestObject = new ArrayList<>();
            requestObject.add(new KeyValuePair("tag", PHPdetails.getViewRegisteredCompaniesTag()));

            String usn;
            if (PersonalDetails.getRegisterNumber() != null)
                usn = PersonalDetails.getRegisterNumber();
            else {
                usn = getApplicationContext().getSharedPreferences(PersonalDetails.getSharedPreferenceTag(), MODE_PRIVATE).getString(PersonalDetails.getSPRegisterNumberKey(), null);
            }

            requestObject.add(new KeyValuePair("usn", usn));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * getCurrentFocus returns null when no view has focus; the exception is swallowed and nothing
     * happens.
     */
    public void hideSoftKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * Walks the view tree depth-first; every view except an EditText gets a listener that hides
     * the keyboard on touch, which replaces any touch listener it already had.
     */
    public void setupUI(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    // Returning false leaves the touch unconsumed, so the view still gets its
                    // normal clicks and scrolls.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Containers get the listener too and then recurse, so touching any child of the root
            // hides the keyboard.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }
}
