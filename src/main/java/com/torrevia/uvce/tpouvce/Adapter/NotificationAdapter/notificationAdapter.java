/*
 * Shows a list of NotificationCardData in a RecyclerView. onCreateViewHolder inflates a
 * notification_cardview row, onBindViewHolder copies the title, body and date of the entry at that
 * position into it, and getItemCount reports the list size. The caller's list reference is kept as
 * is, so later changes to it show after the adapter is notified.
 */
package com.torrevia.uvce.tpouvce.Adapter.NotificationAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrevia.uvce.tpouvce.R;

import java.util.Collections;
import java.util.List;

public class notificationAdapter extends RecyclerView.Adapter<Notification_View_Holder>{

    List<NotificationCardData> list = Collections.emptyList();
    Context context;

    public notificationAdapter(List<NotificationCardData> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public Notification_View_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View notificationView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_cardview,parent, false);
        return new Notification_View_Holder(notificationView);
    }

    @Override
    public void onBindViewHolder(Notification_View_Holder holder, int position) {
        // The values are shown exactly as stored, with no labels or formatting.
        holder.cTitle.setText(list.get(position).getTitle());
        holder.cBody.setText(list.get(position).getBody());
        holder.cDate.setText(list.get(position).getDate());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView_notification) {
        super.onAttachedToRecyclerView(recyclerView_notification);
    }


}
