/*
 * Binds a list of Checks into list_item_check rows, each showing the check's name and an icon
 * picked from its type string. onCreateViewHolder inflates a row and MyViewHolder caches its icon
 * and name views; onBindViewHolder then fills those views for each position. The adapter keeps the
 * caller's list object itself, and every count and lookup reads it at the moment of the call.
 */
package com.galnefen.franchiseinsights.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.franchiseinsights.Objects.Checks;
import com.galnefen.franchiseinsights.R;

import java.util.List;

public class ChecksAdapter extends RecyclerView.Adapter<ChecksAdapter.MyViewHolder> {

    /**
     * Finds the icon and name views once per inflated row, so each later bind can set them without
     * searching the view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        public MyViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
        }
    }
    private Context context;
    private List<Checks> values;

    public ChecksAdapter(Context context, List<Checks> values) {
        this.context = context;
        this.values = values;
    }

    /**
     * Returns the same value as getItemCount; RecyclerView calls only getItemCount, so this is for
     * direct callers.
     */
    public int getCount() {
        return values.size();
    }

    public Checks getItem(int position) {
        return values.get(position);
    }

    /**
     * Overrides RecyclerView.Adapter.getItemId with the position itself, so an item's id changes
     * whenever an item before it is added or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ChecksAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the layout_ attributes on the row's root element are not applied while
        // inflating; RecyclerView gives the row its default layout params when it adds it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_check, null);

        return new ChecksAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ChecksAdapter.MyViewHolder holder, final int position) {

        holder.name.setText(values.get(position).getName());

        // Logs the type of every bound row at info level under the tag "test".
        Log.i("test", "type=" + values.get(position).getType());

        // getType() must not be null, because equals is called on it. Matching is exact and
        // case-sensitive: "Consent" matches only that spelling, not "CONSENT". A type that matches
        // none of these branches gets no icon.
        if (values.get(position).getType().equals("GEO")) {
            // Context.getDrawable(int) needs API 21 or later; each matching branch loads a fresh
            // drawable and sets it as the icon's background, not its image source.
            Drawable draw = context.getDrawable(R.drawable.check_geo);
            holder.icon.setBackground(draw);

        } else if (values.get(position).getType().equals("INVESTMENT")) {
            Drawable draw = context.getDrawable(R.drawable.check_investment);
            holder.icon.setBackground(draw);

        } else if (values.get(position).getType().equals("VALID_PHONE")) {
                Drawable draw = context.getDrawable(R.drawable.check_phone_valid);
                holder.icon.setBackground(draw);

        } else if (values.get(position).getType().equals("VALID_EMAIL")) {
            Drawable draw = context.getDrawable(R.drawable.check_email_valid);
            holder.icon.setBackground(draw);

        }  else if (values.get(position).getType().equals("CONFIRM_PHONE")) {
            Drawable draw = context.getDrawable(R.drawable.check_phone_certified);
            holder.icon.setBackground(draw);

        } else if (values.get(position).getType().equals("CONFIRM_EMAIL")) {
            Drawable draw = context.getDrawable(R.drawable.check_email_certified);
            holder.icon.setBackground(draw);

        } else if (values.get(position).getType().equals("VIEWED_VIDEO")) {
            Drawable draw = context.getDrawable(R.drawable.check_video_view);
            holder.icon.setBackground(draw);

        } else if (values.get(position).getType().equals("VISITED_WEBSITE")) {
            Drawable draw = context.getDrawable(R.drawable.check_web_view);
            holder.icon.setBackground(draw);

        } else if (values.get(position).getType().equals("VIEWED_PROFILE")) {
            Drawable draw = context.getDrawable(R.drawable.check_profile);
            holder.icon.setBackground(draw);

        } else if (values.get(position).getType().equals("NOTES")) {
            Drawable draw = context.getDrawable(R.drawable.check_notes);
            holder.icon.setBackground(draw);

        } else if (values.get(position).getType().equals("DNC_RED")) {
            Drawable draw = context.getDrawable(R.drawable.check_dnc_red);
            holder.icon.setBackground(draw);

        } else if (values.get(position).getType().equals("Consent")) {
            Drawable draw = context.getDrawable(R.drawable.check_consent);
            holder.icon.setBackground(draw);
        } else {
            // Holders are recycled, so without this a row whose type matches nothing would keep
            // the icon of the row last bound into it.
            holder.icon.setBackground(null);
        }

    }


    @Override
    public int getItemCount() {
        return values.size();
    }
}
