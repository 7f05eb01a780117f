/*
 * Shows notifications as RecyclerView rows with a type icon, a message and a converted date, and
 * routes a tap to a screen chosen by the notification's type and its JSON payload. LEAD opens a
 * prospect profile, TEXT first looks up the prospect's phone through Prospects.getPhone and then
 * opens a text conversation, and EMAIL opens an email view. In each branch, once the payload has
 * been read, AccountClass.updateNotification is called for the notification's id, and its callback
 * asks MainActivity to getDash whatever the result. The stored Context is cast to MainActivity for
 * date conversion, the fragment manager, the session id and the account id.
 */
package com.galnefen.franchiseinsights.Adapters;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.franchiseinsights.Classes.AccountClass;
import com.galnefen.franchiseinsights.Classes.Prospects;
import com.galnefen.franchiseinsights.Fragments.EmailReadFragment;
import com.galnefen.franchiseinsights.Fragments.ProspectsProfileFragment;
import com.galnefen.franchiseinsights.Fragments.TextMessageFragment;
import com.galnefen.franchiseinsights.MainActivity;
import com.galnefen.franchiseinsights.Objects.Notification;
import com.galnefen.franchiseinsights.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {

    /**
     * Caches child views found once per inflated row; top is the tappable area that gets the click
     * listener.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView date, message;
        ImageView icon;
        RelativeLayout top;

        public MyViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.icon);
            date = (TextView) view.findViewById(R.id.date);
            message = (TextView) view.findViewById(R.id.message);
            top = (RelativeLayout) view.findViewById(R.id.top);

        }


    }

    /**
     * Held by reference; each entry's type, payload, message, date and id are read at bind or
     * click time.
     */
    private List<Notification> values;
    private Context context;

    public NotificationAdapter(Context context, List<Notification> values) {
        this.context = context;
        this.values = values;

    }

    public int getCount() {
        return values.size();
    }

    public Notification getItem(int position) {
        return values.get(position);
    }


    /**
     * Inflates a fresh list_item_notification row without attaching it; RecyclerView attaches it
     * itself.
     */
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_notification, null);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NotificationAdapter.MyViewHolder holder, final int position) {

        // Captured as final locals so the click listener below uses the type and payload this row
        // had when it was bound.
        final String notificationType = values.get(position).getType();
        final JSONObject pushObject = values.get(position).getPayload();

        String message = values.get(position).getMessage();

        String date = values.get(position).getDate();



        // Shown again here, since a recycled row may have hidden it for an unknown type.
        holder.icon.setVisibility(View.VISIBLE);
        // Types are matched case-sensitively. Any other value, for example "lead", takes the else
        // branch, which hides the icon, and a tap on that row does nothing because no branch in
        // the listener matches it.
        if (notificationType.equals("LEAD")) {
            holder.icon.setBackground(context.getDrawable(R.drawable.act_lead));

        } else if (notificationType.equals("TEXT")) {
            holder.icon.setBackground(context.getDrawable(R.drawable.act_in_text));
        }else if (notificationType.equals("EMAIL")) {
            holder.icon.setBackground(context.getDrawable(R.drawable.act_in_email));
        }else{
            holder.icon.setBackground(null);
            holder.icon.setVisibility(View.GONE);

        }
        holder.message.setText(message);

        // An empty date hides the date view so it takes no space; any other value goes through
        // converTime.
        if (!"".equals(date)) {
            String time = ((MainActivity) NotificationAdapter.this.context).converTime(date);
            holder.date.setText(time);
            holder.date.setVisibility(View.VISIBLE);

        } else {
            holder.date.setText("");
            holder.date.setVisibility(View.GONE);
        }


        // Setting a new listener replaces one left on a recycled row, so a tap acts on this row's
        // bound data.
        holder.top.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (notificationType.equals("LEAD")) {
                    // Starts as null. If prospect_id is missing, the exception is printed and the
                    // profile still opens with a null prospectID. The site_id and fbo_id reads
                    // keep no value; if one of them is missing, only a trace is printed, and
                    // prospectID has already been set.
                    String prospectID = null;
                    try {
                        prospectID = pushObject.getString("prospect_id");
                        pushObject.getString("site_id");
                        pushObject.getString("fbo_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }





                    FragmentManager fragmentManager = ((MainActivity) context).getFragmentManager();
                    final FragmentTransaction transaction = fragmentManager.beginTransaction();

                    ProspectsProfileFragment fragment = new ProspectsProfileFragment();

                    Bundle args = new Bundle();
                    // The account id comes from the activity here, while TEXT and EMAIL take it
                    // from the payload.
                    args.putString("userAccountID", ((MainActivity) context).userAccountID);
                    args.putString("prospectID", prospectID);
                    fragment.setArguments(args);

                    transaction.replace(R.id.fragment_container, fragment, "ProspectsProfileFragment");
                    transaction.addToBackStack("ProspectsProfileFragment");

                    transaction.commitAllowingStateLoss();
                    // The notification is marked right after the commit; the callback ignores
                    // success and dataResult and always refreshes the dashboard through getDash.
                    AccountClass.updateNotification(context, values.get(position).getId(), new AccountClass.accountCallback() {
                    public void perform(Boolean success, @Nullable JSONObject dataResult){

                        ((MainActivity) context).getDash();
                    }
                });


                } else if (notificationType.equals("TEXT")) {

                    // Every key read here must exist, history_id included even though its value is
                    // discarded; one missing key jumps to the outer catch and skips both the phone
                    // lookup and updateNotification.
                    try {
                        String prospectID = pushObject.getString("prospect_id");
                        String prospectUserAccount = pushObject.getString("user_account_id");
                        pushObject.getString("history_id");
                        String firstName = pushObject.getString("first_name");
                        String lastName = pushObject.getString("last_name");


                        // The lookup uses the payload's user_account_id and the activity's
                        // sessionId, and the conversation screen opens only from inside its
                        // callback.
                        Prospects.getPhone(NotificationAdapter.this.context, ((MainActivity) NotificationAdapter.this.context).sessionId, prospectUserAccount, prospectID, new Prospects.prospectsCallback() {
                            public void perform(Boolean success, @Nullable JSONObject dataResult) {

                                try {
                                    // A null result or any status other than "success" opens
                                    // nothing and shows nothing; a missing phone or
                                    // formatted_phone key is caught by the inner catch.
                                    if (dataResult != null) {
                                        String status = dataResult.getString("status");

                                        if (status.equals("success")) {
                                            String phone = dataResult.getString("phone");
                                            String formattedPhone = dataResult.getString("formatted_phone");


                                            FragmentManager fragmentManager = ((MainActivity) context).getFragmentManager();
                                            final FragmentTransaction transaction = fragmentManager.beginTransaction();

                                            TextMessageFragment fragment = new TextMessageFragment();

                                            Bundle args = new Bundle();
                                            args.putString("userAccountID", prospectUserAccount);
                                            args.putString("prospectPhone", phone);
                                            args.putString("formatted_phone", formattedPhone);
                                            // Joins first and last name with one space, so "A" and
                                            // "B" give "A B".
                                            args.putString("name", firstName + " " + lastName);
                                            args.putString("prospectID", prospectID);
                                            fragment.setArguments(args);


                                            transaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                                            transaction.replace(R.id.fragment_container, fragment, "TextMessageFragment");
                                            transaction.addToBackStack("TextMessageFragment");

                                            transaction.commitAllowingStateLoss();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });




                        // Does not depend on the phone lookup's outcome, so the notification is
                        // marked even when no conversation opens.
                        AccountClass.updateNotification(context, values.get(position).getId(), new AccountClass.accountCallback() {
                            public void perform(Boolean success, @Nullable JSONObject dataResult){

                                ((MainActivity) context).getDash();
                            }
                        });

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                } else if (notificationType.equals("EMAIL")) {

                    // All seven keys must be present. A missing one, such as conversation_id,
                    // jumps to the catch, so the email view does not open and the notification is
                    // not marked.
                    try {
                        String prospectID = pushObject.getString("prospect_id");
                        String prospectUserAccount = pushObject.getString("user_account_id");
                        String leadID = pushObject.getString("history_id");
                        String firstName = pushObject.getString("first_name");
                        String lastName = pushObject.getString("last_name");
                        String conversationID = pushObject.getString("conversation_id");
                        String fboID = pushObject.getString("fbo_id");

                        FragmentManager fragmentManager = ((MainActivity) context).getFragmentManager();
                        final FragmentTransaction transaction = fragmentManager.beginTransaction();

                        EmailReadFragment fragment = new EmailReadFragment();

                        Bundle args = new Bundle();
                        args.putString("userAccountID", prospectUserAccount);
                        // The payload's history_id is passed on under the key historyID, which the
                        // email view receives together with the conversation and fbo ids.
                        args.putString("historyID", leadID);
                        args.putString("conversationID", conversationID);
                        String name = firstName + " " + lastName;
                        args.putString("prospectName", name);
                        args.putString("prospectID", prospectID);
                        args.putString("fboID", fboID);
                        fragment.setArguments(args);

                        transaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                        transaction.replace(R.id.fragment_container, fragment, "EmailReadFragment");
                        transaction.addToBackStack("EmailReadFragment");

                        transaction.commitAllowingStateLoss();


                        AccountClass.updateNotification(context, values.get(position).getId(), new AccountClass.accountCallback() {
                            public void perform(Boolean success, @Nullable JSONObject dataResult){

                                ((MainActivity) context).getDash();
                            }
                        });

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                }

            }
        });

    }


    @Override
    public int getItemCount() {
        return values.size();
    }

    /**
     * Position doubles as the item id, so ids follow list order.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
