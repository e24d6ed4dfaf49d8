/*
 * Looks up the card and its name, category and profile text views in one inflated company row
 * once, so that binding can write to the fields directly instead of searching the layout each
 * time.
 */
package com.torrevia.uvce.tpouvce.Adapter.CompanyAdapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torrevia.uvce.tpouvce.R;

public class Company_View_Holder extends RecyclerView.ViewHolder{

    public CardView cardView;
    public TextView cName;
    public TextView cCategory;
    public TextView cProfile;

    public Company_View_Holder(View itemView) {
        super(itemView);
        // findViewById returns null when the row layout has no view with that id.
        cardView = itemView.findViewById(R.id.company_card_view);
        cName = itemView.findViewById(R.id.company_name);
        cCategory = itemView.findViewById(R.id.company_category);
        cProfile = itemView.findViewById(R.id.company_profile);
    }
}
