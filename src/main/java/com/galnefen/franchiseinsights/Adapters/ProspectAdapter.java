/*
 * Binds a list of Prospect objects to swipeable rows in a RecyclerView and turns taps on a row
 * into screens or server calls. onBindViewHolder reads one prospect and sets the name, the
 * last-activity line, the status icons and the lead source icon, then attaches the listeners. The
 * call, text, email and row taps each open a fragment in MainActivity's fragment_container and
 * pass the prospect's details in a Bundle. The archive button sends a request through
 * Prospects.archiveProspect and removes the row when the request succeeds. The context must be a
 * MainActivity, because it is cast to one for session and account fields, time formatting and the
 * fragment manager.
 */
package com.galnefen.franchiseinsights.Adapters;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.transition.Slide;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.galnefen.franchiseinsights.Classes.Prospects;
import com.galnefen.franchiseinsights.Fragments.EmailFragment;
import com.galnefen.franchiseinsights.Fragments.PhoneFragment;
import com.galnefen.franchiseinsights.Fragments.ProspectsFragment;
import com.galnefen.franchiseinsights.Fragments.ProspectsProfileFragment;
import com.galnefen.franchiseinsights.Fragments.TextMessageFragment;
import com.galnefen.franchiseinsights.MainActivity;
import com.galnefen.franchiseinsights.Objects.Prospect;
import com.galnefen.franchiseinsights.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProspectAdapter extends RecyclerView.Adapter<ProspectAdapter.MyViewHolder> {

    /**
     * Cast to MainActivity during binding and in every listener, so any other Context type fails
     * with a ClassCastException.
     */
    private Context context;
    /**
     * Held by reference, not copied: the archive callback removes entries from this same list, so
     * the caller sees the removal as well. Every position used in binding indexes into this list.
     */
    private List<Prospect> values;
    /**
     * Shared by all rows. Each text, email, archive or row tap writes the tapped prospect's ID
     * here before using it, so the field holds only the ID of the row tapped most recently.
     */
    private String prospectID;
    /**
     * Receives the lead-source popup request when a row's source icon is tapped.
     */
    private ProspectsFragment fragment;

    public ProspectAdapter(Context context, List<Prospect> values, ProspectsFragment fragment) {
        this.context = context;
        this.values = values;
        this.fragment = fragment;
    }

    /**
     * A helper that RecyclerView does not call; RecyclerView uses getItemCount, and both return
     * the list size.
     */
    public int getCount() {
        return values.size();
    }

    public Prospect getItem(int position) {
        return values.get(position);
    }

    /**
     * The ID is just the current position, so it changes when an earlier row is archived and the
     * rows below move up.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the views of one row, looked up once from the inflated layout, so rebinding a
     * recycled row only has to set values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        FrameLayout top;
        SwipeLayout swipeLayout;
        TextView name, lastActivity;
        TextView badgeNum;
        RelativeLayout badge;
        ImageView geoCheck, investmentCheck, phoneValid, emailValid, phoneCert, emailCert, webViewed, videoViewed,
                profileViewed, callBtn, textBtn, emailBtn, deleteBtn, sourcesImg, notes, dnc_red, redDot, dnc_orange;
        RelativeLayout rightBtns;

        public MyViewHolder(View view) {
            super(view);
            top = (FrameLayout) view.findViewById(R.id.top);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipeRevealLayout);
            name = (TextView) view.findViewById(R.id.name);
            badge = (RelativeLayout) view.findViewById(R.id.badge);
            badgeNum = (TextView) view.findViewById(R.id.badgeNum);
            lastActivity = (TextView) view.findViewById(R.id.lastActivity);
            geoCheck = (ImageView) view.findViewById(R.id.geoCheck);
            investmentCheck = (ImageView) view.findViewById(R.id.investmentCheck);
            phoneValid = (ImageView) view.findViewById(R.id.phoneValid);
            emailValid = (ImageView) view.findViewById(R.id.emailvalid);
            emailCert = (ImageView) view.findViewById(R.id.emailCert);
            phoneCert = (ImageView) view.findViewById(R.id.phoneCert);
            webViewed = (ImageView) view.findViewById(R.id.webViewed);
            videoViewed = (ImageView) view.findViewById(R.id.videoViewed);
            notes = (ImageView) view.findViewById(R.id.notes);
            dnc_red = (ImageView) view.findViewById(R.id.dnc_red);
            profileViewed = (ImageView) view.findViewById(R.id.profileViewed);
            callBtn = (ImageView) view.findViewById(R.id.callRowBtn);
            textBtn = (ImageView) view.findViewById(R.id.textRowBtn);
            emailBtn = (ImageView) view.findViewById(R.id.emailRowBtn);
            deleteBtn = (ImageView) view.findViewById(R.id.deleteRowBtn);
            sourcesImg = (ImageView) view.findViewById(R.id.sourcesImg);
            rightBtns = (RelativeLayout) view.findViewById(R.id.rightBtns);
            redDot = (ImageView) view.findViewById(R.id.redDot);
        }
    }

    /**
     * Every row is inflated from list_item_prospects2; viewType is not consulted, so all rows
     * share one layout.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_prospects2, null);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The values the listeners need are read once at bind time and captured as finals, so a
        // listener sends the data of the prospect bound here. For example, first name "Ann" and
        // last name "Lee" give prospectName "Ann Lee".
        final String prospectPhone = values.get(position).getPhone();
        final String formatted_phone = values.get(position).getFormatted_phone();
        final String prospectEmail = values.get(position).getEmail();
        final String prospectName = values.get(position).getFirstName() + " " + values.get(position).getLastName();

        // New prospects and prospects with history get the red dot. INVISIBLE keeps the dot's
        // space, so the name does not shift between rows. Both branches are needed because holders
        // are recycled, and a row would otherwise keep the dot of the prospect it showed before.
        if ((values.get(position).getHasHistory() == true) || (values.get(position).getNew() == true)) {
            holder.redDot.setVisibility(View.VISIBLE);
        } else {
            holder.redDot.setVisibility(View.INVISIBLE);
        }
        holder.name.setText(values.get(position).getFirstName() + " " + values.get(position).getLastName());
        // converTime on MainActivity formats the history date, and the line shows the history
        // message followed by that time in parentheses.
        String formattedTime = ((MainActivity) context).converTime(values.get(position).getHistoryDate());
        holder.lastActivity.setText(values.get(position).getHistoryMessage() + " (" + formattedTime + ")");
        // Each status flag shows or removes its icon, and GONE frees the icon's space so the
        // remaining icons close up. Every flag sets both states because a recycled row still
        // carries the visibility its previous prospect left.
        if (values.get(position).getGeoCheck() == true) {
            holder.geoCheck.setVisibility(View.VISIBLE);
        } else {
            holder.geoCheck.setVisibility(View.GONE);
        }
        if (values.get(position).getInvestmentCheck() == true) {
            holder.investmentCheck.setVisibility(View.VISIBLE);
        } else {
            holder.investmentCheck.setVisibility(View.GONE);
        }
        if (values.get(position).getPhoneValid() == true) {
            holder.phoneValid.setVisibility(View.VISIBLE);
        } else {
            holder.phoneValid.setVisibility(View.GONE);
        }
        if (values.get(position).getEmailValid() == true) {
            holder.emailValid.setVisibility(View.VISIBLE);
        } else {
            holder.emailValid.setVisibility(View.GONE);
        }
        if (values.get(position).getPhoneCert() == true) {
            holder.phoneCert.setVisibility(View.VISIBLE);
        } else {
            holder.phoneCert.setVisibility(View.GONE);
        }
        if (values.get(position).getEmailCert() == true) {
            holder.emailCert.setVisibility(View.VISIBLE);
        } else {
            holder.emailCert.setVisibility(View.GONE);
        }
        if (values.get(position).getWebVisit() == true) {
            holder.webViewed.setVisibility(View.VISIBLE);
        } else {
            holder.webViewed.setVisibility(View.GONE);
        }
        if (values.get(position).getVideoViewed() == true) {
            holder.videoViewed.setVisibility(View.VISIBLE);
        } else {
            holder.videoViewed.setVisibility(View.GONE);
        }
        if (values.get(position).getProfileViewed() == true) {
            holder.profileViewed.setVisibility(View.VISIBLE);
        } else {
            holder.profileViewed.setVisibility(View.GONE);
        }
        if (values.get(position).getDnc_red() == true) {
            holder.dnc_red.setVisibility(View.VISIBLE);
        } else {
            holder.dnc_red.setVisibility(View.GONE);
        }
        if (values.get(position).getNotes() == true) {
            holder.notes.setVisibility(View.VISIBLE);
        } else {
            holder.notes.setVisibility(View.GONE);
        }
        // Archived prospects get the second button-strip color and the unarchive drawable on the
        // delete button; other prospects get the first color and the archive drawable. In both
        // cases the delete button's listener below calls archiveProspect.
        if (values.get(position).getArchived() == true) {
            holder.rightBtns.setBackgroundColor(context.getColor(R.color.rightBtns2));
            holder.deleteBtn.setBackground(context.getDrawable(R.drawable.toggle_unarchive));
        } else {
            holder.rightBtns.setBackgroundColor(context.getColor(R.color.rightBtns));
            holder.deleteBtn.setBackground(context.getDrawable(R.drawable.toggle_archive));
        }


        // Opens PhoneFragment over the list with the number in both raw and formatted form; unlike
        // the other actions, this one passes no prospect ID. addToBackStack lets Back return to
        // the list. commitAllowingStateLoss lets the commit go through even after the activity has
        // saved its state, at the risk that the change does not survive a restore.
        holder.callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction mTransaction = ((MainActivity) context).getFragmentManager().beginTransaction();
                PhoneFragment dialog = new PhoneFragment();
                Bundle bundle = new Bundle();
                bundle.putString("userAccountID", ((MainActivity) context).userAccountID);
                bundle.putString("prospectPhone", prospectPhone);
                bundle.putString("formatted_phone", formatted_phone);
                bundle.putString("name", prospectName);
                dialog.setArguments(bundle);
                mTransaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                mTransaction.replace(R.id.fragment_container, dialog, "PhoneFragment");
                mTransaction.addToBackStack("PhoneFragment");
                mTransaction.commitAllowingStateLoss();
            }
        });

        // Uses the same transaction steps as the call button, opening TextMessageFragment and
        // adding the prospect ID, which is read from the list at tap time through the shared
        // prospectID field.
        holder.textBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prospectID = values.get(position).getProspectID();
                FragmentTransaction mTransaction = ((MainActivity) context).getFragmentManager().beginTransaction();
                TextMessageFragment newFragment = new TextMessageFragment();
                Bundle bundle = new Bundle();
                bundle.putString("userAccountID", ((MainActivity) context).userAccountID);
                bundle.putString("prospectPhone", prospectPhone);
                bundle.putString("formatted_phone", formatted_phone);
                bundle.putString("name", prospectName);
                bundle.putString("prospectID", prospectID);
                newFragment.setArguments(bundle);
                mTransaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                mTransaction.replace(R.id.fragment_container, newFragment, "TextMessageFragment");
                mTransaction.addToBackStack("TextMessageFragment");
                mTransaction.commitAllowingStateLoss();
            }
        });

        // Opens EmailFragment. The "email" argument is the signed-in user's userName from
        // MainActivity, and the prospect's own address goes under "prospectEmail".
        holder.emailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prospectID = values.get(position).getProspectID();
                FragmentTransaction mTransaction = ((MainActivity) context).getFragmentManager().beginTransaction();
                EmailFragment newFragment = new EmailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("userAccountID", ((MainActivity) context).userAccountID);
                bundle.putString("email", ((MainActivity) context).userName);
                bundle.putString("prospectEmail", prospectEmail);
                bundle.putString("name", prospectName);
                bundle.putString("prospectID", prospectID);
                newFragment.setArguments(bundle);
                mTransaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                mTransaction.replace(R.id.fragment_container, newFragment, "EmailFragment");
                mTransaction.addToBackStack("EmailFragment");
                mTransaction.commitAllowingStateLoss();
            }
        });

        // Sends the archive request with the session ID, account ID, prospect ID and lastFboID
        // from MainActivity. The Prospect object is captured before the call so the callback can
        // find its row even if the positions have shifted by then.
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prospectID = values.get(position).getProspectID();
                final Prospect prospect = values.get(position);
                final HashMap<String, String> hm = new HashMap<>();
                Prospects.archiveProspect(context, ((MainActivity) context).sessionId, ((MainActivity) context).userAccountID, prospectID, ((MainActivity) context).lastFboID, new Prospects.prospectsCallback() {
                    // A null response does nothing: no row is removed and no dialog appears.
                    // isSuccess is not consulted; the outcome comes from the response's status
                    // string.
                    public void perform(Boolean isSuccess, JSONObject response) {
                        if (response != null) {
                            try {
                                String resultStatus = response.getString("status");
                                // Only an archived prospect's row is removed, found again by its
                                // prospect, since rows archived meanwhile shift the positions.
                                int at = values.indexOf(prospect);
                                // The row is removed only on "success" and only if the prospect is
                                // still in the list, so a second success for a prospect already
                                // gone cannot remove some other row. notifyItemRemoved has to come
                                // after the removal from values, because the adapter reads the
                                // list's new size when it animates.
                                if (resultStatus.equals("success") && at >= 0) {
                                    values.remove(at);
                                    notifyItemRemoved(at);
                                    // rebind the following rows so their listeners use the shifted positions
                                    notifyItemRangeChanged(at, values.size() - at);
                                }

                                Log.i("Prospects", "resultStatus=" + resultStatus);
                                // The dialog branch is separate from the removal. "success" shows
                                // the confirmation even if the row was already gone.
                                // "session_expired" hands over to MainActivity.SessionExpired and
                                // shows no dialog. Any other status shows the error dialog.
                                if (resultStatus.equals("success")) {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                                            .setTitle("Prospect Archived")
                                            .setMessage("Prospect successfully archived.")
                                            .setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                // The OK button only closes the dialog, and
                                                // setCancelable(false) means Back or a tap outside
                                                // cannot dismiss it.
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                    AlertDialog alert = alertDialog.show();
                                } else if (resultStatus.equals("session_expired")) {
                                    ((MainActivity) context).SessionExpired();
                                } else {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                                            .setTitle("Prospect Archiving Error")
                                            .setMessage("An error occurred in archiving the prospect. We have been notified.")
                                            .setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                    AlertDialog alert = alertDialog.show();
                                }

                            } catch (JSONException e) {
                                // A response with no status string ends here: the stack trace is
                                // printed, and neither the list nor the screen changes.
                                e.printStackTrace();
                            }
                        }
                    }
                });


            }
        });

        // Tapping the row opens the prospect's profile, which slides in from the right, and
        // records the position in MainActivity.prospectIndex. That position is the one captured
        // when this row was bound.
        holder.top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prospectID = values.get(position).getProspectID();
                ((MainActivity) context).prospectIndex = position;
                Log.i("test", "Prospect position=" + position);
                FragmentTransaction mTransaction = ((MainActivity) context).getFragmentManager().beginTransaction();
                ProspectsProfileFragment newFragment = new ProspectsProfileFragment();
                Bundle bundle = new Bundle();
                bundle.putString("userAccountID", ((MainActivity) context).userAccountID);
                bundle.putString("prospectEmail", prospectEmail);
                bundle.putString("name", prospectName);
                bundle.putString("prospectID", prospectID);
                bundle.putString("prospectPhone", prospectPhone);
                bundle.putString("formatted_phone", formatted_phone);
                newFragment.setArguments(bundle);
                newFragment.setEnterTransition(new Slide(Gravity.RIGHT));
                newFragment.setExitTransition(new Slide(Gravity.LEFT));
                mTransaction.replace(R.id.fragment_container, newFragment, "ProspectsProfileFragment");
                mTransaction.addToBackStack("ProspectsProfileFragment");
                mTransaction.commitAllowingStateLoss();
            }
        });


        // The site IDs choose the source icon below, and the length of the history array fills the
        // badge count.
        JSONArray activitiesArray = values.get(position).getLeadSources();
        String fglIds = values.get(position).getSiteID();
        JSONArray historyArray = values.get(position).getHistory();

        Log.i("test", "historySize=" + historyArray.length());
        // Uses the same condition as the red dot: these rows get the header color and a bold name,
        // and other rows get textPrimary and normal weight. The badge count is set, so a history
        // of 3 entries gives "3", but the badge is INVISIBLE in both branches.
        if ((values.get(position).getHasHistory() == true) || (values.get(position).getNew() == true)) {
            holder.badge.setVisibility(View.INVISIBLE);
            int history = historyArray.length();
            Log.i("test", "historySize=" + history);
            holder.badgeNum.setText(Integer.toString(history));
            holder.name.setTextColor(context.getResources().getColor(R.color.header, null));
            holder.name.setTypeface(null, Typeface.BOLD);
        } else {
            holder.badge.setVisibility(View.INVISIBLE);
            holder.name.setTextColor(context.getResources().getColor(R.color.textPrimary, null));
            holder.name.setTypeface(null, Typeface.NORMAL);
        }

        // Example: "5,4" yields parts[0] "5", so the icon follows the first ID only. IDs other
        // than 4 to 7 get the unknown-source shape.
        String[] parts = fglIds.split(",");

        // the first site ID picks the lead source icon
        if (parts[0].equals("4")) {
            holder.sourcesImg.setBackground(context.getDrawable(R.drawable.lead_fg));
        } else if (parts[0].equals("5")) {
            holder.sourcesImg.setBackground(context.getDrawable(R.drawable.lead_fo));
        } else if (parts[0].equals("6") || parts[0].equals("7")) {
            holder.sourcesImg.setBackground(context.getDrawable(R.drawable.lead_fgn));
        } else {
            holder.sourcesImg.setBackground(context.getDrawable(R.drawable.shape_source_unknown));
        }

        // Opens the fragment's prospect popup with this row's history and lead sources, read from
        // the list at tap time, and stores the position in MainActivity.prospectIndex.
        holder.sourcesImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = values.get(position).getFirstName() + " " + values.get(position).getLastName();
                fragment.getProspectPopup(values.get(position).getHistory(), values.get(position).getLeadSources(), name);
                ((MainActivity) context).prospectIndex = position;
                Log.i("test", "prospectIndex=" + position);
            }
        });
    }

    /**
     * The count RecyclerView uses; it drops by one each time an archive succeeds.
     */
    @Override
    public int getItemCount() {
        return values.size();
    }
}
