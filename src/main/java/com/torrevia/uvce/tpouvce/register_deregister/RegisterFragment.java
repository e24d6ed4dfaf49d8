/*
 * Shows a refreshable list of companies fetched from a backend for the current user's register
 * number, and reports failures with status screens. onCreateView wires the list, swipe and
 * overscroll refresh, item clicks and scroll listeners, builds the request pairs, starts a
 * BackEndConnection task and installs an adapter over an empty array. The task hands its text
 * reply to processFinished, which either rebuilds the adapter from the parsed JSON array or shows
 * an empty, error, server-down or no-internet view. Tapping any of those views, swiping, or
 * dragging past the top starts a fresh request.
 */
package com.torrevia.uvce.tpouvce.register_deregister;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrevia.uvce.tpouvce.Adapter.CompanyAdapter.CompanyCardData;
import com.torrevia.uvce.tpouvce.Adapter.CompanyAdapter.companyAdapter;
import com.torrevia.uvce.tpouvce.Adapter.ItemClickSupport;
import com.torrevia.uvce.tpouvce.Helpers.AsyncResponseInterface;
import com.torrevia.uvce.tpouvce.Helpers.BackEndConnection;
import com.torrevia.uvce.tpouvce.Helpers.KeyValuePair;
import com.torrevia.uvce.tpouvce.Helpers.PHPdetails;
import com.torrevia.uvce.tpouvce.Helpers.PersonalDetails;
import com.torrevia.uvce.tpouvce.R;
import com.torrevia.uvce.tpouvce.RegisterDeregister;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.IOverScrollState;
import me.everything.android.ui.overscroll.IOverScrollStateListener;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requires its host activity to be RegisterDeregister: item clicks cast getActivity() without a
 * guard, while the other casts sit in try blocks that swallow the failure.
 */
public class RegisterFragment extends Fragment implements AsyncResponseInterface {

    /**
     * Holds only the most recently started request; each refresh replaces it, so onDestroy can
     * cancel only that one.
     */
    private BackEndConnection asyncTask;

    // Saving instance of the main View of this fragment
    private View view;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    // Instance variables
    private companyAdapter mAdapter;
    /**
     * Last company list accepted from the server; fill_data reads it, so it must be assigned
     * before setupAdapterData runs.
     */
    private JSONArray mJSONarrayCompany;
    /**
     * True from onCreate until onStartOfActivity has sent the first request; while true, becoming
     * visible does not trigger another refresh.
     */
    private boolean firstOpening;

    /**
     * Status screens toggled by processFinished and its helpers; swipeUpdateOperation hides the
     * four empty and error views before each new request.
     */
    private View mProgressStartView, mNoInternetView, mServerDownView, mErrorView, mEmptyView, mRegisterOperationProgress;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Request parameters sent with every task: a "tag" pair and a "usn" pair, built by
     * setupReceiveJSONRequestData.
     */
    private List<KeyValuePair> requestreceiveObject;

    //Names of variables passed in bundle
    private static final String ARG_PARAM1 = "Title";
    private String title;

    /**
     * Rows currently held by the adapter; the click listener indexes into this same list, so it is
     * replaced together with the adapter.
     */
    private List<CompanyCardData> data;

    /**
     * Only used to clear pending callbacks in onDestroy.
     */
    private Handler mHandler;
    private Runnable mRunnable;


