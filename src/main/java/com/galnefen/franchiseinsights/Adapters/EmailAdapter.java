/*
 * Shows email rows with subject, message preview, formatted date and an unread dot. Tapping a row
 * opens that conversation in EmailReadFragment. The context must be a MainActivity, because
 * binding casts it to format the date and the click casts it to reach its fragment manager. The
 * tapped row hands conversationID, prospectName and prospectID to the new fragment in its
 * arguments bundle.
 */
package com.galnefen.franchiseinsights.Adapters;

import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.franchiseinsights.Fragments.EmailReadFragment;
import com.galnefen.franchiseinsights.MainActivity;
import com.galnefen.franchiseinsights.Objects.Emails;
import com.galnefen.franchiseinsights.R;

import java.util.List;

public class EmailAdapter extends RecyclerView.Adapter<EmailAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView newDot;
        TextView subjectText;
        TextView message;
        TextView dateText;
        RelativeLayout listRow;

        public MyViewHolder(View view) {
            super(view);
            newDot = (ImageView) view.findViewById(R.id.newDot);
            subjectText = (TextView) view.findViewById(R.id.subjectText);
            message = (TextView) view.findViewById(R.id.message);
            dateText = (TextView) view.findViewById(R.id.dateText);

            listRow = (RelativeLayout) view.findViewById(R.id.top);
        }
    }
    private Context context;
    private List<Emails> values;

    public EmailAdapter(Context context, List<Emails> values) {
        this.context = context;
        this.values = values;
    }

    public int getCount() {
        return values.size();
    }

    public Emails getItem(int position) {
        return values.get(position);
    }

    /**
     * The id is just the position, so it follows the row's place in the list rather than the email
     * itself.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_email, null);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final String message = values.get(position).getMessage();
        final String subject = values.get(position).getSubject();
        // conversationID is fixed when the row is bound, but the click listener reads prospectName
        // and prospectID from values when it runs, at the position captured at bind time.
        final String conversationID = values.get(position).getConversation_id();
        String email_history_status = values.get(position).getEmail_history_status();
        String create_date = values.get(position).getCreate_date();

        holder.subjectText.setText(subject);
        // converTime2 on MainActivity formats create_date; if the context is not a MainActivity,
        // this cast throws ClassCastException.
        holder.dateText.setText(((MainActivity) context).converTime2(create_date));
        // Only the exact, case-sensitive status "SEEN" counts as read; any other status shows the
        // dot and a bold subject, and a null status throws. Both branches set the dot and the
        // typeface, so a recycled row never keeps the look of the email bound before it.
        if (email_history_status.equals("SEEN")) {
            holder.newDot.setVisibility(View.INVISIBLE);
            holder.subjectText.setTypeface(null, Typeface.NORMAL);
        } else {
            holder.newDot.setVisibility(View.VISIBLE);
            holder.subjectText.setTypeface(null, Typeface.BOLD);
        }

        holder.message.setText(message);

        // Each bind sets a new listener, which replaces the one a recycled row held for its
        // earlier email.
        holder.listRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction fragmentTransaction = ((MainActivity) context).getFragmentManager().beginTransaction();

                EmailReadFragment fragment = new EmailReadFragment();

                Bundle bundle = new Bundle();
                bundle.putString("conversationID", conversationID);
                bundle.putString("prospectName", values.get(position).getProspectName());
                bundle.putString("prospectID", values.get(position).getProspectID());

                fragment.setArguments(bundle);

                // slide_up animates the incoming fragment and slide_down the outgoing one in this
                // transaction.
                fragmentTransaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                fragmentTransaction.replace(R.id.fragment_container, fragment, "EmailReadFragment");
                // Putting the transaction on the back stack means Back pops the read view and
                // brings the email list back.
                fragmentTransaction.addToBackStack("EmailReadFragment");
                // Unlike commit, this does not throw if the activity has already saved its state,
                // but the transaction may then be lost when that state is restored.
                fragmentTransaction.commitAllowingStateLoss();

            }
        });

    }


    @Override
    public int getItemCount() {
        return values.size();
    }
}
