/*
 * Shows one row per franchise account in a RecyclerView, coloring each row by its site id and
 * showing or hiding its availability and lead-cap buttons per account. Each bind wires the
 * availability, lead-cap and contact buttons to open a fragment in the host activity's
 * fragment_container. That fragment gets the signed-in user's id plus the row's name and site id,
 * and two of the three also get its fbo id. The constructor's Context is cast to MainActivity on
 * each click, and the list is read by position at bind and click time.
 */
package com.galnefen.franchiseinsights.Adapters;

import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.transition.Slide;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.franchiseinsights.Fragments.AvailabilityFragment;
import com.galnefen.franchiseinsights.Fragments.ContactFragment;
import com.galnefen.franchiseinsights.Fragments.LeadcapFragment;
import com.galnefen.franchiseinsights.MainActivity;
import com.galnefen.franchiseinsights.Objects.Account;
import com.galnefen.franchiseinsights.R;

import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.MyViewHolder>  {

    /**
     * Used for color lookups and, cast to MainActivity, for the fragment manager and
     * userAccountID; a Context of any other class makes every button click throw
     * ClassCastException.
     */
    private Context context;
    /**
     * Held by reference, so every count and lookup here goes straight to the caller's list;
     * changes made to it show up on screen only after the RecyclerView rebinds.
     */
    private List<Account> values;

    /**
     * Looks up the row's views once per inflated row so binds skip findViewById; the header and
     * the three button layouts are what onBindViewHolder recolors, hides and wires.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView franName;
        LinearLayout availabilityBtn, leadCapBtn, contactBtn;
        RelativeLayout franHeader;

        public MyViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.icon);
            franName = (TextView) view.findViewById(R.id.franName);
            availabilityBtn = (LinearLayout) view.findViewById(R.id.availabilityBtn);
            leadCapBtn = (LinearLayout) view.findViewById(R.id.leadCapBtn);
            contactBtn = (LinearLayout) view.findViewById(R.id.contactBtn);
            franHeader = (RelativeLayout) view.findViewById(R.id.franHeader);
        }
    }


    public AccountAdapter(Context context, List<Account> list) {
        this.context = context;
        this.values = list;
    }

    public int getCount() {
        return values.size();
    }

    /**
     * Returns the account at that index; an index outside 0..size-1 throws
     * IndexOutOfBoundsException from the list.
     */
    public Account getItem(int position) {
        return values.get(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root the layout's own root layout parameters are not applied, and the layout
        // manager supplies default ones when the row is attached.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.account_list, null);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Site ids are compared as exact strings, and getSiteID() must not be null. "6,7" matches
        // only that literal, so "7,6" or "6, 7" gets the layout's own colors.
        if (values.get(position).getSiteID().equals("4")) {
            // Each branch sets the header to the first color of a pair and all three buttons to
            // the second, and every branch sets all four views, so a recycled row never keeps
            // another site's colors.
            holder.franHeader.setBackgroundColor(context.getColor(R.color.SettingFG1));
            holder.availabilityBtn.setBackgroundColor(context.getColor(R.color.SettingFG2));
            holder.leadCapBtn.setBackgroundColor(context.getColor(R.color.SettingFG2));
            holder.contactBtn.setBackgroundColor(context.getColor(R.color.SettingFG2));
        } else if (values.get(position).getSiteID().equals("5")) {
            holder.franHeader.setBackgroundColor(context.getColor(R.color.SettingFO1));
            holder.availabilityBtn.setBackgroundColor(context.getColor(R.color.SettingFO2));
            holder.leadCapBtn.setBackgroundColor(context.getColor(R.color.SettingFO2));
            holder.contactBtn.setBackgroundColor(context.getColor(R.color.SettingFO2));
        } else if (values.get(position).getSiteID().equals("6") || values.get(position).getSiteID().equals("7") ||  values.get(position).getSiteID().equals("6,7")) {
            holder.franHeader.setBackgroundColor(context.getColor(R.color.SettingFCom1));
            holder.availabilityBtn.setBackgroundColor(context.getColor(R.color.SettingFCom2));
            holder.leadCapBtn.setBackgroundColor(context.getColor(R.color.SettingFCom2));
            holder.contactBtn.setBackgroundColor(context.getColor(R.color.SettingFCom2));
        } else {
            holder.franHeader.setBackgroundColor(context.getColor(R.color.header));
            holder.availabilityBtn.setBackgroundColor(context.getColor(R.color.lb_button));
            holder.leadCapBtn.setBackgroundColor(context.getColor(R.color.lb_button));
            holder.contactBtn.setBackgroundColor(context.getColor(R.color.lb_button));
        }


        // Hiding needs both steps: INVISIBLE alone still reserves the buttons' space, so height 0
        // collapses it, leaving the contact button as the only one shown. The casts assume both
        // buttons sit in a LinearLayout; any other parent type throws ClassCastException.
        if (!values.get(position).getShowBusinessInfo()) {
            LinearLayout.LayoutParams avLayoutParams = (LinearLayout.LayoutParams) holder.availabilityBtn.getLayoutParams();
            LinearLayout.LayoutParams lcLayoutParams = (LinearLayout.LayoutParams) holder.leadCapBtn.getLayoutParams();

            avLayoutParams.height = 0;
            lcLayoutParams.height = 0;

            // setLayoutParams is called again after the height change so the view requests a new
            // layout; editing the params object alone does not re-measure it.
            holder.availabilityBtn.setLayoutParams(avLayoutParams);
            holder.leadCapBtn.setLayoutParams(lcLayoutParams);

            holder.availabilityBtn.setVisibility(View.INVISIBLE);
            holder.leadCapBtn.setVisibility(View.INVISIBLE);
        } else {
            // A recycled row may come from an account that hid them: restore height and visibility.
            holder.availabilityBtn.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            holder.leadCapBtn.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            holder.availabilityBtn.setLayoutParams(holder.availabilityBtn.getLayoutParams());
            holder.leadCapBtn.setLayoutParams(holder.leadCapBtn.getLayoutParams());
            holder.availabilityBtn.setVisibility(View.VISIBLE);
            holder.leadCapBtn.setVisibility(View.VISIBLE);
        }
        holder.franName.setText(values.get(position).getFranName());


        // Listeners are replaced on every bind, and each one reads values at the position captured
        // here when the click happens, so it sends whichever account is at that index at that
        // moment.
        holder.availabilityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Replaces whatever fills fragment_container with the availability screen.
                // addToBackStack lets Back return to this list, and commitAllowingStateLoss lets
                // the commit run even after the activity saved its state, at the cost of the
                // change being lost if that state is restored.
                FragmentTransaction ft = ((MainActivity)context).getFragmentManager().beginTransaction();
                AvailabilityFragment fragment = new AvailabilityFragment();
                Bundle args = new Bundle();
                args.putString("userAccountID", ((MainActivity)context).userAccountID);
                args.putString("franName",values.get(position).getFranName());
                args.putString("site_id", values.get(position).getSiteID());
                args.putString("fbo_id", values.get(position).getFboID());
                fragment.setArguments(args);
                fragment.setEnterTransition(new Slide(Gravity.RIGHT));
                fragment.setExitTransition(new Slide(Gravity.LEFT));
                ft.replace(R.id.fragment_container, fragment, "AvailabilityFragment");
                ft.addToBackStack("AvailabilityFragment");
                ft.commitAllowingStateLoss();
            }
        });

        holder.leadCapBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same flow as availability, but the lead-cap fragment gets no fbo_id, only
                    // the user id, site id and name; the site id is also written to the log.
                    FragmentTransaction ft = ((MainActivity)context).getFragmentManager().beginTransaction();
                    LeadcapFragment fragment = new LeadcapFragment();
                    Bundle args = new Bundle();
                    args.putString("userAccountID", ((MainActivity)context).userAccountID);
                    args.putString("site_id", values.get(position).getSiteID());
                    args.putString("franName", values.get(position).getFranName());
                    fragment.setArguments(args);
                    Log.i("adapter", "siteID=" + values.get(position).getSiteID());
                    fragment.setEnterTransition(new Slide(Gravity.RIGHT));
                    fragment.setExitTransition(new Slide(Gravity.LEFT));
                    ft.replace(R.id.fragment_container, fragment, "LeadcapFragment");
                    ft.addToBackStack("LeadcapFragment");
                    ft.commitAllowingStateLoss();
                }
            });

        holder.contactBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Contact is reachable for every account, since this button is never hidden,
                    // and it passes the same four arguments as availability.
                    FragmentTransaction ft = ((MainActivity)context).getFragmentManager().beginTransaction();
                    ContactFragment fragment = new ContactFragment();
                    Bundle args = new Bundle();
                    args.putString("userAccountID", ((MainActivity)context).userAccountID);
                    args.putString("franName",values.get(position).getFranName());
                    args.putString("site_id", values.get(position).getSiteID());
                    args.putString("fbo_id", values.get(position).getFboID());
                    fragment.setArguments(args);
                    fragment.setEnterTransition(new Slide(Gravity.RIGHT));
                    fragment.setExitTransition(new Slide(Gravity.LEFT));
                    ft.replace(R.id.fragment_container, fragment, "ContactFragment");
                    ft.addToBackStack("ContactFragment");
                    ft.commitAllowingStateLoss();
                }
            });
    }

    /**
     * The id is the position itself, so ids shift when rows are inserted or removed above.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return values.size();
    }
}