    public RegisterFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment RegisterFragment.
     */
    public static RegisterFragment newInstance(String param1) {
        // Pairs with onCreate, which reads the string back from the arguments under the same key;
        // arguments are kept when the framework re-creates the fragment.
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_PARAM1);
        }

        firstOpening = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_register, container, false);

        mRecyclerView = view.findViewById(R.id.register_recycler_view);
        mSwipeRefreshLayout = view.findViewById(R.id.register_swipe_container);

        mProgressStartView = view.findViewById(R.id.progress_start_view);
        mNoInternetView = view.findViewById(R.id.no_internet_view);
        mEmptyView = view.findViewById(R.id.empty_view);
        mErrorView = view.findViewById(R.id.error_view);
        mServerDownView = view.findViewById(R.id.server_down_view);

        mRegisterOperationProgress = view.findViewById(R.id.reg_dereg_operation_progress);

        // The start spinner stays until the first reply reaches processFinished.
        mProgressStartView.setVisibility(View.VISIBLE);

        mHandler = new Handler();

        setupOverScroll();
        setupOnRefresh();
        setupOnListClicked();

        setupOnRecyclerViewScroll();

        // Must run after the views are found: it reads shared preferences through the inflated
        // view's context and starts the first request.
        onStartOfActivity();


        // Runs after onStartOfActivity reset mJSONarrayCompany to an empty array, so the first
        // adapter has zero rows until the reply arrives.
        setupAdapterData();
        mRecyclerView.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(view.getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing any handler callbacks, if present
        try {
            // mHandler is only assigned in onCreateView; the catch covers a fragment destroyed
            // before its view was created.
            mHandler.removeCallbacksAndMessages(null);
        }catch (Exception ignored){}

        // Stopping any background task, if running
        if(asyncTask!=null && (asyncTask.getStatus() == AsyncTask.Status.PENDING
                || asyncTask.getStatus() == AsyncTask.Status.RUNNING)){
            asyncTask.cancel(true);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes only when the fragment is shown and its first request has already been sent.
        if (isVisible() && !firstOpening) {
            callSwipeRefresh();
        }
        // Any exception here, such as a host of another type or no host at all, is ignored.
        try {
            ((RegisterDeregister) getActivity()).closeBottomSheet();
        }catch (Exception ignored){}
    }

    // Deleting an item from the recycler view
    public void deleteItem(int position) {
            // Delegates removal of the row at position to the adapter.
            mAdapter.deleteItem(position);
    }

    // If register/deregister operation is in progress, then show progress
    public void registerOperationProgress(boolean OperationState) {

        try {
            // true hides the operation spinner and reloads the list from the server; false shows
            // the spinner without reloading.
            if (OperationState) {
                mRegisterOperationProgress.setVisibility(View.GONE);
                swipeUpdateOperation();
            } else {
                mRegisterOperationProgress.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {
        }
    }

    // Shows the BottomSheet if clicked on an item in the list
    public void setupOnListClicked() {
        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                        // Reads from data, the list the adapter was built from, so position maps
                        // to the tapped row.
                        String inputCompanyName = data.get(position).getName();
                        String inputCompanyCid = data.get(position).getCid();
                        String inputJobLocation = getString(R.string.companyJobLocation) + " : " + data.get(position).getJobLocation();
                        String inputDateOfDrive = getString(R.string.companyDOD) + " : " + data.get(position).getDateOfDrive();
                        // Each label is a string resource followed by " : " and the raw value; the
                        // cast of the host on the next line is not guarded.
                        String inputLastDateForm = getString(R.string.companyLDF) + " : " + data.get(position).getLastDate();

                        ((RegisterDeregister) getActivity()).setBottomSheet(position, inputCompanyCid, inputCompanyName, inputJobLocation, inputDateOfDrive, inputLastDateForm);

                    }
                }
        );
    }

    public void setupOverScroll() {

        // A drag that starts at the top edge counts as a pull-to-refresh and calls
        // callSwipeRefresh, alongside the SwipeRefreshLayout gesture.
        OverScrollDecoratorHelper.setUpOverScroll(mRecyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL).setOverScrollStateListener(new IOverScrollStateListener() {
            @Override
            public void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState) {
                if (newState == IOverScrollState.STATE_DRAG_START_SIDE)
                    callSwipeRefresh();
            }
        });
    }

    // Close the bottom sheet if activated during scrolling the recycler view
    public void setupOnRecyclerViewScroll() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change, including the end of a scroll, closes the bottom sheet;
                // failures from the host are ignored.
                try {
                    ((RegisterDeregister) getActivity()).closeBottomSheet();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public void setupOnRefresh() {
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // SwipeRefreshLayout already shows its spinner for a user swipe, so only
                        // the request is started here.
                        swipeUpdateOperation();
                    }
                }
        );
    }

    public void swipeUpdateOperation(){
        // Clearing every status view first means the next reply alone decides which one shows.
        mEmptyView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mServerDownView.setVisibility(View.GONE);
        mNoInternetView.setVisibility(View.GONE);

        // A new task each time, since an AsyncTask instance can execute only once.
        runServerAsyncTask();
    }

    public void callSwipeRefresh() {

        // Posting on the SwipeRefreshLayout so refreshing starts once it is laid out
        mSwipeRefreshLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // Setting refreshing in code does not fire the OnRefreshListener, so the
                        // request is started explicitly on the next line.
                        mSwipeRefreshLayout.setRefreshing(true);
                        swipeUpdateOperation();
                    }
                }
        );
    }

    public void onStartOfActivity(){

        // Request pairs are built before the first task so runServerAsyncTask has parameters to
        // send.
        setupReceiveJSONRequestData();

        // Start with an empty JSONArray until the server responds
        mJSONarrayCompany = new JSONArray();

        runServerAsyncTask();

        firstOpening = false;
    }

    // Filling the data structure required for the Adapter
    public List<CompanyCardData> fill_data(){               //Populating the dataHolder class [CompanyCardData]
        List<CompanyCardData> data = new ArrayList<>();

        // Every card built here gets true for this flag.
        Boolean FutureCompanies = true;

        // An empty array gives zero iterations and an empty list.
        for(int i=0; i < mJSONarrayCompany.length(); i++){

            try {
                JSONObject jsonCompanyDetails = (JSONObject) mJSONarrayCompany.get(i);

                String CID;
                try{
                    // getString throws when the key is absent, so each field falls back to ""
                    // independently; for example {"CID":"7","CompanyName":"X"} yields a card with
                    // CID "7", name "X" and the other five fields "".
                    CID = jsonCompanyDetails.getString("CID");
                }catch (Exception e){
                    e.printStackTrace();
                    CID = "";
                }

                String CompanyName;
                try{
                    CompanyName = jsonCompanyDetails.getString("CompanyName");
                }catch (Exception e){
                    e.printStackTrace();
                    CompanyName = "";
                }

                String Category;
                try{
                    Category = jsonCompanyDetails.getString("Category");
                }catch (Exception e){
                    e.printStackTrace();
                    Category = "";
                }

                String JobLocation;
                try{
                    JobLocation = jsonCompanyDetails.getString("JobLocation");
                }catch (Exception e){
                    e.printStackTrace();
                    JobLocation = "";
                }

                String JobProfile;
                try{
                    JobProfile = jsonCompanyDetails.getString("JobProfile");
                }catch (Exception e){
                    e.printStackTrace();
                    JobProfile = "";
                }

                String Date_of_Drive;
                try{
                    Date_of_Drive = jsonCompanyDetails.getString("DOD");
                }catch (Exception e){
                    e.printStackTrace();
                    Date_of_Drive = "";
                }

                String LDF;
                try{
                    LDF = jsonCompanyDetails.getString("LDF");
                }catch (Exception e){
                    e.printStackTrace();
                    LDF = "";
                }

                // CompanyCardData takes JobProfile before JobLocation, the reverse of the order
                // the fields are read above.
                data.add(new CompanyCardData(CID, CompanyName, Category, JobProfile, JobLocation, Date_of_Drive, LDF, FutureCompanies));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public void getJSONobj(){
        try {
            // Replaces the company list with the array parsed from the bundled asset; on a parse
            // failure the previous array is kept.
            mJSONarrayCompany = new JSONArray(loadJSONFromAsset());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String loadJSONFromAsset() {
        String json = null;
        try {
            // Reads from the app's assets through the host activity, so it needs an attached
            // fragment.
            InputStream is = getActivity().getAssets().open("dummyRegisteredCompanies.json");
            // The buffer is sized from available() and filled by a single read, then decoded as
            // UTF-8; an IOException yields null instead.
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

    public void setupAdapterData(){
        // Completely initialised the Adapter. Good to go
        data = fill_data();
        // A fresh adapter replaces the old one on every call, rather than updating rows in place.
        mAdapter = new companyAdapter( data , view.getContext());
        mRecyclerView.setAdapter(mAdapter);
    }


    // Calls the Asynchronous Task
    public void runServerAsyncTask(){
        asyncTask = new BackEndConnection();
        // Lets the task call processFinished with its reply.
        asyncTask.responseInterface = this;
        // Sends the pairs built by setupReceiveJSONRequestData; they must exist before the first
        // call.
        asyncTask.execute(requestreceiveObject);
    }

    // Processes the server response obtained
    @Override
    public void processFinished(String response) {

        mProgressStartView.setVisibility(View.GONE);


        // Stopping the swipe spinner is posted to a Handler on the current thread's looper, so it
        // runs after processFinished returns.
        Handler handler = new Handler();
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        // A null reply is treated as no connection.
        if(response == null) {
            NoInternetError();
        }
        else if(response.length() > 2){

            // Any longer response that is not a JSON array returns here with the no-internet
            // screen, unless it starts as a JSON object: the server's error reply, handled below.
            try{
                new JSONArray(response);
            }catch (Exception e) {
                if(!response.trim().startsWith("{")) {
                    NoInternetError();
                    return;
                }
            }

            // A reply of three or more characters reaches here if it is a JSON array or begins
            // with "{"; for example "[ ]" parses as an empty array, so the list shows empty
            // without the empty screen, while "[]" has length 2 and takes the final branch.
            try {
                mJSONarrayCompany = new JSONArray(response);
                setupAdapterData();                         // Initialises the Adapter Correctly

                mRecyclerView.setVisibility(View.VISIBLE);
                Log.d("NPK","Good Response : initialising RecyclerView");

            }catch (JSONException e){
                try {
                    JSONObject responseJSON = new JSONObject(response);
                    // Error true with ErrorType 1 shows the error view and 100 the server-down
                    // view; any other type, or Error false, hides the spinners and shows no status
                    // view.
                    if(responseJSON.getBoolean("Error")){
                        if(responseJSON.getInt("ErrorType") == 1)
                            Error1();
                        if(responseJSON.getInt("ErrorType") == 100)
                            Error100();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // Missing Error or ErrorType keys, or an unparsable object, show the
                    // server-down view.
                    RequestDataError();
                }
            }
        }
        else{
            // Replies of two characters or fewer, such as "[]", "{}" or "", clear the list and
            // show the empty screen.
            mJSONarrayCompany = new JSONArray();
            setupAdapterData();
            receiveNothingShown();                      // Shows 'nothing to show' screen
        }

    }

    public void receiveNothingShown(){
        // The host call comes first, so if it throws, the empty view is not shown either; unlike
        // the error helpers, this leaves the list's visibility unchanged.
        try {
            ((RegisterDeregister) getActivity()).closeAppBarLayout();
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping retries and hides this view; every status view below follows
                            // the same pattern.
                            callSwipeRefresh();
                            mEmptyView.setVisibility(View.GONE);
                        }
                    }
            );
        }catch (Exception ignored){}
    }

    public void Error1(){
        try {
            ((RegisterDeregister) getActivity()).closeAppBarLayout();
            mRecyclerView.setVisibility(View.INVISIBLE);

            mErrorView.setVisibility(View.VISIBLE);
            mErrorView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callSwipeRefresh();
                            mErrorView.setVisibility(View.GONE);
                        }
                    }
            );
        }catch (Exception ignored){}

    }

    public void Error100(){
        try {
            ((RegisterDeregister) getActivity()).closeAppBarLayout();
            mRecyclerView.setVisibility(View.INVISIBLE);

            mServerDownView.setVisibility(View.VISIBLE);
            mServerDownView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callSwipeRefresh();
                            mServerDownView.setVisibility(View.GONE);
                        }
                    }
            );
        }catch (Exception ignored){}

    }

    /**
     * Shows the same server-down view as Error100, for replies that could not be read as the
     * expected error object.
     */
    public void RequestDataError(){
        try {
            ((RegisterDeregister) getActivity()).closeAppBarLayout();
            mRecyclerView.setVisibility(View.INVISIBLE);

            mServerDownView.setVisibility(View.VISIBLE);
            mServerDownView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callSwipeRefresh();
                            mServerDownView.setVisibility(View.GONE);
                        }
                    }
            );
        }catch (Exception ignored){}

    }

    /**
     * Used when the reply is null or a longer text that is neither a JSON array nor starts with
     * "{".
     */
    public void NoInternetError(){
        try {
            ((RegisterDeregister) getActivity()).closeAppBarLayout();
            mRecyclerView.setVisibility(View.INVISIBLE);

            mNoInternetView.setVisibility(View.VISIBLE);
            mNoInternetView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callSwipeRefresh();
                            mNoInternetView.setVisibility(View.GONE);
                        }
                    }
            );
        }catch (Exception ignored){}

    }


    public void setupReceiveJSONRequestData(){
        try{
            // Rebuilt only from onStartOfActivity, so the register number read here is reused for
            // every refresh until the view is created again.
            requestreceiveObject = new ArrayList<>();

            requestreceiveObject.add(new KeyValuePair("tag", PHPdetails.getViewRegisterToCompanyTag()));

            String sRegisterNumber;
            // The in-memory register number is used first; otherwise it is read from shared
            // preferences. It stays null if neither holds one.
            if(PersonalDetails.getRegisterNumber() != null){
                sRegisterNumber = PersonalDetails.getRegisterNumber();
            }else{
                String tag = PersonalDetails.getSharedPreferenceTag();
                String sRegisterNumberKey = PersonalDetails.getSPRegisterNumberKey();

                // Reaching preferences through view requires onCreateView to have assigned it.
                SharedPreferences settings = view.getContext().getSharedPreferences(tag, Context.MODE_PRIVATE);
                sRegisterNumber = settings.getString(sRegisterNumberKey, null);
            }

            // Any exception above is only printed, and the list then holds at most the tag pair.
            requestreceiveObject.add(new KeyValuePair("usn", sRegisterNumber));
        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
