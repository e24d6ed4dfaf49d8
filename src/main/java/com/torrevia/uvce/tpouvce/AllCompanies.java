/*
 * Shows a searchable list of companies fetched from the backend, with a bottom sheet that shows
 * the details of a tapped company. onCreate wires the views and listeners, builds the request,
 * starts a BackEndConnection task and installs an adapter over an empty list. processFinished then
 * either parses the reply into mJSONarrayCompany and rebuilds data and the adapter, or shows one
 * of the status views. Search filters data by name into mShownData, and the click handler reads
 * mShownData so that a list position matches what is on screen. Swiping down or tapping a status
 * view starts a new request, and onDestroy cancels a task that has not yet finished.
 */
package com.torrevia.uvce.tpouvce;

import android.app.Activity;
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

public class AllCompanies extends AppCompatActivity implements AsyncResponseInterface{

    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private View mErrorView;
    private View mNoInternetView;
    private View mServerDownView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Full company list built from the last parsed server array; search results are taken from it
     * and it is never filtered in place.
     */
    private List<CompanyCardData> data;
    // List currently shown by the adapter (full data or search results)
    private List<CompanyCardData> mShownData;
    /**
     * Last JSON array received from the server. It must be non-null before fill_data runs, which
     * is why onStartOfActivity sets it to an empty array before the first adapter is built.
     */
    private JSONArray mJSONarrayCompany;

    private View mBottomSheet;
    /**
     * Taken from mBottomSheet in onCreate. Every listener below reads or sets its state, and an
     * item click expands it only when it is collapsed.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private View mAllCompanies;

    public TextView cCompanyName;
    public TextView cJobLocation;
    public TextView cDOD;
    public TextView cLDF;
    public TextView cBranches;

    private RecyclerView.LayoutManager mLayoutManager;

    private companyAdapter mAdapter;

    public Button cRegisterDeregister;

    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private SearchView mSearchView;

    private View mProgressStartView;

    /**
     * Request parameters (tag and usn) built once in onStartOfActivity and reused by every later
     * runServerAsyncTask call.
     */
    private List<KeyValuePair> requestObject;

