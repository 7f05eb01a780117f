/*
 * Fills a RecyclerView from a list of FranProspect, one row per entry. onBindViewHolder writes the
 * business name and a count against the cap, and colours the row's top band by its site id.
 * MyViewHolder looks up the three views once per row view, so binding only sets text and colour.
 */
package com.galnefen.franchiseinsights;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.franchiseinsights.Objects.FranProspect;

import java.util.List;

/**
 * Binds one FranProspect per row: the business name and "count of cap", coloured by its lead
 * source like the settings accounts.
 */
public class FranProspectAdapter extends RecyclerView.Adapter<FranProspectAdapter.MyViewHolder> {

    private Context context;
    /**
     * The list is kept as passed, not copied, so changes to it show only after the adapter is
     * notified.
     */
    private List<FranProspect> values;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView business, count;
        RelativeLayout top;

        public MyViewHolder(View view) {
            super(view);
            business = (TextView) view.findViewById(R.id.business);
            count = (TextView) view.findViewById(R.id.count);
            top = (RelativeLayout) view.findViewById(R.id.top);
        }
    }

    public FranProspectAdapter(Context context, List<FranProspect> list) {
        this.context = context;
        this.values = list;
    }

    /**
     * Returns the same value as getItemCount. getCount and getItem are not part of
     * RecyclerView.Adapter.
     */
    public int getCount() {
        return values.size();
    }

    public FranProspect getItem(int position) {
        return values.get(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the row's own layout_ attributes are not applied, and RecyclerView
        // gives the row default layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_fran_prospect, null);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // equals is called on the site id, so it must not be null.
        String siteID = values.get(position).getSite_id();

        // Same site ids and header colours as the settings accounts: "4", "5", and "6", "7" or
        // "6,7". Any other id keeps the layout's background.
        if (siteID.equals("4")) {
            holder.top.setBackgroundColor(context.getColor(R.color.SettingFG1));
        } else if (siteID.equals("5")) {
            holder.top.setBackgroundColor(context.getColor(R.color.SettingFO1));
        } else if (siteID.equals("6") || siteID.equals("7") || siteID.equals("6,7")) {
            holder.top.setBackgroundColor(context.getColor(R.color.SettingFCom1));
        }

        holder.business.setText(values.get(position).getBusiness());
        // Example: count "3" and cap "10" read "3 of 10".
        holder.count.setText(values.get(position).getCount() + " of " + values.get(position).getCap());
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes when rows move.
        return position;
    }

    @Override
    public int getItemCount() {
        return values.size();
    }
}
