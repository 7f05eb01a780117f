/*
 * Shows a prospect's activity history: each row gets an icon from its history_type and direction,
 * a name, and the message followed by a formatted date in parentheses. A tap acts by history type:
 * EMAIL opens the conversation in EmailReadFragment, PHONE opens the prospect's profile on top of
 * the prospects list, MESSAGE opens a TextMessageFragment thread, and LEAD opens nothing. The
 * context must be a MainActivity, which supplies the date formatter, the user account id and the
 * fragment manager. Every click listener builds its arguments from the item at the position
 * captured when the row was bound.
 */
package com.galnefen.franchiseinsights.Adapters;

import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.galnefen.franchiseinsights.Fragments.TextMessageFragment;
import com.galnefen.franchiseinsights.MainActivity;
import com.galnefen.franchiseinsights.Objects.History;
import com.galnefen.franchiseinsights.R;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView message;
        RelativeLayout listRow;

        public MyViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
            message = (TextView) view.findViewById(R.id.message);
            listRow = (RelativeLayout) view.findViewById(R.id.top);
        }
    }
    private Context context;
    private List<History> values;

    public HistoryAdapter(Context context, List<History> values) {
        this.context = context;
        this.values = values;
    }

    public int getCount() {
        return values.size();
    }

    public History getItem(int position) {
        return values.get(position);
    }

    /**
     * The id equals the position, so it identifies a slot in the list rather than a history entry.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public HistoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_activity, null);

        return new HistoryAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final HistoryAdapter.MyViewHolder holder, final int position) {

        // In each channel branch, type gives the direction: CUSTOMER_REPLY selects the incoming
        // icon and CLIENT_REPLY the outgoing one.
        final String type = values.get(position).getType();
        final String history_type = values.get(position).getHistory_type();

        // history_type must not be null; all channel matches are exact and case-sensitive.
        if (history_type.equals("EMAIL")) {
            if (type.equals("CUSTOMER_REPLY")) {
                Drawable draw = context.getDrawable(R.drawable.act_in_email);
                holder.icon.setBackground(draw);

            } else if (type.equals("CLIENT_REPLY")) {
                Drawable draw = context.getDrawable(R.drawable.act_out_email);
                holder.icon.setBackground(draw);

            }

            holder.listRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentTransaction fragmentTransaction = ((MainActivity) context).getFragmentManager().beginTransaction();

                    EmailReadFragment fragment = new EmailReadFragment();

                    Bundle bundle = new Bundle();
                    // Uses the same three argument keys as EmailAdapter, so EmailReadFragment gets
                    // the same arguments from either list.
                    bundle.putString("conversationID", values.get(position).getConversationID());
                    bundle.putString("prospectName", values.get(position).getProspectName());
                    bundle.putString("prospectID", values.get(position).getProspectID());

                    fragment.setArguments(bundle);

                    fragmentTransaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                    fragmentTransaction.replace(R.id.fragment_container, fragment, "EmailReadFragment");
                    fragmentTransaction.addToBackStack("EmailReadFragment");
                    fragmentTransaction.commitAllowingStateLoss();

                }
            });


        } else if (history_type.equals("PHONE")) {
            if (type.equals("CUSTOMER_REPLY")) {
                Drawable draw = context.getDrawable(R.drawable.act_in_phone);
                holder.icon.setBackground(draw);

            } else if (type.equals("CLIENT_REPLY")) {
                Drawable draw = context.getDrawable(R.drawable.act_out_call);
                holder.icon.setBackground(draw);

            }

            holder.listRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Two transactions run one after the other: the first puts ProspectsFragment
                    // in the container and pushes it, and the second replaces it with
                    // ProspectsProfileFragment and pushes that too. Back from the profile
                    // therefore lands on the prospects list rather than on this history. Only the
                    // first transaction sets the slide animations.
                    FragmentTransaction fragmentTransaction = ((MainActivity) context).getFragmentManager().beginTransaction();

                    ProspectsFragment fragment = new ProspectsFragment();

                    fragmentTransaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                    fragmentTransaction.replace(R.id.fragment_container, fragment, "ProspectsFragment");
                    fragmentTransaction.addToBackStack("ProspectsFragment");
                    fragmentTransaction.commitAllowingStateLoss();

                    FragmentTransaction fragmentTransaction2 = ((MainActivity) context).getFragmentManager().beginTransaction();

                    ProspectsProfileFragment fragment2 = new ProspectsProfileFragment();

                    Bundle bundle = new Bundle();
                    // The profile gets the signed-in user's account id from MainActivity and the
                    // prospect's id from this history item.
                    bundle.putString("userAccountID", ((MainActivity) context).userAccountID);
                    bundle.putString("prospectID", values.get(position).getProspectID());

                    fragment2.setArguments(bundle);

                    fragmentTransaction2.replace(R.id.fragment_container, fragment2, "ProspectsProfileFragment");
                    fragmentTransaction2.addToBackStack("ProspectsProfileFragment");
                    fragmentTransaction2.commitAllowingStateLoss();
                }
            });



        } else if (history_type.equals("LEAD")) {
            Drawable draw = context.getDrawable(R.drawable.act_lead);
            holder.icon.setBackground(draw);
            // A lead row opens nothing, so a recycled row drops the listener of its earlier row.
            holder.listRow.setOnClickListener(null);

        } else if (history_type.equals("MESSAGE")) {
            if (type.equals("CUSTOMER_REPLY")) {
                Drawable draw = context.getDrawable(R.drawable.act_in_text);
                holder.icon.setBackground(draw);

            } else if (type.equals("CLIENT_REPLY")) {
                Drawable draw = context.getDrawable(R.drawable.act_out_text);
                holder.icon.setBackground(draw);

            }

            holder.listRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentTransaction fragmentTransaction = ((MainActivity) context).getFragmentManager().beginTransaction();

                    TextMessageFragment fragment = new TextMessageFragment();

                    // The text thread receives the raw and the formatted phone number, the
                    // prospect's name and both ids, all read at click time.
                    Bundle bundle = new Bundle();
                    bundle.putString("userAccountID", ((MainActivity) context).userAccountID);
                    bundle.putString("prospectPhone", values.get(position).getProspectPhone());
                    bundle.putString("formatted_phone", values.get(position).getFormatted_phone());
                    bundle.putString("name", values.get(position).getProspectName());
                    bundle.putString("prospectID", values.get(position).getProspectID());

                    fragment.setArguments(bundle);

                    fragmentTransaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                    fragmentTransaction.replace(R.id.fragment_container, fragment, "TextMessageFragment");
                    fragmentTransaction.addToBackStack("TextMessageFragment");
                    fragmentTransaction.commitAllowingStateLoss();

                }
            });

        }

        // Name and message are set after the branch, so every row gets them whatever its history
        // type.
        holder.name.setText(values.get(position).getName());

        // The date comes from MainActivity.converTime applied to history_date. If the message is
        // "Left voicemail" and converTime returns T, the row reads "Left voicemail (T)".
        String datetime =  ((MainActivity) context).converTime(values.get(position).getHistory_date());

        holder.message.setText(values.get(position).getMessage() + " (" + datetime + ")");

    }


    @Override
    public int getItemCount() {
        return values.size();
    }

}
