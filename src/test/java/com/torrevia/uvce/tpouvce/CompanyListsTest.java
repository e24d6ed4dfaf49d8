/*
 * Tests the All companies and Registered companies screens against the server's data. Each test
 * signs a student in, waits until the list holds the expected number of cards and checks the first
 * card. It then runs two shared checks. searchAndSheet filters the list through the search view,
 * then opens and closes the bottom sheet by tapping a card. repliesPickTheirViews feeds
 * processFinished crafted replies and checks which state view each reply brings up. Both helpers
 * expect the list to start unfiltered and full.
 */
package com.torrevia.uvce.tpouvce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.torrevia.uvce.tpouvce.Helpers.AsyncResponseInterface;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** All companies and Registered companies: the same screen over two back-end lists. */
@RunWith(RobolectricTestRunner.class)
public class CompanyListsTest extends BackendTestSupport {

    /**
     * A list with no adapter yet counts as empty, so await can poll before the first reply
     * arrives.
     */
    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * One second of looper time lets the RecyclerView lay out the changed adapter before its
     * children are read.
     */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Checks the search and the bottom sheet of a company screen; first and last name its cards. */
    static void searchAndSheet(Activity activity, int listId, int searchId, String first, String last,
                               String query, String location, String branches) {
        RecyclerView list = activity.findViewById(listId);
        int all = count(list);
        SearchView search = activity.findViewById(searchId);
        search.setQuery(query, false);
        // The adapter count is expected to change at once, while the card views only change after
        // settle().
        assertEquals(1, count(list));
        settle();
        assertEquals(last, text(list.getChildAt(0), R.id.company_name));
        search.setQuery("", false);
        assertEquals(all, count(list));
        settle();
        assertEquals(first, text(list.getChildAt(0), R.id.company_name));

        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.modal_bottom_sheet));
        // The first tap on a card expands the sheet with that card's company, and a second tap on
        // the same card collapses it.
        list.getChildAt(0).performClick();
        settle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        assertEquals(first, ((TextView) activity.findViewById(R.id.bottom_sheet_company_name)).getText().toString());
        assertEquals("Job location : " + location,
                ((TextView) activity.findViewById(R.id.company_job_location)).getText().toString());
        assertEquals("Branches : " + branches,
                ((TextView) activity.findViewById(R.id.company_branches)).getText().toString());
        list.getChildAt(0).performClick();
        settle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
    }

    /** processFinished's branches on a company or notification screen, and tap-to-retry. */
    static void repliesPickTheirViews(Activity activity, int listId, int parentId) {
        AsyncResponseInterface screen = (AsyncResponseInterface) activity;
        RecyclerView list = activity.findViewById(listId);
        int all = count(list);

        // A null reply counts as no connection, and the offline view replaces the list. Tapping
        // the offline view fetches again and brings back the full list.
        screen.processFinished(null);
        View offline = activity.findViewById(R.id.no_internet_view);
        assertTrue(shown(offline));
        assertFalse(shown(list));
        offline.performClick();
        await(() -> shown(list) && !shown(offline));
        assertEquals(all, count(list));

        // An empty JSON array shows the empty view, and tapping that view must hide it again.
        screen.processFinished("[]");
        View empty = activity.findViewById(R.id.empty_view);
        assertTrue(shown(empty));
        empty.performClick();
        await(() -> !shown(empty));

        // An empty reply brings the generic problem snackbar. An HTML reply must not show the
        // offline view. An error object with ErrorType 100 shows the server-down view.
        screen.processFinished("");
        assertEquals("There has been some problem. Please try again later or contact the TPO",
                snackbarText(activity.findViewById(parentId)));
        screen.processFinished("<p>campusuvce maintenance</p>");
        assertFalse(shown(offline));
        screen.processFinished("{\"Error\":true,\"ErrorType\":100}");
        assertTrue(shown(activity.findViewById(R.id.server_down_view)));
        assertFalse(shown(offline));
    }

    @Test
    public void allCompaniesListsSearchesAndShowsDetails() {
        signedIn(RAVI);
        AllCompanies activity = Robolectric.buildActivity(AllCompanies.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.all_companies_recycler_view);
        // This student has four cards, and ASHA has two in the test below, as the server's data
        // holds.
        await(() -> count(list) == 4);
        settle();
        View card = list.getChildAt(0);
        assertEquals("Northwind Systems", text(card, R.id.company_name));
        assertEquals("Category : Dream", text(card, R.id.company_category));
        assertEquals("Profile : Software Engineer", text(card, R.id.company_profile));

        // The query QUANTIX matches Quantix Labs, so the search ignores case. Once the query is
        // cleared, Northwind Systems is first again.
        searchAndSheet(activity, R.id.all_companies_recycler_view, R.id.search_all_companies,
                "Northwind Systems", "Quantix Labs", "QUANTIX", "Bengaluru", "CSE, ECE");
        repliesPickTheirViews(activity, R.id.all_companies_recycler_view, R.id.all_companies_parent);
    }

    @Test
    public void registeredCompaniesListsTheStudentsRegistrations() {
        signedIn(ASHA);
        RegisteredCompanies activity = Robolectric.buildActivity(RegisteredCompanies.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.registered_companies_recycler_view);
        await(() -> count(list) == 2);
        settle();
        assertEquals("Category : Mass", text(list.getChildAt(0), R.id.company_category));

        searchAndSheet(activity, R.id.registered_companies_recycler_view, R.id.search_registered_companies,
                "Harbor Motors", "Quantix Labs", "labs", "Pune", "ME, EEE");
        repliesPickTheirViews(activity, R.id.registered_companies_recycler_view, R.id.registered_companies_parent);
    }
}
