/*
 * Robolectric checks of the register and deregister screen against the in-memory BackendServer.
 * The register tab is expected to list the drives the student has not registered for and the
 * deregister tab those they have, and tapping a card opens a bottom sheet whose button moves the
 * drive across. start builds a fresh activity into the shared activity field, which root,
 * sheetState and the assertions read, so it must run first in each test. Back-end state is also
 * changed behind the screen with post, to prove that pulling, swiping and reselecting a tab reload
 * the lists.
 */
package com.torrevia.uvce.tpouvce;

import static com.torrevia.uvce.tpouvce.CompanyListsTest.count;
import static com.torrevia.uvce.tpouvce.CompanyListsTest.settle;
import static com.torrevia.uvce.tpouvce.CompanyListsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RegisterDeregisterTest extends BackendTestSupport {
    /**
     * Set by start and read by the helpers below; each call to start replaces it with a new
     * activity.
     */
    private RegisterDeregister activity;

    /**
     * tab 0 is the register list and 1 the deregister list; expected is the card count to wait
     * for, so the list comes back loaded and laid out. The tab change is settled before its list
     * is looked up.
     */
    private RecyclerView start(String usn, int tab, int expected) {
        signedIn(usn);
        activity = Robolectric.buildActivity(RegisterDeregister.class).setup().get();
        if (tab == 1) {
            ((TabLayout) activity.findViewById(R.id.register_deregister_tab_layout)).getTabAt(1).select();
            settle();
        }
        RecyclerView list = activity.findViewById(tab == 0 ? R.id.register_recycler_view : R.id.deregister_recycler_view);
        await(() -> count(list) == expected);
        settle();
        return list;
    }

    private View root() {
        return activity.findViewById(R.id.register_deregister_main_layout);
    }

    /**
     * Only laid-out children are searched, so the card must be on screen; a company that is not
     * found fails the test instead of clicking nothing.
     */
    private void tapCard(RecyclerView list, String company) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.company_name).equals(company)) {
                list.getChildAt(i).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError(company + " is not listed");
    }

    private int sheetState() {
        return BottomSheetBehavior.from(activity.findViewById(R.id.modal_bottom_sheet)).getState();
    }

    @Test
    public void registeringMovesTheDriveToTheDeregisterTab() throws Exception {
        // Four cards: this user is expected to have no registrations among the four companies
        // BackendServer seeds.
        RecyclerView list = start(RAVI, 0, 4);
        // The first tap opens the sheet; a second tap on the same card is expected to collapse it.
        tapCard(list, "Northwind Systems");
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheetState());
        // The text comes from Northwind Systems' seeded drive date, 2099-02-15, after a label.
        assertEquals("Date of drive : 2099-02-15",
                ((TextView) activity.findViewById(R.id.company_dod)).getText().toString());
        // On the register tab only the register button shows in the sheet; the deregister tab
        // reverses this below.
        assertTrue(shown(activity.findViewById(R.id.register_button)));
        assertFalse(shown(activity.findViewById(R.id.deregister_button)));
        tapCard(list, "Northwind Systems");
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState());

        // The sheet is reopened, since the previous tap collapsed it, before registering.
        tapCard(list, "Northwind Systems");
        activity.findViewById(R.id.register_button).performClick();
        // Checked without waiting: the card is expected to leave the list at the tap, before the
        // reply's snackbar arrives.
        assertEquals(3, count(list));
        await(() -> "Northwind Systems : Registration successful!".equals(snackbarText(root())));
        // Reads the back end directly to prove the registration was stored, not only shown.
        assertTrue(post("tag", "viewregcompanies", "usn", RAVI).contains("Northwind Systems"));

        ((TabLayout) activity.findViewById(R.id.register_deregister_tab_layout)).getTabAt(1).select();
        settle();
        RecyclerView registered = activity.findViewById(R.id.deregister_recycler_view);
        // One card: Northwind Systems is the only drive this user has registered for.
        await(() -> count(registered) == 1);
        assertTrue(shown(activity.findViewById(R.id.deregister_button)));
        assertFalse(shown(activity.findViewById(R.id.register_button)));
    }

    @Test
    public void deregisteringUndoesItAndAClosedDriveStays() throws Exception {
        // Two cards, matching the two registrations BackendServer seeds: Harbor Motors and Quantix
        // Labs.
        RecyclerView list = start(ASHA, 1, 2);
        tapCard(list, "Quantix Labs");
        activity.findViewById(R.id.deregister_button).performClick();
        assertEquals(1, count(list));
        await(() -> "Quantix Labs : Deregistration successful!".equals(snackbarText(root())));
        // In BackendServer, dereg lists the student's registrations and regcompanies every other
        // company, so Quantix Labs must have moved from one to the other.
        assertFalse(post("tag", "dereg", "usn", ASHA).contains("Quantix Labs"));
        assertTrue(post("tag", "regcompanies", "usn", ASHA).contains("Quantix Labs"));

        await(() -> count(list) == 1);
        settle();
        // Harbor Motors' last date, 2020-01-10, is already past, so BackendServer.submit refuses
        // it with ErrorType 2, which the activity words as deregistration closed.
        tapCard(list, "Harbor Motors");
        activity.findViewById(R.id.deregister_button).performClick();
        await(() -> "Harbor Motors : Deregistration closed".equals(snackbarText(root())));
        // The refused drive is still registered on the back end, and the list keeps its one card.
        assertTrue(post("tag", "dereg", "usn", ASHA).contains("Harbor Motors"));
        await(() -> count(list) == 1);
    }

    @Test
    public void repliesPickTheirMessages() {
        start(RAVI, 0, 4);
        // isAtRegisterOperation is private and picks the register or deregister wording, so it is
        // set by reflection instead of by tapping a button.
        ReflectionHelpers.setField(activity, "isAtRegisterOperation", true);
        // A null reply gives the interrupted message without a company name; ErrorType 0 adds the
        // name and ErrorType 2 reports the drive closed.
        activity.processFinished(null);
        assertEquals("Registration interrupted. Please try again!", snackbarText(root()));
        activity.processFinished("{\"Error\":true,\"ErrorType\":0,\"CompanyName\":\"Acme\"}");
        assertEquals("Acme : Registration interrupted. Please try again!", snackbarText(root()));
        activity.processFinished("{\"Error\":true,\"ErrorType\":2,\"CompanyName\":\"Acme\"}");
        assertEquals("Acme : Registration Closed", snackbarText(root()));
        // A success with MultiProfile true also raises a toast sending the student to the website.
        activity.processFinished("{\"Error\":false,\"CompanyName\":\"Acme\",\"MultiProfile\":true}");
        assertEquals("Acme : Registration successful!", snackbarText(root()));
        assertEquals("This is a multiprofile company \nChose Profile in website", ShadowToast.getTextOfLatestToast());

        ReflectionHelpers.setField(activity, "isAtRegisterOperation", false);
        // An empty object, with no Error field, is expected to be treated as a failed
        // deregistration.
        activity.processFinished("{}");
        assertEquals("Deregistration interrupted. Please try again!", snackbarText(root()));
    }

    @Test
    public void anErrorReplyShowsTheErrorViewOnBothTabs() {
        // BackendServer has no student with this USN, so its per-student list queries answer
        // ErrorType 1, which each tab is expected to show as its error view and not as the
        // no-internet view.
        signedIn("1UV15XX999");
        activity = Robolectric.buildActivity(RegisterDeregister.class).setup().get();
        for (int list : new int[]{R.id.register_recycler_view, R.id.deregister_recycler_view}) {
            // Looked up from the list's grandparent so each tab's own error view is checked;
            // findViewById on the activity would return only the first match.
            View page = (View) activity.findViewById(list).getParent().getParent();
            await(() -> shown(page.findViewById(R.id.error_view)));
            assertFalse(shown(page.findViewById(R.id.no_internet_view)));
        }
    }

    /**
     * Drags straight down from y 100 to 400 in 100-pixel steps 20 ms apart and lifts at 100 ms;
     * starting at the list's top, the test relies on this overscroll reaching the swipe
     * container's refresh.
     */
    private static void pullPastTheTop(RecyclerView list) {
        long down = SystemClock.uptimeMillis();
        float[] ys = {100, 200, 300, 400};
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 100, ys[3], 0));
    }

    @Test
    public void pullSwipeAndReselectingTheTabReload() throws Exception {
        RecyclerView list = start(RAVI, 0, 4);
        // Each post changes the back end behind the screen, so a drop in the count can only come
        // from a reload: four minus 101 leaves three.
        post("tag", "submitReg", "usn", RAVI, "cid", "101");
        pullPastTheTop(list);
        await(() -> count(list) == 3);

        post("tag", "submitReg", "usn", RAVI, "cid", "102");
        ((TabLayout) activity.findViewById(R.id.register_deregister_tab_layout)).getTabAt(0).select();
        await(() -> count(list) == 2);

        post("tag", "submitReg", "usn", RAVI, "cid", "104");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.register_swipe_container);
        // Reads SwipeRefreshLayout's private mListener and calls it, running the activity's
        // refresh handler without a gesture; this depends on the support library's field name.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        await(() -> count(list) == 1);

        // A new activity on the deregister tab: 101, 102 and 104 are now registered, so three
        // cards.
        RecyclerView registered = start(RAVI, 1, 3);
        post("tag", "submitDeReg", "usn", RAVI, "cid", "104");
        pullPastTheTop(registered);
        await(() -> count(registered) == 2);
    }
}
