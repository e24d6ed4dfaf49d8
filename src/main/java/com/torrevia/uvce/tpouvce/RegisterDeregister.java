/*
 * Runs a two-tab screen, Register and Deregister, each backed by a fragment, with a bottom sheet
 * that shows one company's details and the action button for the selected tab. setBottomSheet
 * stores a row position and company id and fills the sheet. A button press then builds a
 * tag/usn/cid key-value list, hands it to BackEndConnection, tells the fragment to delete that row
 * and closes the sheet. processFinished takes the reply string, re-enables tab switching, updates
 * the fragment's progress state and picks a Snackbar message from the JSON fields Error,
 * ErrorType, CompanyName and MultiProfile. The isAtRegisterOperation flag, set on each press,
 * decides which wording every message uses.
 */
package com.torrevia.uvce.tpouvce;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torrevia.uvce.tpouvce.Helpers.AsyncResponseInterface;
import com.torrevia.uvce.tpouvce.Helpers.BackEndConnection;
import com.torrevia.uvce.tpouvce.Helpers.KeyValuePair;
import com.torrevia.uvce.tpouvce.Helpers.PHPdetails;
import com.torrevia.uvce.tpouvce.Helpers.PersonalDetails;
import com.torrevia.uvce.tpouvce.register_deregister.DeregisterFragment;
import com.torrevia.uvce.tpouvce.register_deregister.RegisterFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDeregister extends AppCompatActivity implements AsyncResponseInterface {

    private AppBarLayout mAppBarLayout;
    /**
     * blockViewPager is made visible when a request is sent and hidden again in processFinished,
     * through userChangeTabsAbility.
     */
    private View mBottomSheet, blockViewPager;
    /**
     * Static, so the sheet's click listener and closeBottomSheet reach it through the class name.
     * It stays null if BottomSheetBehavior.from fails in onCreate, and the try blocks around its
     * uses then swallow the resulting exception.
     */
    private static BottomSheetBehavior bottomSheetBehavior;
    private View mRegisterDeregisterLayout;
    private TabLayout tabLayout;
    private TabsAdapter adapter;
    private ViewPager viewPager;
    public Button cRegisterButton, cDeregisterButton;
    public TextView cCompanyName, cJobLocation, cDOD, cLDF, cBranches;
    /**
     * position and cid come from the latest setBottomSheet call, and both button handlers act on
     * them, so a press targets the company last shown in the sheet.
     */
    private int position;
    private String cid;
    /**
     * Rebuilt on every press by the matching set...JSONRequestData method and then sent by
     * run...ServerAsyncTask, so building must come first.
     */
    private List<KeyValuePair> requestRegisterObject;
    private List<KeyValuePair> requestDeregisterObject;
    /**
     * True for register and false for deregister; it is set at the start of each button handler
     * and read by processFinished and each message method.
     */
    private boolean isAtRegisterOperation;
    /**
     * Position of the row last expanded in the sheet. The starting value -1 matches no row, so the
     * first setBottomSheet call always expands.
     */
    int lastPos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_deregister);

        final Toolbar toolbar = findViewById(R.id.register_deregister_toolbar);
        setSupportActionBar(toolbar);

        cRegisterButton = findViewById(R.id.register_button);
        cDeregisterButton = findViewById(R.id.deregister_button);
        cCompanyName = findViewById(R.id.bottom_sheet_company_name);
        cJobLocation = findViewById(R.id.company_job_location);
        cDOD = findViewById(R.id.company_dod);
        cLDF = findViewById(R.id.company_ldf);

        cBranches = findViewById(R.id.company_branches);
        // With the branches line hidden, cLDF gets a 40 px bottom padding (setPadding takes
        // pixels) and keeps its other three paddings.
        cBranches.setVisibility(View.GONE);
        cLDF.setPadding(cLDF.getPaddingLeft(),cLDF.getPaddingTop(),cLDF.getPaddingRight(),40);
        mRegisterDeregisterLayout = findViewById(R.id.register_deregister_main_layout);
        tabLayout = findViewById(R.id.register_deregister_tab_layout);
        mBottomSheet = findViewById(R.id.modal_bottom_sheet);
        mAppBarLayout = findViewById(R.id.register_deregister_appbar_layout);
        viewPager = findViewById(R.id.register_deregister_viewpager);
        blockViewPager = findViewById(R.id.block_view_pager);

        // Tab 0 (Register) is selected first, so its button starts visible; onTabSelected swaps
        // the two buttons afterwards.
        cRegisterButton.setVisibility(View.VISIBLE);

        // The adapter has to be set before tabLayout.setupWithViewPager below, so the tabs take
        // their titles from getPageTitle.
        setupViewPager(viewPager);

        // BottomSheetBehavior.from throws IllegalArgumentException when the view is not a
        // CoordinatorLayout child with a bottom sheet behavior.
        try {
            bottomSheetBehavior = BottomSheetBehavior.from(mBottomSheet);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Tapping the sheet itself collapses it.
        mBottomSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    RegisterDeregister.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }catch (Exception ignored){}
            }
        });
        // getSupportActionBar can return null; the catch lets setup go on without the up arrow.
        try {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ignored) {
        }
        tabLayout.setupWithViewPager(viewPager);
        setupOnTabSelectedListener();
        onClickRegisterDeregister();
    }

    public void setBottomSheet(final int position, final String cid, final String companyName, final String jobLocation, final String dod,
                               final String ldf) {
        /*
         *   State STATE_HIDDEN has value 5
         *   State STATE_EXPANDED has value 3
         *   State STATE_COLLAPSED has value 4
         */
        this.position = position;
        this.cid = cid;
        try {
            // Toggle on repeat taps: tapping row 3 expands the sheet and sets lastPos to 3;
            // tapping row 3 again while it is expanded collapses it; a third tap finds it
            // collapsed and expands it again. A tap on a different row always refills the texts
            // and expands.
            if(bottomSheetBehavior.getState()!=BottomSheetBehavior.STATE_COLLAPSED &&
                    lastPos==position){
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }else {
                cCompanyName.setText(companyName);
                cJobLocation.setText(jobLocation);
                cDOD.setText(dod);
                cLDF.setText(ldf);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                lastPos = position;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Collapses only from STATE_EXPANDED, so a hidden or already collapsed sheet is left as it is.
     */
    public void closeBottomSheet(){
        try{
            if(RegisterDeregister.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                RegisterDeregister.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }catch (Exception ignored){}
    }

    public void closeAppBarLayout(){
        // Collapses the app bar.
        mAppBarLayout.setExpanded(false);
    }

    public void setupOnTabSelectedListener(){
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                RegisterDeregister.this.closeBottomSheet();
                // Position 0 is Register, matching the order fragments are added in
                // setupViewPager.
                if(tab.getPosition() == 0){
                    cRegisterButton.setVisibility(View.VISIBLE);
                    cDeregisterButton.setVisibility(View.GONE);
                }else {
                    cRegisterButton.setVisibility(View.GONE);
                    cDeregisterButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                RegisterDeregister.this.closeBottomSheet();
                try {
                    // instantiateItem on a FragmentPagerAdapter returns the fragment already
                    // attached for that page when there is one, so the refresh reaches the
                    // fragment on screen; the cast is chosen by tab position.
                    if (tab.getPosition() == 0) {
                        ((RegisterFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem())).callSwipeRefresh();
                    } else if (tab.getPosition() == 1) {
                        ((DeregisterFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem())).callSwipeRefresh();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void setupViewPager(final ViewPager viewPager) {
        // Fragment order here fixes the tab positions, 0 Register and 1 Deregister, which every
        // position check in this class relies on.
        adapter = new TabsAdapter(getSupportFragmentManager());
        //Adding fragments here
        adapter.addFrag(RegisterFragment.newInstance("Register"), "Register");
        adapter.addFrag(DeregisterFragment.newInstance("Deregister"), "Deregister");
        viewPager.setAdapter(adapter);
    }

    public void onClickRegisterDeregister() {
        cRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set even when the network check fails. After the check the order
                // matters: tabs are blocked, the request list is built, and only then sent.
                RegisterDeregister.this.isAtRegisterOperation = true;
                if(!isNetworkAvailable()){
                    showNoInternetConnection();
                    return;
                }
                RegisterDeregister.this.userChangeTabsAbility(false);
                RegisterDeregister.this.setRegisterJSONRequestData(cid);
                RegisterDeregister.this.runRegisterServerAsyncTask();
                // The item at the stored position is deleted from the fragment right away, before
                // any reply. Progress is signalled with false here and with true in
                // processFinished.
                RegisterFragment rFragment = ((RegisterFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem()));
                rFragment.deleteItem(position);
                rFragment.registerOperationProgress(false);
                RegisterDeregister.this.closeBottomSheet();
            }
        });
        cDeregisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the register handler, using the deregister list and fragment.
                RegisterDeregister.this.isAtRegisterOperation = false;
                if(!isNetworkAvailable()){
                    showNoInternetConnection();
                    return;
                }
                RegisterDeregister.this.userChangeTabsAbility(false);
                RegisterDeregister.this.setDeregisterJSONRequestData(cid);
                RegisterDeregister.this.runDeregisterServerAsyncTask();
                DeregisterFragment dFragment = ((DeregisterFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem()));
                dFragment.deleteItem(position);
                dFragment.deregisterOperationProgress(false);
                RegisterDeregister.this.closeBottomSheet();
            }
        });
    }

    private void userChangeTabsAbility(boolean isEnable){
        // false shows blockViewPager and true hides it.
        blockViewPager.setVisibility(isEnable ? View.GONE : View.VISIBLE);
    }

    /**
     * Sends whatever requestRegisterObject holds now. This activity becomes the connection's
     * responseInterface, and its processFinished handles the reply string.
     */
    public void runRegisterServerAsyncTask() {
        BackEndConnection backEndConnection = new BackEndConnection();
        backEndConnection.responseInterface = this;
        backEndConnection.execute(requestRegisterObject);
    }

    public void runDeregisterServerAsyncTask() {
        BackEndConnection backEndConnection = new BackEndConnection();
        backEndConnection.responseInterface = this;
        backEndConnection.execute(requestDeregisterObject);
    }

    @Override
    public void processFinished(String response) {
        viewPager.setEnabled(true);
        // The fragment's progress call is made only when the operation and the selected tab agree.
        if (isAtRegisterOperation && tabLayout.getSelectedTabPosition() == 0) {
            ((RegisterFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem())).registerOperationProgress(true);
        }else if (!isAtRegisterOperation && tabLayout.getSelectedTabPosition() == 1) {
            ((DeregisterFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem())).deregisterOperationProgress(true);
        }
        userChangeTabsAbility(true);
        // A null reply, or one of at most two characters such as an empty JSON object, goes to
        // fallbackError. Longer text is parsed as JSON, and malformed text or a missing key also
        // ends in fallbackError through JSONException.
        if (response == null) {
            fallbackError();
        } else if (response.length() > 2) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // With Error true, ErrorType 0 and 2 each get their own message; any other type
                // returns without showing anything.
                if (jsonObject.getBoolean("Error")) {
                    String companyName = jsonObject.getString("CompanyName");
                    if(jsonObject.getInt("ErrorType")==0)
                        errorRegDereg(companyName);
                    else if(jsonObject.getInt("ErrorType")==2)
                        errorTimeExpired(companyName);
                    return;
                }
                String companyName = jsonObject.getString("CompanyName");
                // Short-circuit order means MultiProfile is read only for a register reply while
                // tab 0 is selected. If that key is missing, getBoolean throws and fallbackError
                // replaces the success message.
                if(isAtRegisterOperation && tabLayout.getSelectedTabPosition() == 0 && jsonObject.getBoolean("MultiProfile")){
                    Toast.makeText(getApplicationContext(),"This is a multiprofile company \nChose Profile in website",
                            Toast.LENGTH_LONG).show();
                }
                successRegDereg(companyName);
                Log.d("NPK", "Good Response : initialising RecyclerView");
            } catch (JSONException e) {
                fallbackError();
            }
        } else
            fallbackError();
    }

    public void successRegDereg(String companyName){
        // Built with empty text and given the styled text afterwards, so only the company name is
        // coloured.
        Snackbar snackbar = Snackbar.make(mRegisterDeregisterLayout, "", Snackbar.LENGTH_SHORT);
        Spannable wordtoSpan;
        if (isAtRegisterOperation)
            wordtoSpan = new SpannableString(companyName + " : Registration successful!");
        else
            wordtoSpan = new SpannableString(companyName + " : Deregistration successful!");
        // Only the name prefix is coloured: for "ABC : Registration successful!" the span covers
        // characters 0 to 3.
        wordtoSpan.setSpan(new ForegroundColorSpan(Color.CYAN), 0, companyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        snackbar.setText(wordtoSpan);
        snackbar.show();
    }

    /**
     * Handles null, too short or unparsable replies; with no company name to colour, it shows
     * plain text.
     */
    public void fallbackError(){
        Snackbar snackbar = Snackbar.make(mRegisterDeregisterLayout, "", Snackbar.LENGTH_SHORT);
        if (isAtRegisterOperation)
            snackbar.setText("Registration interrupted. Please try again!");
        else
            snackbar.setText("Deregistration interrupted. Please try again!");
        snackbar.show();
    }

    /**
     * Shown when the reply has Error true and ErrorType 0.
     */
    public void errorRegDereg(String companyName){
        Spannable wordtoSpan;
        if (isAtRegisterOperation) {
            wordtoSpan = new SpannableString(companyName + " : Registration interrupted. Please try again!");
        } else {
            wordtoSpan = new SpannableString(companyName + " : Deregistration interrupted. Please try again!");
        }
        wordtoSpan.setSpan(new ForegroundColorSpan(Color.CYAN), 0, companyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Snackbar snackbar = Snackbar.make(mRegisterDeregisterLayout, "", Snackbar.LENGTH_SHORT);
        snackbar.setText(wordtoSpan);
        snackbar.show();
    }

    /**
     * Shown when the reply has Error true and ErrorType 2.
     */
    public void errorTimeExpired(String companyName){
        Spannable wordtoSpan;
        if (isAtRegisterOperation)
            wordtoSpan = new SpannableString(companyName + " : Registration Closed");
        else
            wordtoSpan = new SpannableString(companyName + " : Deregistration closed");
        wordtoSpan.setSpan(new ForegroundColorSpan(Color.CYAN), 0, companyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Snackbar snackbar = Snackbar.make(mRegisterDeregisterLayout, "", Snackbar.LENGTH_SHORT);
        snackbar.setText(wordtoSpan);
        snackbar.show();
    }

    /**
     * Builds three pairs in order: tag from PHPdetails, usn for the student, and cid for the
     * chosen company.
     */
    public void setRegisterJSONRequestData(String cid) {
        try {
            requestRegisterObject = new ArrayList<>();
            requestRegisterObject.add(new KeyValuePair("tag", PHPdetails.getSubmitRegisterTag()));
            String registerNumber;
            // The in-memory register number is preferred. Otherwise it is read from the private
            // shared preferences under PersonalDetails' tag and key, and it stays null when no
            // value was saved.
            if (PersonalDetails.getRegisterNumber() != null)
                registerNumber = PersonalDetails.getRegisterNumber();
            else {
                String spTag = PersonalDetails.getSharedPreferenceTag();
                String spKey = PersonalDetails.getSPRegisterNumberKey();
                SharedPreferences mSharedPreferences = getApplicationContext().getSharedPreferences(spTag, MODE_PRIVATE);
                registerNumber = mSharedPreferences.getString(spKey, null);
            }
            requestRegisterObject.add(new KeyValuePair("usn", registerNumber));
            requestRegisterObject.add(new KeyValuePair("cid", cid));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same three-pair layout as setRegisterJSONRequestData, with the deregister tag.
     */
    public void setDeregisterJSONRequestData(String cid) {
        try {
            requestDeregisterObject = new ArrayList<>();
            requestDeregisterObject.add(new KeyValuePair("tag", PHPdetails.getSubmitDeregisterTag()));
            String registerNumber;
            if (PersonalDetails.getRegisterNumber() != null)
                registerNumber = PersonalDetails.getRegisterNumber();
            else {
                String spTag = PersonalDetails.getSharedPreferenceTag();
                String spKey = PersonalDetails.getSPRegisterNumberKey();
                SharedPreferences mSharedPreferences = getApplicationContext().getSharedPreferences(spTag, MODE_PRIVATE);
                registerNumber = mSharedPreferences.getString(spKey, null);
            }
            requestDeregisterObject.add(new KeyValuePair("usn", registerNumber));
            requestDeregisterObject.add(new KeyValuePair("cid", cid));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Holds the pager's fragments and their tab titles in two parallel lists, kept in step by
     * addFrag.
     */
    private static class TabsAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        /**
         * getCount reports this constant, not the list size, so addFrag must be called twice
         * before the adapter is used, or getItem would index past the list.
         */
        private static final int TAB_COUNT = 2;

        TabsAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        /**
         * Same list lookup as getItem, without going through the FragmentManager.
         */
        public Fragment getFrag(int pos){
            return mFragmentList.get(pos);
        }

        private void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline here.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void showNoInternetConnection() {
        // Uses LENGTH_LONG, unlike the result messages, which use LENGTH_SHORT.
        Snackbar snackbar = Snackbar.make(mRegisterDeregisterLayout, "", Snackbar.LENGTH_LONG);
        snackbar.setText("No Internet connection detected! Please try again later");
        snackbar.show();
    }
}
