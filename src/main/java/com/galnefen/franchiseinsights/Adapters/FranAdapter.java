/*
 * Feeds a ListView or Spinner with Fran items, showing each item's fbo_name in a list_item_fran
 * row. The caller's ArrayList is read directly for the count and for each row's text.
 */
package com.galnefen.franchiseinsights.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnefen.franchiseinsights.Objects.Fran;
import com.galnefen.franchiseinsights.R;

import java.util.ArrayList;

public class FranAdapter extends BaseAdapter {
    Context context;
    int[] images;
    LayoutInflater inflter;
    ArrayList<Fran> values;

    public FranAdapter(Context applicationCo, ArrayList<Fran> values) {
        this.context = applicationCo;
        this.values=values;
        inflter = (LayoutInflater.from(applicationCo));
    }

    @Override
    public int getCount() {
        return values.size();
    }

    /**
     * getItem returns null and getItemId returns 0 for every position, so code that needs the
     * selected Fran has to read it from its own list.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the passed-in view is not reused, so each scroll
        // step builds fresh views.
        view = inflter.inflate(R.layout.list_item_fran, null);
        TextView text = view.findViewById(R.id.franText);
        text.setText(values.get(i).getFbo_name());
        return view;
    }
}
