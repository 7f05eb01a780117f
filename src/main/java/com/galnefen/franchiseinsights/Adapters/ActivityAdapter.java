/*
 * Lists activity history entries, picking each row's icon from its history type and direction and
 * showing the name with the message and a converted time. Each row also opens a follow-up screen:
 * email rows open the email reader with the history, conversation and prospect ids. Phone, lead
 * and message rows push the prospects list and then that prospect's profile on top of it. The
 * context must be MainActivity, which supplies the fragment manager, the signed-in user id and the
 * time conversion, and the list is read by position at bind and click time.
 */
package com.galnefen.franchiseinsights.Adapters;

import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.franchiseinsights.Fragments.EmailReadFragment;
import com.galnefen.franchiseinsights.Fragments.ProspectsFragment;
import com.galnefen.franchiseinsights.Fragments.ProspectsProfileFragment;
import com.galnefen.franchiseinsights.MainActivity;
import com.galnefen.franchiseinsights.Objects.Activity;
import com.galnefen.franchiseinsights.R;

import java.util.List;

public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.MyViewHolder>  {

    private Context context;
    /**
     * Held by reference; counts and lookups go straight to the caller's list.
     */
    private List<Activity> values;

    /**
     * Holds the icon, name, message text and the top layout that carries each row's click
     * listener.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView message;
        RelativeLayout top;

        public MyViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
            message = (TextView) view.findViewById(R.id.message);
            top = (RelativeLayout) view.findViewById(R.id.top);
        }
    }


    public ActivityAdapter(Context context, List<Activity> list) {
        this.context = context;
        this.values = list;
    }

    public int getCount() {
        return values.size();
    }

    public Activity getItem(int position) {
        return values.get(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root the row's own root layout parameters are ignored and the layout manager
        // supplies defaults.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_activity, null);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // activityType picks the branch and type picks incoming (CUSTOMER_REPLY) or outgoing
        // (CLIENT_REPLY) icons. Matching is exact and case-sensitive, so "email" falls to the else
        // branch. A null history type throws NullPointerException; a null type throws only in the
        // EMAIL, PHONE and MESSAGE branches, which compare it.
        final String type = values.get(position).getType();
        String activityType = values.get(position).getHistory_type();

        if (activityType.equals("EMAIL")) {
            if (type.equals("CUSTOMER_REPLY")) {
                holder.icon.setBackground(context.getDrawable(R.drawable.act_in_email));
            } else if (type.equals("CLIENT_REPLY")) {
                holder.icon.setBackground(context.getDrawable(R.drawable.act_out_email));
            }
            // Every branch but the last sets a new listener, replacing any a recycled row had;
            // each reads values at the position captured on bind, at click time.
            holder.top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    FragmentTransaction ft = ((MainActivity) context).getFragmentManager().beginTransaction();
                    EmailReadFragment fragment = new EmailReadFragment();
                    Bundle args = new Bundle();
                    // The email reader receives the user id, history id, conversation id, prospect
                    // name, prospect id and fbo id.
                    args.putString("userAccountID", ((MainActivity) context).userAccountID);
                    args.putString("historyID", values.get(position).getHistoryID());
                    args.putString("conversationID", values.get(position).getConversationID());
                    args.putString("prospectName", values.get(position).getName());
                    args.putString("prospectID", values.get(position).getProspectID());
                    args.putString("fboID", values.get(position).getFboID());
                    fragment.setArguments(args);
                    // Unlike the prospect branches, this replace sets no custom animations.
                    ft.replace(R.id.fragment_container, fragment, "EmailReadFragment");
                    ft.addToBackStack("EmailReadFragment");
                    ft.commitAllowingStateLoss();
                }
            });
        } else if (activityType.equals("PHONE")) {
            if (type.equals("CUSTOMER_REPLY")) {
                holder.icon.setBackground(context.getDrawable(R.drawable.act_in_phone));
            } else if (type.equals("CLIENT_REPLY")) {
                holder.icon.setBackground(context.getDrawable(R.drawable.act_out_call));
            }
            holder.top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Two transactions are committed in order: the prospects list replaces the
                    // current screen, then the profile replaces the list. Both go on the back
                    // stack, so tapping a PHONE row adds ProspectsFragment then
                    // ProspectsProfileFragment; the first Back shows the list and a second returns
                    // here.
                    FragmentTransaction ft = ((MainActivity) context).getFragmentManager().beginTransaction();
                    ProspectsFragment fragment = new ProspectsFragment();
                    // The slide animations apply only to the list transaction; the profile
                    // transaction sets none.
                    ft.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                    ft.replace(R.id.fragment_container, fragment, "ProspectsFragment");
                    ft.addToBackStack("ProspectsFragment");
                    ft.commitAllowingStateLoss();

                    FragmentTransaction ft1 = ((MainActivity) context).getFragmentManager().beginTransaction();
                    ProspectsProfileFragment fragment1 = new ProspectsProfileFragment();
                    Bundle args1 = new Bundle();
                    // The profile gets only the user id and the prospect id.
                    args1.putString("userAccountID", ((MainActivity) context).userAccountID);
                    args1.putString("prospectID", values.get(position).getProspectID());
                    fragment1.setArguments(args1);
                    ft1.replace(R.id.fragment_container, fragment1, "ProspectsProfileFragment");
                    ft1.addToBackStack("ProspectsProfileFragment");
                    ft1.commitAllowingStateLoss();
                }
            });
        } else if (activityType.equals("LEAD")) {
            // Lead rows use one icon whatever their direction.
            holder.icon.setBackground(context.getDrawable(R.drawable.act_lead));
            holder.top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same two-step push as phone rows: prospects list first, then the profile on
                    // top, both on the back stack.
                    FragmentTransaction ft = ((MainActivity) context).getFragmentManager().beginTransaction();
                    ProspectsFragment fragment = new ProspectsFragment();
                    ft.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                    ft.replace(R.id.fragment_container, fragment, "ProspectsFragment");
                    ft.addToBackStack("ProspectsFragment");
                    ft.commitAllowingStateLoss();

                    FragmentTransaction ft1 = ((MainActivity) context).getFragmentManager().beginTransaction();
                    ProspectsProfileFragment profileFragment = new ProspectsProfileFragment();
                    Bundle args1 = new Bundle();
                    args1.putString("userAccountID", ((MainActivity) context).userAccountID);
                    args1.putString("prospectID", values.get(position).getProspectID());
                    profileFragment.setArguments(args1);
                    ft1.replace(R.id.fragment_container, profileFragment, "ProspectsProfileFragment");
                    ft1.addToBackStack("ProspectsProfileFragment");
                    ft1.commitAllowingStateLoss();
                }
            });
        } else if (activityType.equals("MESSAGE")) {
            if (type.equals("CUSTOMER_REPLY")) {
                holder.icon.setBackground(context.getDrawable(R.drawable.act_in_text));
            } else if (type.equals("CLIENT_REPLY")) {
                holder.icon.setBackground(context.getDrawable(R.drawable.act_out_text));
            }
            holder.top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same two-step push again, differing from phone rows only in the icons chosen
                    // above.
                    FragmentTransaction ft = ((MainActivity) context).getFragmentManager().beginTransaction();
                    ProspectsFragment fragment = new ProspectsFragment();
                    ft.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                    ft.replace(R.id.fragment_container, fragment, "ProspectsFragment");
                    ft.addToBackStack("ProspectsFragment");
                    ft.commitAllowingStateLoss();

                    FragmentTransaction ft1 = ((MainActivity) context).getFragmentManager().beginTransaction();
                    ProspectsProfileFragment fragment1 = new ProspectsProfileFragment();
                    Bundle args1 = new Bundle();
                    args1.putString("userAccountID", ((MainActivity) context).userAccountID);
                    args1.putString("prospectID", values.get(position).getProspectID());
                    fragment1.setArguments(args1);
                    ft1.replace(R.id.fragment_container, fragment1, "ProspectsProfileFragment");
                    ft1.addToBackStack("ProspectsProfileFragment");
                    ft1.commitAllowingStateLoss();
                }
            });
        } else {
            // Unknown history types get the lead icon, and no click listener: a recycled row's
            // earlier one is cleared.
            holder.icon.setBackground(context.getDrawable(R.drawable.act_lead));
            holder.top.setOnClickListener(null);
        }
        holder.name.setText(values.get(position).getName());

        // converTime in MainActivity turns the history date into display text. The row then shows
        // the message followed by that text in parentheses, so message "Left voicemail" with time
        // text T reads "Left voicemail (T)".
        String dispTime = ((MainActivity)context).converTime(values.get(position).getHistoryDate());

        holder.message.setText(values.get(position).getMessage() + " (" + dispTime + ")");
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
