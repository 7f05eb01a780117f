/*
 * Shows a list of State objects as one-line rows in a RecyclerView, filling each row with the
 * state's name from getState_name.
 */
package com.galnefen.franchiseinsights.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.franchiseinsights.Objects.State;
import com.galnefen.franchiseinsights.R;

import java.util.List;

public class StateAdapter extends RecyclerView.Adapter<StateAdapter.MyViewHolder> {

    private Context context;
    private List<State> values;

    public StateAdapter(Context context, List<State> values) {
        this.context = context;
        this.values = values;
    }

    /**
     * Helpers that RecyclerView does not call; the list uses getItemCount instead.
     */
    public int getCount() {
        return values.size();
    }

    public State getItem(int position) {
        return values.get(position);
    }

    /**
     * The ID is the position, so it follows the list order, not the state itself.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView message;

        public MyViewHolder(View view) {
            super(view);
            message = (TextView) view.findViewById(R.id.message);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses filter_list_row, and only its message text is set.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filter_list_row, null);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Binding replaces only the text, so a recycled row shows the new state's name with
        // nothing left over from before.
        holder.message.setText(values.get(position).getState_name());
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

}
