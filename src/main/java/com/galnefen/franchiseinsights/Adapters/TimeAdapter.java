/*
 * Supplies Time entries from a fixed array to an ArrayAdapter-based list or dropdown, showing each
 * entry's name in a list_item_fran row. The closed view and the drop-down rows are built the same
 * way, so both look alike.
 */
package com.galnefen.franchiseinsights.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galnefen.franchiseinsights.Objects.Time;
import com.galnefen.franchiseinsights.R;

public class TimeAdapter extends ArrayAdapter<Time> {
    private Context context;
    /**
     * The same array is given to the superclass, and getCount and getItem read from this field
     * directly.
     */
    private Time values[];

    public TimeAdapter(Context context, int textViewResourceId, Time[] values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    public int getCount() {
        return values.length;
    }

    public Time getItem(int position) {
        return values[position];
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a new row on each call and sets franText to the entry's name; convertView is not
     * read.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.list_item_fran, null);

        TextView franText = (TextView) rowView.findViewById(R.id.franText);

        franText.setText(values[position].getName());

        return rowView;
    }

    /**
     * Used for the opened list; it matches getView, so open and closed rows look the same.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.list_item_fran, null);

        TextView franText = (TextView) rowView.findViewById(R.id.franText);

        franText.setText(values[position].getName());

        return rowView;
    }
}
