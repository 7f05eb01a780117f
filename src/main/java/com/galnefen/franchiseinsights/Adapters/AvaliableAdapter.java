/*
 * Shows one cell per state code for choosing availability. States already marked available get a
 * fixed look, and the user can toggle the rest. Each toggle flips the item's new-availability flag
 * and calls addState or removeState on the owning AvailabilityFragment, keeping the item flags and
 * the fragment's calls in step. The look is re-chosen on every bind from the item's flags.
 */
package com.galnefen.franchiseinsights.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.franchiseinsights.Fragments.AvailabilityFragment;
import com.galnefen.franchiseinsights.Objects.Avaliable;
import com.galnefen.franchiseinsights.R;

import java.util.List;

public class AvaliableAdapter extends RecyclerView.Adapter<AvaliableAdapter.MyViewHolder>  {

    private Context context;
    private List<Avaliable> values;
    /**
     * Receives addState and removeState with the state code on each toggle.
     */
    AvailabilityFragment availabilityFragment;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout background;
        TextView name;

        public MyViewHolder(View view) {
            super(view);
            background = (RelativeLayout) view.findViewById(R.id.availBackground);
            name = (TextView) view.findViewById(R.id.stateText);
        }
    }


    public AvaliableAdapter(Context context, List<Avaliable> list, AvailabilityFragment availabilityFragment) {
        this.context = context;
        this.values = list;
        this.availabilityFragment = availabilityFragment;
    }

    public int getCount() {
        return values.size();
    }

    public Avaliable getItem(int position) {
        return values.get(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.availability_list, null);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // A one-element array holding getAvaliable; only element 0 is read, and only at bind time.
        final Boolean[] isAvaliable = {values.get(position).getAvaliable()};

        holder.name.setText(values.get(position).getStateCode());
        Log.i("test", "isAvaliable=" + isAvaliable[0]);

        // Already-available states get the "not" look and no listener; clearing the listener stops
        // a recycled cell from keeping an earlier toggle.
        if (isAvaliable[0]) {
            holder.background.setBackground(context.getDrawable(R.drawable.availiable_not));
            holder.name.setTextColor(context.getResources().getColor(R.color.avaliableNot));
            holder.background.setOnClickListener(null);
        }
        else {
            holder.background.setBackground(context.getDrawable(R.drawable.availiable_off));
            holder.name.setTextColor(context.getResources().getColor(R.color.avaliableOff));
            holder.background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: a first tap with newAvaliable false sets the on look, sets the flag
                    // true and calls addState(code). A second tap sets the off look, sets the flag
                    // false and calls removeState(code).
                    if (values.get(position).getNewAvaliable()) {
                        holder.background.setBackground(context.getDrawable(R.drawable.availiable_off));
                        holder.name.setTextColor(context.getResources().getColor(R.color.avaliableOff));
                        values.get(position).setNewAvaliable(false);
                        availabilityFragment.removeState(values.get(position).getStateCode());
                    } else {
                        holder.background.setBackground(context.getDrawable(R.drawable.availiable_on));
                        holder.name.setTextColor(context.getResources().getColor(R.color.avaliableOn));
                        values.get(position).setNewAvaliable(true);
                        availabilityFragment.addState(values.get(position).getStateCode());
                    }
                }
            });

            // This overrides the off look set above. After a bind, the on or off look comes from
            // getNewAvaliable, which the toggle flips.
            if (values.get(position).getNewAvaliable()) {
                holder.background.setBackground(context.getDrawable(R.drawable.availiable_on));
                holder.name.setTextColor(context.getResources().getColor(R.color.avaliableOn));
            } else {
                holder.background.setBackground(context.getDrawable(R.drawable.availiable_off));
                holder.name.setTextColor(context.getResources().getColor(R.color.avaliableOff));
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return values.size();
    }
}
