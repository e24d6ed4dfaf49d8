/*
 * Posts the deregistration tag and the user's register number to the backend and shows the
 * returned companies as cards in a RecyclerView. onCreateView builds the request, starts the first
 * BackEndConnection and installs an empty adapter. processFinished then parses the reply into
 * mJSONarrayCompany, which fill_data turns into the data list behind a new adapter. A swipe,
 * pulling past the top, becoming visible again and tapping a status view all lead to
 * swipeUpdateOperation, which starts a new task. Replies that are not a company array show one of
 * four status views.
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
 * Implements AsyncResponseInterface so that each BackEndConnection it starts reports back through
 * processFinished.
 */
public class DeregisterFragment extends Fragment implements AsyncResponseInterface
{
    // Global parameters
     //JSONArray all companies
    private JSONArray mJSONarrayCompany;
    //Views initialised
    private View view,mErrorView,mEmptyView,mNoInternetView,mServerDownView,mProgressStartView,mRegisterOperationProgress;
    // RecyclerView and its layout manager,adapter
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Replaced by a new adapter on every setupAdapterData call rather than updated in place.
     */
    private companyAdapter mAdapter;
    //Swipe layout to refresh
    private SwipeRefreshLayout mSwipeRefreshLayout;
    // Handler used to delay UI activity
    private Handler mHandler;
    //Runnable
    private Runnable mRunnable;

    // Data to be filled
    private List<CompanyCardData> data;

    //Arguments if any passed to this
    private static final String ARG_PARAM1 = "Title";
    /**
     * Title from the newInstance arguments; it stays null when the fragment was created without
     * arguments.
     */
    private String title;

    //Async task variable and parameters send to Async task
    private BackEndConnection asyncTask;
    /**
     * Form fields for every request, the tag and the usn. They are built once in onStartOfActivity
     * and reused by each later task.
     */
    private List<KeyValuePair> requestreceiveObject;

    /**
     * Stops setUserVisibleHint from refreshing until onStartOfActivity has started the first
     * fetch.
     */
    private boolean firstOpening;


    /**
     * Stores the title in the arguments bundle so that it survives the system recreating the
     * fragment.
     */
    public static DeregisterFragment newInstance(String title) {
        DeregisterFragment fragment = new DeregisterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, title);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Empty public constructor, needed because the framework recreates fragments through it.
     */
    public DeregisterFragment() {}


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the plain constructor was used directly.
        if (getArguments() != null)
        {
            title = getArguments().getString(ARG_PARAM1);
        }
        firstOpening = true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        view =  inflater.inflate(R.layout.fragment_deregister, container, false);

        //Init all views
        mRecyclerView = view.findViewById(R.id.deregister_recycler_view);
        // Every view lookup must come before the setup calls below, because those calls attach
        // listeners to these fields.
        mSwipeRefreshLayout = view.findViewById(R.id.deregister_swipe_container);
        mProgressStartView = view.findViewById(R.id.progress_start_view);
        mNoInternetView = view.findViewById(R.id.no_internet_view);
        mEmptyView = view.findViewById(R.id.empty_view);
        mErrorView = view.findViewById(R.id.error_view);
        mServerDownView = view.findViewById(R.id.server_down_view);
        mRegisterOperationProgress = view.findViewById(R.id.reg_dereg_operation_progress);

        //set all views parameters
        mProgressStartView.setVisibility(View.VISIBLE);
        // mHandler is created only here. If no view was ever created, onDestroy's call on it fails
        // and the empty catch there swallows the error.
        mHandler = new Handler();
        setupOverScroll();
        setupOnRefresh();
        setupOnListClicked();
        setupOnRecyclerViewScroll();

        //call startup functions
        onStartOfActivity();
        // Must run after onStartOfActivity, which sets mJSONarrayCompany to an empty array;
        // otherwise fill_data would read a null array. The list therefore starts empty and is
        // filled when processFinished arrives.
        setupAdapterData();

