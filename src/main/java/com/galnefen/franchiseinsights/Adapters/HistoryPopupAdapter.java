/*
 * Fills a popup list with HistoryPopup items, using the same list_item_activity row as the full
 * history list. Each row shows the item's name in both its name and message views. Only a
 * placeholder row whose name is exactly "No Activity" gets an icon. The context is used only to
 * load that icon's drawable.
 */
package com.galnefen.franchiseinsights.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.franchiseinsights.Objects.HistoryPopup;
import com.galnefen.franchiseinsights.R;

import java.util.List;

public class HistoryPopupAdapter extends RecyclerView.Adapter<HistoryPopupAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView icon;
        TextView message;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            icon = (ImageView) view.findViewById(R.id.icon);
            message = (TextView) view.findViewById(R.id.message);
        }
    }
    private Context context;
    private List<HistoryPopup> values;

    public HistoryPopupAdapter(Context context, List<HistoryPopup> values) {
        this.context = context;
        this.values = values;
    }

    public int getCount() {
        return values.size();
    }

    public HistoryPopup getItem(int position) {
        return values.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public HistoryPopupAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reusing HistoryAdapter's row layout gives this holder the same icon, name and message
        // view ids.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_activity, null);

        return new HistoryPopupAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final HistoryPopupAdapter.MyViewHolder holder, final int position) {



        holder.name.setText(values.get(position).getName());
        // The message view shows getName() as well, so each row displays the same text twice.
        holder.message.setText(values.get(position).getName());


        // getName() must not be null. Only the exact text "No Activity" sets an icon; every other
        // row has none.
        if (values.get(position).getName().equals("No Activity")){
            Drawable draw = context.getDrawable(R.drawable.availiable_not);
            holder.icon.setBackground(draw);
        } else {
            // Clearing the background stops a recycled row from keeping the "No Activity" icon of
            // the row bound into it before.
            holder.icon.setBackground(null);
        }

        values.get(position).getHistory_id();

    }


    @Override
    public int getItemCount() {
        return values.size();
    }
}
