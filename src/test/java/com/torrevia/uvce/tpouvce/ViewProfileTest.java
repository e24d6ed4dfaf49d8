/*
 * Robolectric checks of the profile screen: it loads the signed-in student's profile from
 * BackendServer into a table of label and value rows, leaving out empty fields, and each kind of
 * reply passed to processFinished is expected to pick the table, the error view, the no-internet
 * view or a snackbar. rows reads the table back into a label-to-value map that both tests compare.
 * Tapping a status view or calling the refresh listener reloads the table.
 */
package com.torrevia.uvce.tpouvce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ViewProfileTest extends BackendTestSupport {

    /** Label to value of each filled row; the divider rows carry no text. */
    private static Map<String, String> rows(ViewProfile activity) {
        TableLayout table = activity.findViewById(R.id.view_profile_table_layout);
        // LinkedHashMap keeps table order; a repeated label would overwrite its earlier value, so
        // the map's size counts distinct labels.
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            String label = ((TextView) row.getChildAt(0)).getText().toString();
            // The first cell is the label and the second the value; a row with an empty label is a
            // divider.
            if (!label.isEmpty()) {
                rows.put(label, ((TextView) row.getChildAt(1)).getText().toString());
            }
        }
        return rows;
    }

    @Test
    public void profileShowsARowPerFilledFieldAndRefreshes() {
        signedIn(ASHA);
        ViewProfile activity = Robolectric.buildActivity(ViewProfile.class).setup().get();
        // Waits until at least one filled row exists, that is, until the profile reply has been
        // drawn.
        await(() -> !rows(activity).isEmpty());

        Map<String, String> rows = rows(activity);
        assertEquals("Asha", rows.get(activity.getString(R.string.first_name)));
        assertEquals("Asha Rao", rows.get(activity.getString(R.string.full_name)));
        // Tenth is seeded as 91.2 and expected with a percent sign appended.
        assertEquals("91.2 %", rows.get(activity.getString(R.string.tenth)));
        assertEquals("4120", rows.get(activity.getString(R.string.cet_rank)));
        // Empty (MiddleName, SemSeven, SemEight), "null" (AlternateNo) and null (MEAggr) are skipped.
        assertEquals(26, rows.size());
        assertFalse(rows.containsKey(activity.getString(R.string.middle_name)));
        assertFalse(rows.containsKey(activity.getString(R.string.alternate_mob_no)));
        assertFalse(rows.containsKey(activity.getString(R.string.sem8)));
        assertFalse(rows.containsKey(activity.getString(R.string.me_aggr)));
        // 26 filled rows plus 25 divider rows, one between each neighbouring pair.
        assertEquals(26 + 25, ((TableLayout) activity.findViewById(R.id.view_profile_table_layout)).getChildCount());

        // Feeding a null reply directly shows the no-internet view without touching the network.
        activity.processFinished(null);
        assertTrue(shown(activity.findViewById(R.id.no_internet_view)));
        SwipeRefreshLayout swipe = activity.findViewById(R.id.view_profile_swipe_container);
        // Calls the swipe container's private listener; the no-internet view is expected hidden at
        // once and the table back once the reload completes.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertFalse(shown(activity.findViewById(R.id.no_internet_view)));
        await(() -> shown(activity.findViewById(R.id.view_profile_table_layout)));
        assertEquals(26, rows(activity).size());
    }

    @Test
    public void repliesPickTheStatusViewAndTappingRetries() {
        signedIn(ASHA);
        ViewProfile activity = Robolectric.buildActivity(ViewProfile.class).setup().get();
        View table = activity.findViewById(R.id.view_profile_table_layout);
        await(() -> !rows(activity).isEmpty());

        // "[]" is expected to count as an error reply: the error view replaces the table.
        activity.processFinished("[]");
        View error = activity.findViewById(R.id.error_view);
        assertTrue(shown(error));
        assertFalse(shown(table));
        // Tapping the error view retries: it hides at once and the table returns after the reload.
        error.performClick();
        assertFalse(shown(error));
        await(() -> shown(table));

        // Text that is not JSON is expected to show the no-internet view, which also retries when
        // tapped.
        activity.processFinished("not json");
        View offline = activity.findViewById(R.id.no_internet_view);
        assertTrue(shown(offline));
        offline.performClick();
        await(() -> shown(table));

        // An empty reply only raises a snackbar on the parent view; the table stays visible.
        activity.processFinished("");
        assertEquals("There has been some problem. Please try again later or contact the TPO",
                snackbarText(activity.findViewById(R.id.view_profile_parent)));
        assertTrue(shown(table));

        // An object with Error true and ErrorType 1 also brings back the error view.
        activity.processFinished("{\"Error\":true,\"ErrorType\":1}");
        assertTrue(shown(error));
        assertFalse(shown(table));
    }
}
