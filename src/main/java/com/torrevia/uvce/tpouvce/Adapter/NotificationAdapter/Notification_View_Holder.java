/*
 * Looks up the card and the title, body and date text views of one inflated notification row once,
 * so that binding can set their text directly without searching the layout again.
 */
package com.torrevia.uvce.tpouvce.Adapter.NotificationAdapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torrevia.uvce.tpouvce.R;

public class Notification_View_Holder extends RecyclerView.ViewHolder{

    public CardView cardView;
    public TextView cTitle;
    public TextView cBody;
    public TextView cDate;

    public Notification_View_Holder(View itemView) {
        super(itemView);
        // Each lookup yields null if notification_cardview lacks that id.
        cardView = itemView.findViewById(R.id.notification_card_view);
        cTitle = itemView.findViewById(R.id.notification_title);
        cBody = itemView.findViewById(R.id.notification_body);
        cDate = itemView.findViewById(R.id.notification_date);
    }
}
