/*
 * Fetches the signed-in student's notifications from the backend and shows them as cards in a
 * pull-to-refresh list. onCreate builds the request (a tag plus the register number), starts it,
 * and attaches an adapter over an empty JSONArray. processFinished later receives the raw reply
 * and routes it to the list, the empty view, the no-internet view, the server-down view or a
 * snackbar, rebuilding the adapter when an array arrives. A swipe, or a tap on the empty,
 * server-down or no-internet view, hides the overlays and sends the same request again.
 */
package com.torrevia.uvce.tpouvce;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.torrevia.uvce.tpouvce.Adapter.NotificationAdapter.NotificationCardData;
import com.torrevia.uvce.tpouvce.Adapter.NotificationAdapter.notificationAdapter;
import com.torrevia.uvce.tpouvce.Helpers.AsyncResponseInterface;
import com.torrevia.uvce.tpouvce.Helpers.BackEndConnection;
import com.torrevia.uvce.tpouvce.Helpers.KeyValuePair;
import com.torrevia.uvce.tpouvce.Helpers.PHPdetails;
import com.torrevia.uvce.tpouvce.Helpers.PersonalDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity implements AsyncResponseInterface {

    private View mNotificationActivity;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private notificationAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * The card list given to the adapter. It is rebuilt from mJSONarrayNotification on every
     * setupAdapterData call.
     */
    private List<NotificationCardData> data;

    private View mProgressStartView;
    private View mNoInternetView;
    private View mErrorView;
    private View mServerDownView;
    private View mEmptyView;

    /**
     * The last successfully parsed notification array. It starts empty so fill_data can iterate
     * before any reply arrives.
     */
    private JSONArray mJSONarrayNotification;

    /**
     * The tag and usn pairs sent on every request. They are built once in onStartOfActivity and
     * reused by each refresh.
     */
    private List<KeyValuePair> requestObject;
    private BackEndConnection asyncTask;
    private TextView mEmptyViewText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        Toolbar toolbar = findViewById(R.id.notification_toolbar);
        setSupportActionBar(toolbar);

        mRecyclerView = findViewById(R.id.notification_recycler_view);
        mSwipeRefreshLayout = findViewById(R.id.notification_swipe_container);
        mNotificationActivity = findViewById(R.id.notification_activity);


        mProgressStartView = findViewById(R.id.progress_start_view);
        mNoInternetView = findViewById(R.id.no_internet_view);
        mEmptyView = findViewById(R.id.empty_view);
        mErrorView = findViewById(R.id.error_view);
        mServerDownView = findViewById(R.id.server_down_view);
        mEmptyViewText = findViewById(R.id.empty_text);
        mEmptyViewText.setText(getString(R.string.empty_notification));

        mRecyclerView.setNestedScrollingEnabled(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The order matters here. onStartOfActivity builds requestObject and creates the empty
        // array before the request is sent, and setupAdapterData then reads that array. Swapping
        // those two calls would make fill_data read a null array.
        setOverviewColor();
        setupOnRefresh();
        onStartOfActivity();
        setupAdapterData();

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            //TODO catch exception
        }
    }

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
     * Pull-to-refresh shows its own spinner. The listener only has to clear the overlays and
     * resend.
     */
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
     * Hides every overlay so a stale error does not stay on screen over the new result. The
     * progress view is not reset here; processFinished hides it.
     */
    public void swipeUpdateOperation() {
        mEmptyView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mServerDownView.setVisibility(View.GONE);
        mNoInternetView.setVisibility(View.GONE);
        runServerAsyncTask();
    }

    /**
     * Posting to the layout queues the work on the UI thread after the current frame. The spinner
     * is switched on programmatically, because a tap on an overlay does not trigger the swipe
     * gesture.
     */
    public void callSwipeRefresh() {
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                swipeUpdateOperation();
            }
        });
    }


    public void onStartOfActivity() {
        setupJSONRequestData();
        mJSONarrayNotification = new JSONArray();
        runServerAsyncTask();
    }

    public void setupAdapterData() {
        data = fill_data();
        mAdapter = new notificationAdapter(data, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Each field is read in its own try. A missing key leaves that field as an empty string while
     * the other fields are kept. For example, {"Title":"A","Date":"B"} yields a card ("A", "",
     * "B").
     */
    public List<NotificationCardData> fill_data() {
        List<NotificationCardData> data = new ArrayList<NotificationCardData>();

        String TAG_TITLE = "Title";
        String TAG_BODY = "Body";
        String TAG_DATE = "Date";
        for (int i = 0; i < mJSONarrayNotification.length(); i++) {
            JSONObject jsonObject;
            try {

                jsonObject = (JSONObject) mJSONarrayNotification.get(i);
                Log.d("NPK", "Notification " + i + " : " + jsonObject.toString());

                String title = "", body = "", date = "";
                try {
                    title = jsonObject.getString(TAG_TITLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    body = jsonObject.getString(TAG_BODY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    date = jsonObject.getString(TAG_DATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                data.add(new NotificationCardData(title, body, date));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * A new BackEndConnection is made per request. This activity is passed as responseInterface so
     * the reply reaches processFinished.
     */
    public void runServerAsyncTask() {
        asyncTask = new BackEndConnection();
        asyncTask.responseInterface = this;
        asyncTask.execute(requestObject);
    }


    @Override
    public void processFinished(String result) {

        mProgressStartView.setVisibility(View.GONE);
        // The spinner is stopped through a posted runnable, so it turns off on the next pass of
        // this thread's looper whatever branch follows.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        if (result == null) {
            noInternetError();
        } else if (result.length() > 2) {
            // This parse only decides the route. A body that starts as a JSON object is the
            // server's error reply and is handled below. Any other body that is not a JSON array
            // gets the snackbar if it contains "campusuvce" and the no-internet view otherwise,
            // then returns.
            try {
                new JSONArray(result);
            } catch (Exception e) {
                if (!result.trim().startsWith("{")) {
                    if (result.contains("campusuvce"))
                        serverErrorMsg();
                    else
                        noInternetError();

                    return;
                }
            }
            try {
                // Reached either for a valid array or for a body starting with "{". In the second
                // case this parse throws, and the catch below reads it as an error object.
                mJSONarrayNotification = new JSONArray(result);
                setupAdapterData();
                mRecyclerView.setVisibility(View.VISIBLE);
                Log.d("NPK", "Good Response : initialising RecyclerView");
            } catch (JSONException e) {
                try {
                    // An error object such as {"Error":true,"ErrorType":100} shows the server-down
                    // view. A body that is neither a valid array nor a valid object lands in the
                    // inner catch.
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("Error")) {
                        if (jsonObject.getInt("ErrorType") == 100) {
                            isError100();
                        }
                    }
                } catch (JSONException e1) {

                    e1.printStackTrace();
                    isRequestDataError();

                }
            }

        } else if (result.length() == 0) {
            serverErrorMsg();
        } else {
            // Rebuilding over an empty array clears any cards left from an earlier successful load
            // before the empty view is shown.
            mJSONarrayNotification = new JSONArray();
            setupAdapterData();
            nothingShown();
        }
    }

    /**
     * The empty view also serves as a retry button, so the list can be refreshed without a pull
     * gesture.
     */
    public void nothingShown() {
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callSwipeRefresh();
            }
        });
    }

    /**
     * Hides the list and shows the server-down view, with a tap starting a refresh.
     */
    public void isError100() {
        mRecyclerView.setVisibility(View.INVISIBLE);
        mServerDownView.setVisibility(View.VISIBLE);
        mServerDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callSwipeRefresh();
            }
        });
    }

    /**
     * Shows the same server-down view as isError100. It is used when the reply could not be parsed
     * as an array or an object.
     */
    public void isRequestDataError() {
        mRecyclerView.setVisibility(View.INVISIBLE);
        mServerDownView.setVisibility(View.VISIBLE);
        mServerDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callSwipeRefresh();
            }
        });
    }

    /**
     * Only a snackbar is shown here. The list and overlays keep their current visibility.
     */
    public void serverErrorMsg() {
        final Snackbar snackbar = Snackbar.make(mNotificationActivity, "", Snackbar.LENGTH_LONG);
        String msg = "There has been some problem. Please try again later or contact the TPO";
        snackbar.setText(msg);
        snackbar.show();
    }

    /**
     * Hides the list so the no-internet view is not drawn over stale cards. Tapping the view
     * retries.
     */
    public void noInternetError() {
        mRecyclerView.setVisibility(View.INVISIBLE);
        mNoInternetView.setVisibility(View.VISIBLE);
        mNoInternetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callSwipeRefresh();
            }
        });
    }

    /**
     * The register number comes from the in-memory cache first, then from private
     * SharedPreferences. If neither holds it, the usn value sent is null.
     */
    public void setupJSONRequestData() {
        try {
            requestObject = new ArrayList<>();

            requestObject.add(new KeyValuePair("tag", PHPdetails.getViewNotificationsTag()));

            String registerNumberValue;
            if (PersonalDetails.getRegisterNumber() != null) {
                registerNumberValue = PersonalDetails.getRegisterNumber();
            } else {
                String sPTag = PersonalDetails.getSharedPreferenceTag();
                String keyTag = PersonalDetails.getSPRegisterNumberKey();
                SharedPreferences sharedPrefs = getApplicationContext()
                        .getSharedPreferences(sPTag, Context.MODE_PRIVATE);
                registerNumberValue = sharedPrefs.getString(keyTag, null);
            }

            requestObject.add(new KeyValuePair("usn", registerNumberValue));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