    /**
     * Only the most recently started request is kept here, so onDestroy can cancel only that one.
     */
    private BackEndConnection asyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_companies);
        Toolbar toolbar = findViewById(R.id.all_companies_toolbar);
        setSupportActionBar(toolbar);

        mCollapsingToolbarLayout = findViewById(R.id.all_companies_toolbar_layout);
        mSearchView = findViewById(R.id.search_all_companies);

        cCompanyName = findViewById(R.id.bottom_sheet_company_name);
        cJobLocation = findViewById(R.id.company_job_location);
        cDOD = findViewById(R.id.company_dod);
        cLDF = findViewById(R.id.company_ldf);
        cBranches = findViewById(R.id.company_branches);
        mBottomSheet = findViewById(R.id.modal_bottom_sheet);

        mRecyclerView = findViewById(R.id.all_companies_recycler_view);
        mSwipeRefreshLayout = findViewById(R.id.all_companies_swipe_container);
        mAppBarLayout = findViewById(R.id.all_companies_app_bar_layout);
        mAllCompanies = findViewById(R.id.all_companies_parent);

        mProgressStartView = findViewById(R.id.progress_start_view);

        mNoInternetView = findViewById(R.id.no_internet_view);
        mEmptyView = findViewById(R.id.empty_view);
        mErrorView = findViewById(R.id.error_view);
        mServerDownView = findViewById(R.id.server_down_view);

        // BottomSheetBehavior.from throws IllegalArgumentException unless the sheet's layout
        // params carry a BottomSheetBehavior, so the layout must attach one.
        bottomSheetBehavior = BottomSheetBehavior.from(mBottomSheet);
        mRecyclerView.setNestedScrollingEnabled(true);

        setupCollapsingToolbar();
        setOverviewColor();
        setupBottomSheetCollapsingEnvironments();
        setupOnRefresh();
        setupOnListClicked();
        // onStartOfActivity must run before setupAdapterData because it sets mJSONarrayCompany;
        // otherwise fill_data would hit a null array. Its request is asynchronous, so the first
        // adapter is built from the empty array and is replaced when processFinished gets a reply.
        onStartOfActivity();
        setupAdapterData();
        setupVisibilityOfSearchView();
        setupSearchViewFunctionality();

        // Runs after the other setup, so every view under the root, including the list and the
        // sheet, hides the keyboard on touch.
        setupUI(mAllCompanies);

        mRecyclerView.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // With no action bar, getSupportActionBar returns null; the NullPointerException is
        // swallowed and the screen simply shows no up arrow.
        try{
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (NullPointerException e){

        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(asyncTask != null){
            // A task that has already finished is left alone; cancel(true) also interrupts its
            // worker thread if it is still running.
            if(asyncTask.getStatus() == AsyncTask.Status.PENDING || asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                asyncTask.cancel(true);
            }
        }
    }

    public void setOverviewColor(){
        // TaskDescription with an icon and color needs API 21, so older devices keep the default
        // recents entry.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_overview_logo);
            setTaskDescription(
                    new ActivityManager.TaskDescription(getString(R.string.app_name), bm,
                            ContextCompat.getColor(getApplicationContext(), R.color.status_bar_color)));
        }
    }

    public void setupCollapsingToolbar(){
        mCollapsingToolbarLayout.setExpandedTitleColor(ContextCompat.getColor(this, R.color.white));
        mCollapsingToolbarLayout.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));
        mCollapsingToolbarLayout.setExpandedTitleGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // This value is in pixels, not dp, so the gap differs between screen densities.
        mCollapsingToolbarLayout.setExpandedTitleMarginBottom(24);
        mCollapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
    }

    public void setupVisibilityOfSearchView(){
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // verticalOffset is zero when the bar is fully expanded and becomes negative as it
                // collapses. With a scroll range of 300, an offset of -295 gives 295 >= 290, so
                // the search view shows once the bar is within 10 pixels of fully collapsed.
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() - 10) {
                    // Collapsed
                    mSearchView.setVisibility(View.VISIBLE);
                }
                else {
                    mSearchView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void setupSearchViewFunctionality(){
        // setIconified(false) expands the field at once, and clearFocus stops it from taking focus
        // and raising the keyboard when the screen opens.
        mSearchView.setIconified(false);
        mSearchView.clearFocus();
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                String queryString = query.toLowerCase();
                // An empty query restores the full list by passing null to setupAdapterData. Both
                // queries and names are lowercased, so matching ignores case.
                if(queryString.length() == 0){
                    setupAdapterData(null);
                }
                else {
                    search_changeAdapter(queryString);
                }
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                String newQueryString = newText.toLowerCase();
                if(newQueryString.length() == 0){
                    setupAdapterData(null);
                    Log.d("NPK", "Search new adapter : " + newQueryString);
                }
                else {
                    search_changeAdapter(newQueryString);
                }
                return false;
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener(){

            @Override
            public boolean onClose() {
                // Returning true consumes the close event, so the default clearing and collapsing
                // of the field does not happen.
                return true;
            }
        });
    }

    public void search_changeAdapter(String queryString){
        final String searchQuery = queryString;
        // run() is called directly on the Runnable, so filtering and the adapter swap both execute
        // on the calling UI thread before this method returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no loaded companies nothing happens, and the previously shown list stays on
                // screen.
                if(data.size()!=0){
                    List<CompanyCardData> searchList = new ArrayList<CompanyCardData>();
                    for(CompanyCardData searchData : data){
                        // This is a substring match, so the query "tech" matches a name such as
                        // "Alpha Tech Labs".
                        if(searchData.getName().toLowerCase().contains(searchQuery)){
                            try {
                                searchList.add(searchData);
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                    // Order of data is kept, and mShownData becomes the filtered list, so click
                    // positions refer to the results.
                    setupAdapterData(searchList);
                }
            }
        }).run();
    }

    public void setupBottomSheetCollapsingEnvironments(){
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState){
                super.onScrollStateChanged(recyclerView, newState);
                try {
                    // Any change of list scroll state (idle, dragging, settling) collapses an open
                    // sheet, so it does not cover the list while the user scrolls.
                    if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }
                catch (Exception e){

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy){
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                try {
                    if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }
                catch (Exception e){

                }
                // Within 10 pixels of fully expanded, the toolbar shows the title string resource;
                // otherwise it shows the literal "All Companies".
                if((-verticalOffset) <= 10) {
                    mCollapsingToolbarLayout.setTitle(getString(R.string.title_activity_all_companies));
                }
                else{
                    mCollapsingToolbarLayout.setTitle("All Companies");
                }
            }
        });

        // Tapping the open sheet collapses it; item clicks toggle it separately in
        // setupOnListClicked.
        mBottomSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                catch (Exception e){

                }
            }
        });
    }

    public void setupOnRefresh(){
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeUpdateOperation();
            }
        });
    }

    /**
     * Hides all four status views before the request, so only the view chosen by the next
     * processFinished call is visible. The list's visibility is not changed here; a successful
     * reply makes it visible again.
     */
    public void swipeUpdateOperation(){
        mEmptyView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mServerDownView.setVisibility(View.GONE);
        mNoInternetView.setVisibility(View.GONE);
        // Each call starts a new task and overwrites asyncTask, so an earlier request that is
        // still running is not cancelled.
        runServerAsyncTask();
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Used by the status views' tap handlers to refresh as if the user had swiped.
     */
    public void callSwipeRefresh(){
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // setRefreshing(true) only shows the spinner and does not call the
                // OnRefreshListener, so the refresh work is called directly. post delays both
                // until the layout has a turn on the UI thread.
                mSwipeRefreshLayout.setRefreshing(true);
                swipeUpdateOperation();
            }
        });
    }

    public void onStartOfActivity(){
        setupJSONRequestData();
        // Starts from an empty array so fill_data has something to iterate before the first reply
        // arrives.
        mJSONarrayCompany = new JSONArray();
        runServerAsyncTask();
    }

    /**
     * Rebuilds data from mJSONarrayCompany and shows all of it. Any active search filter is
     * dropped, because mShownData is reset to the full list.
     */
    public void setupAdapterData(){
        data = fill_data();
        mShownData = data;
        mAdapter = new companyAdapter(data, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * mShownData is always set to the list the new adapter gets, which keeps click positions and
     * the bottom sheet text in step with the rows on screen.
     */
    public void setupAdapterData(List<CompanyCardData> list){
        if(list == null){
            mShownData = data;
            mAdapter = new companyAdapter(data, this);
            mRecyclerView.setAdapter(mAdapter);
        }
        else {
            mShownData = list;
            mAdapter = new companyAdapter(list, this);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Each field is read in its own try, so a missing key leaves only that field as an empty
     * string and the company is still added. getString also converts non-string values, such as
     * numbers, to text.
     */
    public List<CompanyCardData> fill_data(){
        List<CompanyCardData> temp = new ArrayList<>();
        for(int i=0;i<mJSONarrayCompany.length();i++) {
            try {
                JSONObject mJSONCompany = (JSONObject) mJSONarrayCompany.get(i);
                Log.d("NPK", "All Company " + i + " : " + mJSONCompany.toString());
                String compName = "";
                String compCategory = "";
                String compBranches = "";
                String compJobLocation = "";
                String compJobProfile = "";
                String compDOD = "";
                String compLDF = "";
                try {
                    compName = mJSONCompany.getString("CompanyName");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    compCategory = mJSONCompany.getString("Category");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    compBranches = mJSONCompany.getString("Branch");
                    // Adds a space after each comma for display, so "CSE,ECE" becomes "CSE, ECE".
                    compBranches = compBranches.replace(",",", ");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    compJobLocation = mJSONCompany.getString("JobLocation");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    compJobProfile = mJSONCompany.getString("JobProfile");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    compDOD = mJSONCompany.getString("DOD");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    compLDF = mJSONCompany.getString("LDF");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Arguments follow the CompanyCardData constructor's order, which differs from the
                // order the fields are read above.
                temp.add(new CompanyCardData(compName, compCategory, compJobProfile,
                        compJobLocation, compDOD, compBranches, compLDF));
            } catch (JSONException e) {
                // An index whose value get() rejects with JSONException is skipped, so the result
                // can be shorter than the array.
                e.printStackTrace();
            }
        }
        return temp;
    }

    /**
     * Replaces mJSONarrayCompany with the asset file's array; nothing is shown until
     * setupAdapterData runs. On a parse error the previous array is kept.
     */
    public void getJSONobj(){
        try {
            mJSONarrayCompany = new JSONArray(loadJSONFromAsset());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the whole asset decoded as UTF-8, or null if opening or reading it throws
     * IOException.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = this.getAssets().open("dummyAllCompanies.json");
            // available() is used as the file size and a single read fills the buffer, so the
            // method relies on the asset stream reporting its full length.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public void setupOnListClicked(){
        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                try {
                    // Hides the keyboard first, so an open search keyboard does not cover the
                    // sheet.
                    hideSoftKeyboard();
                    // Collapsed bottomSheet case
                    if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        // Prepare the data to show in the bottom sheet
                        cCompanyName.setText(mShownData.get(position).getName());
                        cJobLocation.setText(getString(R.string.companyJobLocation) + " : " + mShownData.get(position).getJobLocation());
                        cDOD.setText(getString(R.string.companyDOD) + " : " + mShownData.get(position).getDateOfDrive());
                        cLDF.setText(getString(R.string.companyLDF) + " : " + mShownData.get(position).getLastDate());
                        cBranches.setText(getString(R.string.companyBranches) + " : " + mShownData.get(position).getBranches());
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }

                    // Expanded bottomSheet case
                    else {
                        // Every state other than collapsed, such as expanded or settling, is sent
                        // to collapsed, so a second tap closes the sheet. A position outside
                        // mShownData throws, and the exception is printed and ignored.
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }

                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A new BackEndConnection is created each time because an AsyncTask instance can execute only
     * once. requestObject must already be built by setupJSONRequestData.
     */
    public void runServerAsyncTask(){
        asyncTask = new BackEndConnection();
        asyncTask.responseInterface = this;
        asyncTask.execute(requestObject);
    }

    // Called with the result of the BackEndConnection task
    @Override
    public void processFinished(String result) {
        mProgressStartView.setVisibility(View.GONE);
        // new Handler() binds to the calling thread's Looper, so processFinished must be called on
        // a thread that has one, such as the UI thread; the spinner stops on the next pass of that
        // loop.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        // Null is treated as no connection. Text of length 0 gets only the snackbar, and text of
        // length 1 or 2, such as "[]" or "{}", is treated as an empty result.
        if(result == null){
            noInternetError();
        }

        else if (result.length() > 2) {
            try{
                // This parse only checks the text. Text starting with "{" falls through, so the
                // second parse below fails and it is read as an error object.
                new JSONArray(result);
            }
            catch (Exception e){
                // The result could not be parsed as a JSON array. Text that starts as a JSON
                // object is the server's error reply and is handled below. Other text that
                // contains this is treated as a server-side message and only the snackbar is
                // shown. Any other unparsable text is treated as a lost connection.
                if(!result.trim().startsWith("{")){
                    if(result.contains("campusuvce")){
                        serverErrorMsg();
                    }
                    else{
                        noInternetError();
                    }
                    return;
                }
            }

            // A valid array replaces the data and makes the list visible again. An array longer
            // than two characters that has no items, such as "[ ]", shows an empty list without
            // the empty view.
            try {
                mJSONarrayCompany = new JSONArray(result);
                setupAdapterData();
                mRecyclerView.setVisibility(View.VISIBLE);
                Log.d("NPK", "Good Response : initialising RecyclerView");
            } catch (JSONException e) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only Error true with ErrorType 1 or 100 changes the screen. Error false or
                    // another type leaves the screen as it is, and a missing key throws
                    // JSONException, which leads to isRequestDataError.
                    if (jsonObject.getBoolean("Error")) {
                        if (jsonObject.getInt("ErrorType") == 1) {
                            isError1();
                        } else if (jsonObject.getInt("ErrorType") == 100) {
                            isError100();
                        }
                    }
                }
                // Request json not received properly from server end
                catch (JSONException e1) {
                    e1.printStackTrace();
                    isRequestDataError();
                }
            }
        }
        else if(result.length() == 0){
            // Only a snackbar is shown; the status views and the list keep their current
            // visibility.
            serverErrorMsg();
        }
        else{
            // The adapter is rebuilt from an empty array before the empty view is shown, so rows
            // from an earlier result are cleared.
            mJSONarrayCompany = new JSONArray();
            setupAdapterData();
            nothingShown();
        }
    }

    /**
     * Collapses the app bar and shows the empty view, which retries on tap. The list stays visible
     * but has no rows.
     */
    public void nothingShown(){
        mAppBarLayout.setExpanded(false);
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSwipeRefresh();
            }
        });
    }

    /**
     * ErrorType 1 reply: hides the list and shows the error view, which retries on tap.
     */
    public void isError1(){
        mAppBarLayout.setExpanded(false);
        mRecyclerView.setVisibility(View.INVISIBLE);
        mErrorView.setVisibility(View.VISIBLE);
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSwipeRefresh();
            }
        });
    }

    /**
     * ErrorType 100 reply: shows the same server-down view as isRequestDataError.
     */
    public void isError100(){
        mAppBarLayout.setExpanded(false);
        mRecyclerView.setVisibility(View.INVISIBLE);
        mServerDownView.setVisibility(View.VISIBLE);
        mServerDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSwipeRefresh();
            }
        });
    }

    /**
     * Used when the reply is neither a JSON array nor a readable error object; it shares the
     * server-down view and retry tap with isError100.
     */
    public void isRequestDataError(){
        mAppBarLayout.setExpanded(false);
        mRecyclerView.setVisibility(View.INVISIBLE);
        mServerDownView.setVisibility(View.VISIBLE);
        mServerDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSwipeRefresh();
            }
        });
    }

    /**
     * The snackbar attaches to the root view, lasts for LENGTH_LONG and changes no other view.
     */
    public void serverErrorMsg(){
        Snackbar snackbar = Snackbar.make(mAllCompanies, "", Snackbar.LENGTH_LONG);
        snackbar.setText("There has been some problem. Please try again later or contact the TPO");
        snackbar.show();
    }

    /**
     * Hides the list and shows the no-internet view. Tapping it refreshes the same way a swipe
     * does.
     */
    public void noInternetError(){
        mAppBarLayout.setExpanded(false);
        mRecyclerView.setVisibility(View.INVISIBLE);
        mNoInternetView.setVisibility(View.VISIBLE);
        mNoInternetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSwipeRefresh();
            }
        });
    }

    /**
     * Builds the tag and usn pairs. The list is created first, so if a later step throws it stays
     * non-null but may hold only the tag.
     */
    public void setupJSONRequestData(){
        try {
            requestObject = new ArrayList<>();
            requestObject.add(new KeyValuePair("tag", PHPdetails.getViewAllCompaniesTag()));
            String usn;
            // Uses the register number held by PersonalDetails, falling back to the value saved in
            // shared preferences when that is null.
            if(PersonalDetails.getRegisterNumber()!=null){
                usn = PersonalDetails.getRegisterNumber();
            }
            else{
                String spEmailTag = PersonalDetails.getSharedPreferenceTag();
                String spEmailKey = PersonalDetails.getSPRegisterNumberKey();
                SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(spEmailTag,Context.MODE_PRIVATE);
                // Gives null when nothing was saved, so the usn pair can carry a null value.
                usn = sharedPref.getString(spEmailKey, null);
            }
            requestObject.add(new KeyValuePair("usn", usn));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideSoftKeyboard(){
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            // With no focused view, getCurrentFocus returns null and the resulting exception is
            // swallowed, so the call does nothing.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {

        }
    }

    /**
     * Walks the view tree depth first from the given root and gives each non-EditText view a
     * listener that hides the keyboard.
     */
    public void setupUI(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {

            // setOnTouchListener replaces any touch listener the view already had.
            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    // Returning false does not consume the touch, so clicks, scrolling and
                    // swipe-to-refresh still receive it.
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            // EditText views are skipped above, so tapping a text field keeps the keyboard up, but
            // their children, if any, are still visited.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }
}