        //setup RecyclerView
        mRecyclerView.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(view.getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        return view;

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try
        {
            // mHandler is null if onCreateView never ran, and the empty catch absorbs that.
            mHandler.removeCallbacksAndMessages(null);
        }
        catch (Exception e){}
        // Only the newest task is referenced, because runServerAsyncTask overwrites asyncTask.
        // Cancelling makes BackEndConnection.onCancelled clear its running flag, so doInBackground
        // returns null at its next check. AsyncTask then calls onCancelled instead of
        // onPostExecute, so processFinished does not run on a destroyed fragment.
        if ((asyncTask!=null) && ((asyncTask.getStatus()== AsyncTask.Status.PENDING)||(asyncTask.getStatus()== AsyncTask.Status.RUNNING)))
        {
            asyncTask.cancel(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // This checks isVisible() rather than the isVisibleToUser argument. Any hint change on a
        // shown fragment after the first load therefore triggers a refresh, and the bottom sheet
        // is closed in every case.
        if(isVisible() && !firstOpening)
        {
            callSwipeRefresh();
        }
        try
        {
            ((RegisterDeregister)getActivity()).closeBottomSheet();
        }
        catch (Exception e){}
    }

    public void deleteItem(int position)
    {
        // Forwards to the adapter; position indexes the adapter's current list.
        mAdapter.deleteItem(position);
    }
    /**
     * true means the operation has finished: the progress overlay is hidden and the list is
     * fetched again. false means it has started and the overlay is shown. Exceptions, such as
     * views not yet inflated, are swallowed.
     */
    public void deregisterOperationProgress(boolean operationState)
    {
        try
        {
            if(operationState)
            {
                //operation complete hide progress bar
                mRegisterOperationProgress.setVisibility(View.GONE);
                swipeUpdateOperation();
            }
            else
            {
                //operation started setting progress circle visible
                mRegisterOperationProgress.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e){}
    }


    //----------------------------------------------FUNCTIONALITY SUPPORT FUNCTIONS-----------------------------------------------------------------------//
    //Interface on item of RecyclerView clicked call back function
    public void setupOnListClicked()
    {
        // position indexes the data field, which setupAdapterData replaces on each load, so it
        // matches the cards on screen. Each detail string is the localized label, then " : ", then
        // the value; a job location of X gives the companyJobLocation text followed by " : X".
        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener()
        {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                String CID,name,jobLoc,dod,ldf;
                CID = data.get(position).getCid();
                name = data.get(position).getName();
                jobLoc = getString(R.string.companyJobLocation)+" : "+data.get(position).getJobLocation();
                dod = getString(R.string.companyDOD)+" : "+data.get(position).getDateOfDrive();
                ldf = getString(R.string.companyLDF)+" : "+data.get(position).getLastDate();
                ((RegisterDeregister)getActivity()).setBottomSheet(position,CID,name,jobLoc,dod,ldf);
            }
        });
    }
    //Setup OverScroll animationfor recyclerView
    public void setupOverScroll()
    {
        // Pulling the list past its top edge (the start side in vertical orientation) starts the
        // same refresh as a swipe. Each new drag from that side starts another request.
        OverScrollDecoratorHelper.setUpOverScroll(mRecyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL).setOverScrollStateListener(
                new IOverScrollStateListener()
                {
                    @Override
                    public void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState)
                    {
                        if (newState == IOverScrollState.STATE_DRAG_START_SIDE)
                        {
                            callSwipeRefresh();
                        }
                    }
                });
    }
    //onscroll close bottom sheet
    public void setupOnRecyclerViewScroll()
    {
        // Any change of scroll state, including the start of a drag, closes the activity's bottom
        // sheet. The try absorbs a detached fragment or a host that is not RegisterDeregister.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try
                {
                    ((RegisterDeregister)getActivity()).closeBottomSheet();
                }
                catch (Exception e){}
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }
    //refresh of swipe layout
    public void setupOnRefresh()
    {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                //hide all layouts
                swipeUpdateOperation();
            }
        });
    }
    //swipe update operation
    public void swipeUpdateOperation()
    {
        //hide all layouts
        mEmptyView.setVisibility(View.GONE);
        // Only the status views are hidden here; processFinished makes the RecyclerView visible
        // again only when the reply is a good array.
        mErrorView.setVisibility(View.GONE);
        mServerDownView.setVisibility(View.GONE);
        mNoInternetView.setVisibility(View.GONE);
        //start server ops
        runServerAsyncTask();
    }
    //call function for swipelayout
    public void callSwipeRefresh()
    {
        // Posting to the layout sets the spinner once the layout can take it. setRefreshing(true)
        // does not fire OnRefreshListener, so the fetch is started explicitly.
        mSwipeRefreshLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                mSwipeRefreshLayout.setRefreshing(true);
                // Fetching data from server
                swipeUpdateOperation();
            }
        });
    }

    public void onStartOfActivity()
    {
        // The request must exist before the task runs, because execute passes requestreceiveObject
        // as the task's parameter list.
        setupReceiveJSONRequestData();
        // An empty array lets setupAdapterData, called next in onCreateView, build an empty list
        // instead of reading null.
        mJSONarrayCompany = new JSONArray();
        runServerAsyncTask();
        // Cleared only after the first fetch has started, which allows setUserVisibleHint to
        // refresh from then on.
        firstOpening = false;
    }




    //-------------------------DATA CALLS FOR TESTING AND FILL DATA----------------------------------//



    public List<CompanyCardData> fill_data()
    {
        // Every card built by this method carries true for this flag.
        Boolean futureCompanies = true;
        List<CompanyCardData> data = new ArrayList<>();
        //build card data from the company JSON array
        for(int i=0;i<mJSONarrayCompany.length();i++)
        {
            try
            {
                JSONObject obj;
                String cid,companyName,category,jobLocation,jobProfile,dateOfDrive,lastDate;
                // A JSONException while reading this element skips only this card; the other
                // elements are still added.
                obj = (JSONObject) mJSONarrayCompany.get(i);

                // Each field is read on its own, so a missing key gives an empty string and the
                // card is still added. For example, {"CID":"7","CompanyName":"X"} gives a card
                // with those two values and five empty ones.
                try {cid = obj.getString("CID");} catch (Exception e) {cid="";e.printStackTrace();}
                try {companyName = obj.getString("CompanyName");} catch (Exception e) {companyName="";e.printStackTrace();}
                try {category = obj.getString("Category");} catch (Exception e) {category="";e.printStackTrace();}
                try {jobLocation = obj.getString("JobLocation");} catch (Exception e) {jobLocation="";e.printStackTrace();}
                try {jobProfile = obj.getString("JobProfile");} catch (Exception e) {jobProfile="";e.printStackTrace();}
                try {dateOfDrive = obj.getString("DOD");} catch (Exception e) {dateOfDrive="";e.printStackTrace();}
                try {lastDate = obj.getString("LDF");} catch (Exception e) {lastDate="";e.printStackTrace();}
                // JobProfile is passed before JobLocation.
                data.add(new CompanyCardData(cid,companyName,category,jobProfile,jobLocation,dateOfDrive,lastDate,futureCompanies));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return data;
    }
    public void getJSONobj()
    {
        try
        {
            // Replaces the array with the bundled dummy asset; on a parse error the previous array
            // is kept.
            mJSONarrayCompany = new JSONArray(loadJSONFromAsset());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    public String loadJSONFromAsset()
    {
        String json = null;
        try {
            InputStream is = getActivity().getAssets().open("dummyAllCompanies.json");
            // The buffer is sized from available() and filled by a single read, then decoded as
            // UTF-8. Any IOException returns null.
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


    //-------------------------------ADAPTER SETUP AND DATA SETUP-------------------------------------//

    public void setupAdapterData()
    {
        // data is reassigned before the adapter is built, so the click handler's positions stay in
        // step with the new cards. view must already be inflated, since its context is used.
        data = fill_data();
        mAdapter = new companyAdapter(data,view.getContext());
        mRecyclerView.setAdapter(mAdapter);
    }




    //----------------------------SERVER CONNECTION----------------------------------------------//


    public void runServerAsyncTask()
    {
        //call async task get result in asyncresult
        asyncTask = new BackEndConnection();
        // A new task is made for each request, because an AsyncTask instance can be executed only
        // once. The listener is set before execute so that onPostExecute can reach
        // processFinished.
        asyncTask.responseInterface = this;
        asyncTask.execute(requestreceiveObject);
    }
    // Override for async interface process finished
    @Override
    public void processFinished(String output)
    {
        // Runs on the UI thread, called from BackEndConnection.onPostExecute.
        JSONObject obj;
        //done with loading slow and wait for swipe layout to finish
        mProgressStartView.setVisibility(View.GONE);
        // Stopping the spinner is posted to the main looper, so it runs after this callback and
        // after whichever branch below has updated the views.
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        //null from server
        if (output==null)
        {
            // BackEndConnection returns null on any exception, so network failures and
            // request-building failures both end on this view.
            NoInternetError();
        }
        //String length greater than death values
        // check if correct values obtained else set error attributes
        else if(output.length()>2)
        {
            // Only replies longer than two characters are parsed. "[]" and any other reply of two
            // characters or fewer take the empty branch at the end.
            try
            {
                //try to convert to json array
                new JSONArray(output);
            }
            catch (Exception e)
            {
                // Any longer output that is not a JSON array goes to the no-internet view here,
                // unless it starts as a JSON object: the server's error reply, handled below.
                if (!output.trim().startsWith("{"))
                {
                    NoInternetError();
                    return;
                }
            }
            // The reply is parsed a second time here. For an array reply this succeeds and the
            // adapter is rebuilt from it.
            try
            {
                //try to convert to JsonArray if able updtae and show
                mJSONarrayCompany = new JSONArray(output);
                setupAdapterData();
                mRecyclerView.setVisibility(View.VISIBLE);
                Log.d("NPK" , "Good Response : initialising RecyclerView");
            }
            catch (JSONException e)
            {
                try
                {
                    //Catch other errors and set error visibility and as per code
                    obj = new JSONObject(output);
                    // A missing Error key, or a missing ErrorType when Error is true, throws and
                    // leads to RequestDataError. With Error false, or an ErrorType other than 1 or
                    // 100, no status view is shown. Example: {"Error":true,"ErrorType":100} fails
                    // both array parses, starts with "{", and shows the server-down view.
                    if(obj.getBoolean("Error"))
                    {
                        if(obj.getInt("ErrorType")==1)
                            Error1();
                        if(obj.getInt("ErrorType")==100)
                            Error100();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // Also reached when the reply starts with "{" but is not a valid JSON object.
                    RequestDataError();
                }
            }
        }
        else
        {
            //nothing found display a text box saying nothing found
            mJSONarrayCompany = new JSONArray();
            setupAdapterData();
            NothingShown();
        }
    }


    /**
     * Unlike the error views, this leaves the RecyclerView's visibility unchanged;
     * setupAdapterData has already emptied the list.
     */
    public void NothingShown()
    {
        try
        {
            //hide all views and open mEmptyView
            ((RegisterDeregister)getActivity()).closeAppBarLayout();
            mEmptyView.setVisibility(View.VISIBLE);
            // Setting the listener again replaces the previous one, so repeated empty replies do
            // not stack handlers.
            mEmptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callSwipeRefresh();
                    mEmptyView.setVisibility(View.GONE);
                }
            });
        }
        catch (Exception e){}
    }

    /**
     * Shown for a backend reply with ErrorType 1. If getActivity() is null after detach,
     * closeAppBarLayout throws before the view is shown, and the exception is swallowed.
     */
    public void Error1()
    {
        //hide all views and open mErrorView
        try
        {
            //hide all views and open mErrorView
            ((RegisterDeregister)getActivity()).closeAppBarLayout();
            mRecyclerView.setVisibility(View.INVISIBLE);
            mErrorView.setVisibility(View.VISIBLE);
            mErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callSwipeRefresh();
                    mErrorView.setVisibility(View.GONE);
                }
            });
        }
        catch (Exception e){}
    }

    /**
     * Shows the same server-down view as RequestDataError, here for a reply with ErrorType 100.
     */
    public void Error100()
    {
        try
        {
            //hide all views and open mServerDownView
            ((RegisterDeregister)getActivity()).closeAppBarLayout();
            mRecyclerView.setVisibility(View.INVISIBLE);
            mServerDownView.setVisibility(View.VISIBLE);
            mServerDownView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callSwipeRefresh();
                    mServerDownView.setVisibility(View.GONE);
                }
            });
        }
        catch (Exception e){}
    }


    //connction erorr
    public void NoInternetError()
    {
        // Reached for a null reply, or for a longer reply that neither parses as an array nor
        // starts with "{". Tapping the view hides it and retries.
        try
        {
            //hide all views and open mNointernetView
            ((RegisterDeregister)getActivity()).closeAppBarLayout();
            mRecyclerView.setVisibility(View.INVISIBLE);
            mNoInternetView.setVisibility(View.VISIBLE);
            mNoInternetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callSwipeRefresh();
                    mNoInternetView.setVisibility(View.GONE);

                }
            });
        }
        catch (Exception e){}
    }

    //request data error from backend side
    public void RequestDataError()
    {
        // Reached when a reply starting with "{" cannot be read as an error object.
        try
        {
            //hide all views and open mServerDownView
            ((RegisterDeregister)getActivity()).closeAppBarLayout();
            mRecyclerView.setVisibility(View.INVISIBLE);
            mServerDownView.setVisibility(View.VISIBLE);
            mServerDownView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callSwipeRefresh();
                    mServerDownView.setVisibility(View.GONE);
                }
            });
        }
        catch (Exception e){}
    }

    //-----------------------------JSON REQ AND RESPONSE SETUP--------------------------------------//

    public void setupReceiveJSONRequestData()
    {
        try {
            //add tag and register number to request object
            requestreceiveObject = new ArrayList<>();
            requestreceiveObject.add(new KeyValuePair("tag", PHPdetails.getViewDeregisterFromCompanyTag()));
            String RegisterNumber;
            // The in-memory value from PersonalDetails is preferred. Otherwise the value is read
            // from the private preferences file under its key, and it stays null if neither source
            // has it.
            if (PersonalDetails.getRegisterNumber()!=null)
            {
                RegisterNumber = PersonalDetails.getRegisterNumber();
            }
            else
            {
                SharedPreferences sharedPreferences;
                String SharedPreferenceTag = PersonalDetails.getSharedPreferenceTag();
                String SPRegisterNumberKey = PersonalDetails.getSPRegisterNumberKey();
                // Needs the inflated view for its context, which is why this runs from
                // onCreateView after inflation.
                sharedPreferences = view.getContext().getSharedPreferences(SharedPreferenceTag,Context.MODE_PRIVATE);
                RegisterNumber = sharedPreferences.getString(SPRegisterNumberKey,null);
            }
            requestreceiveObject.add(new KeyValuePair("usn", RegisterNumber));
        } catch (Exception e) {
            // An exception after the tag was added leaves a list holding only the tag, and that
            // list is still sent.
            e.printStackTrace();
        }
    }
}
