/*
 * Robolectric check that the notifications screen, opened for a signed-in user, fills its list
 * from BackendServer, shows the first notification's title, body and date on a card, and hands the
 * reply cases to a check shared with the company lists.
 */
package com.torrevia.uvce.tpouvce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest extends BackendTestSupport {

    @Test
    public void notificationsShowAsCardsAndRepliesPickTheirViews() {
        signedIn(ASHA);
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.notification_recycler_view);
        // Two cards are expected because BackendServer seeds two notifications; the await holds
        // until the load has drawn them.
        await(() -> CompanyListsTest.count(list) == 2);
        CompanyListsTest.settle();
        // The first card is expected to hold the first seeded notification, so the list keeps the
        // reply's order.
        View card = list.getChildAt(0);
        assertEquals("Northwind Systems drive", CompanyListsTest.text(card, R.id.notification_title));
        assertEquals("Pre-placement talk on 14 Feb in the seminar hall.", CompanyListsTest.text(card, R.id.notification_body));
        assertEquals("2099-02-10", CompanyListsTest.text(card, R.id.notification_date));
        assertEquals(activity.getString(R.string.empty_notification),
                ((TextView) activity.findViewById(R.id.empty_text)).getText().toString());

        CompanyListsTest.repliesPickTheirViews(activity, R.id.notification_recycler_view, R.id.notification_activity);
    }
}
