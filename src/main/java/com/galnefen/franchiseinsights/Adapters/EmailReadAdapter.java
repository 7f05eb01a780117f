/*
 * Lists the messages of one email conversation, one row each with sender name, subject, date and
 * body, plus a divider line. The sender of a CLIENT_REPLY message is shown by the prospect's name;
 * the sender of any other message is shown by the signed-in user's first and last name, read from
 * MainActivity. The context must therefore be a MainActivity, which also formats each date.
 */
package com.galnefen.franchiseinsights.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.franchiseinsights.MainActivity;
import com.galnefen.franchiseinsights.Objects.Emails;
import com.galnefen.franchiseinsights.R;

import java.util.List;

public class EmailReadAdapter extends RecyclerView.Adapter<EmailReadAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView subject;
        TextView message;
        TextView date;
        LinearLayout line;
        RelativeLayout listRow;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            subject = (TextView) view.findViewById(R.id.subject);
            message = (TextView) view.findViewById(R.id.message);
            date = (TextView) view.findViewById(R.id.date);
            line = (LinearLayout) view.findViewById(R.id.line);

            listRow = (RelativeLayout) view.findViewById(R.id.top);
        }
    }
    private Context context;
    private List<Emails> values;

    public EmailReadAdapter(Context context, List<Emails> values) {
        this.context = context;
        this.values = values;
    }

    public int getCount() {
        return values.size();
    }

    public Emails getItem(int position) {
        return values.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_email_read, null);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final String message = values.get(position).getMessage();
        final String subject = values.get(position).getSubject();
        values.get(position).getConversation_id();
        values.get(position).getEmail_history_status();
        String create_date = values.get(position).getCreate_date();

        // getType() must not be null, and the match is exact and case-sensitive.
        if (values.get(position).getType().equals("CLIENT_REPLY")) {
            holder.name.setText(values.get(position).getProspectName());

        } else {
            // Java string concatenation writes a null firstName or lastName as "null", so an unset
            // first name gives "null Smith".
            holder.name.setText(((MainActivity) context).firstName + " " + ((MainActivity) context).lastName);
        }

        holder.subject.setText(subject);
        // Uses converTimeEmail, a different formatter from the converTime2 that the email list
        // uses for the same field.
        holder.date.setText(((MainActivity) context).converTimeEmail(create_date));

        holder.message.setText(message);

        // Only the message marked first hides its divider; every other message shows it. Setting
        // the visibility in both branches resets rows that RecyclerView reuses.
        if (values.get(position).getFirst()) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public int getItemCount() {
        return values.size();
    }
}
