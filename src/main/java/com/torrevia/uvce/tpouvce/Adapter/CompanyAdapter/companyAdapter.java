/*
 * Shows a list of CompanyCardData in a RecyclerView. onCreateViewHolder inflates a
 * company_cardview row, onBindViewHolder fills it from the entry at the same position, and
 * getItemCount reports the list size. The adapter stores the caller's list reference itself, so
 * deleteItem and the caller change the same list.
 */
package com.torrevia.uvce.tpouvce.Adapter.CompanyAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrevia.uvce.tpouvce.R;

import java.util.Collections;
import java.util.List;

public class companyAdapter extends RecyclerView.Adapter<Company_View_Holder>{

    /**
     * The empty default is replaced by the constructor's argument.
     */
    List<CompanyCardData> list = Collections.emptyList();
    Context context;

    public companyAdapter(List<CompanyCardData> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public Company_View_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View companyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.company_cardview,parent, false);
        return new Company_View_Holder(companyView);
    }

    @Override
    public void onBindViewHolder(Company_View_Holder holder, int position) {
        // A category "IT" is shown as "Category : IT" and a profile likewise with "Profile : ";
        // the name gets no label.
        String formatted_category  = "Category : " + list.get(position).getCategory();
        String formatted_profile  = "Profile : " + list.get(position).getProfile();
        holder.cName.setText(list.get(position).getName());
        holder.cCategory.setText(formatted_category);
        holder.cProfile.setText(formatted_profile);
    }

    /**
     * position must lie in 0..size-1 and the list must support removal. notifyItemRemoved
     * refreshes only that row, and rows after it shift up by one.
     */
    public void deleteItem(int position) {
        list.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView_company) {
        super.onAttachedToRecyclerView(recyclerView_company);
    }


}
