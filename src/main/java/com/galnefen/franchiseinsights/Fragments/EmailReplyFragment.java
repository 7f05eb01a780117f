/*
 * Shows one email conversation with a prospect and lets the signed-in user send a reply to it.
 * onCreateView reads the conversation, prospect and fbo identifiers from the fragment arguments
 * and fills the To and From fields. It then asks OutletsClass.getEmailChain for the conversation
 * and appends a view block per email to the emailHistory container. The first email of the chain
 * supplies the subject shown in the reply form and the chainID that the send button later passes
 * to OutletsClass.sendEmailReply. Both network callbacks return early once the fragment has no
 * activity, and the host must be a MainActivity that implements OnFragmentInteractionListener.
 */
package com.galnefen.franchiseinsights.Fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galnefen.franchiseinsights.Classes.OutletsClass;
import com.galnefen.franchiseinsights.MainActivity;
import com.galnefen.franchiseinsights.Objects.Emails;
import com.galnefen.franchiseinsights.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link EmailReplyFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link EmailReplyFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EmailReplyFragment extends Fragment {

    /**
     * Filled only by the chain callback, which appends each email's divider, header block and
     * message body in the order the server lists them.
     */
    LinearLayout emailHistory;

    /**
     * Shown in the To field and as the sender of every email whose type is exactly CUSTOMER_REPLY.
     */
    String prospectName;
    /**
     * Passed to sendEmailReply to address the reply.
     */
    String prospectID;

    /**
     * Shown in the From field and as the sender of every email that is not a customer reply.
     */
    String userName;

    /**
     * Used for the chain request; resolved from the arguments, with MainActivity.lastFboID as the
     * fallback.
     */
    String fboID;
    /**
     * Stays null until the chain callback reads it from the first email, so a reply sent before
     * the chain has loaded passes null here.
     */
    String chainID;

    /**
     * Replaced by a new empty list each time the chain loads.
     */
    ArrayList<Emails> emailListArray = new ArrayList<>();

    Boolean touchIdSwitchBool;
    Boolean notificationsSwitchBool;

    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * The host activity, set in onAttach and cleared in onDetach so the fragment drops it once
     * detached.
     */
    private OnFragmentInteractionListener mListener;

    public EmailReplyFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EmailReplyFragment.
     */
    public static EmailReplyFragment newInstance(String param1, String param2) {
        // The keys that onCreateView reads (conversationID, prospectName, prospectID, fboID) are
        // not written here, so a caller must add them to this fragment's arguments before it is
        // shown.
        EmailReplyFragment fragment = new EmailReplyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate tolerates missing arguments, but onCreateView calls getArguments() without a
        // null check and needs them.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_email_reply, container, false);

        // Every cast to MainActivity in this method requires the host to be that activity; the
        // header takes its shared headerColor.
        RelativeLayout header = (RelativeLayout) view.findViewById(R.id.header);
        header.setBackgroundColor(((MainActivity) getActivity()).headerColor);

        PreferenceManager.getDefaultSharedPreferences(getActivity());

        ImageView closeBtn = (ImageView) view.findViewById(R.id.closeBtn);

        // Selects which conversation getEmailChain returns; it is passed straight into that
        // request below.
        String conversationID = getArguments().getString("conversationID");

        prospectName = getArguments().getString("prospectName");
        prospectID = getArguments().getString("prospectID");

        // Plain string concatenation, so firstName "A" and lastName "B" give "A B", and a null
        // part appears as the text "null".
        userName = ((MainActivity) getActivity()).firstName + " " + ((MainActivity) getActivity()).lastName;

        fboID = getArguments().getString("fboID");
        // Arguments without "fboID" fall back to the activity's last used fbo id.
        if (fboID == null) {
            fboID = ((MainActivity) getActivity()).lastFboID;
        }
        getArguments().getString("historyID");

        emailHistory = (LinearLayout) view.findViewById(R.id.emailHistory);
        TextView toText = (TextView) view.findViewById(R.id.toText);
        TextView fromText = (TextView) view.findViewById(R.id.fromText);
        // Final because the send listener and the chain callback both capture it; the chain
        // callback overwrites it with the first email's subject.
        final TextView subjectText = (TextView) view.findViewById(R.id.subjectText);
        TextView bodyText = (TextView) view.findViewById(R.id.bodyText);

        ImageView sendBtn = (ImageView) view.findViewById(R.id.sendBtn);

        // Final so the send listener can read the typed reply when clicked.
        final TextView messageText = (TextView) view.findViewById(R.id.messageText);

        toText.setText(prospectName);

        fromText.setText(userName);

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String message = messageText.getText().toString();
                String subject = subjectText.getText().toString();

                // No trimming is done, so a subject or body of a single space counts as filled; if
                // either is empty, the request is skipped and a dialog is shown.
                if (!message.isEmpty() && !subject.isEmpty()) {
                    // Sends the session, prospect, body, subject and chain id; the answer comes
                    // back later through perform.
                    OutletsClass.sendEmailReply(getActivity(), ((MainActivity) getActivity()).sessionId, prospectID, message, subject, chainID, new OutletsClass.outletssCallback() {
                        @Override
                        public void perform(Boolean success, JSONObject result) {
                            // The screen may have been closed before the answer arrived.
                            if (getActivity() == null) return;
                            try {
                                // No answer, or one without "status", shows the error dialog.
                                String status = result != null && result.has("status") ? result.getString("status") : "";

                                // Only the exact status "success" counts; any other value,
                                // including the empty string for a missing status, falls to the
                                // error dialog.
                                if (status.equals("success")) {
                                    // Non-cancelable, so OK is the only way out, and that button
                                    // ends the screen.
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle("Success!")
                                            .setMessage("Email Sent!")
                                            .setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                    // Hides the soft keyboard using the fragment view's
                                                    // window token before leaving the screen.
                                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                                                    // Returns to the screen below this one on the back
                                                    // stack.
                                                    getFragmentManager().popBackStack();
                                                }
                                            })
                                            .show();
                                } else {
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle("An Error Occurred")
                                            .setMessage("An error occurred. We have been notified.")
                                            .setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                }
                                            })
                                            .show();
                                }
                            } catch (JSONException e) {
                                // Failures here are only logged; the user sees no dialog.
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Validation failure: nothing is sent and the typed text stays in place.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Error Sending Email")
                            .setMessage("Subject and body are required to send an email.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            })
                            .show();
                }
            }
        });

        // Started during view creation; the views below are added later, when the callback runs.
        OutletsClass.getEmailChain(getActivity(), ((MainActivity) getActivity()).sessionId, fboID, conversationID, new OutletsClass.outletssCallback() {
            @Override
            public void perform(Boolean success, JSONObject result) {
                // The screen may have been closed before the chain arrived.
                if (getActivity() == null) return;
                // A null result leaves the history empty, the subject field unchanged and chainID
                // null.
                if (result != null) {
                    Log.i("test", "result=" + result.toString());
                    try {
                        // A missing "emails" key throws and jumps to the catch, so nothing is
                        // rendered.
                        JSONArray emailHistoryArray = result.getJSONArray("emails");

                        // emailListArray is reset to a new empty list for each response.
                        emailListArray = new ArrayList<Emails>();
                        Emails e[] = new Emails[emailHistoryArray.length()];

                        // Each email is turned into a divider, a grey header block and a body
                        // text, appended in array order.
                        for (int i = 0; i < emailHistoryArray.length(); i++) {

                            JSONObject emailObj = emailHistoryArray.getJSONObject(i);
                            // Each getString here throws if its key is absent, which stops the
                            // loop at that email; emails already rendered stay on screen.
                            String message = emailObj.getString("message");
                            String subject = emailObj.getString("subject");
                            emailObj.getString("email_history_status");
                            emailObj.getString("conversation_id");
                            String email_type = emailObj.getString("email_type");
                            String create_date = emailObj.getString("create_date");

                            // The first email also supplies the subject for the reply form and the
                            // chain id used when sending.
                            if (i == 0) {
                                subjectText.setText(subject);
                                chainID = emailObj.getString("user_engagement_email_chain_id");
                            }

                            // Dotted divider between consecutive emails
                            if (i > 0) {
                                // Added before every email except the first, so three emails give
                                // two dividers; the height of 4 is in pixels.
                                LinearLayout divider = new LinearLayout(getActivity());
                                divider.setLayoutParams(new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        4));
                                divider.setOrientation(LinearLayout.VERTICAL);
                                // setBackground only exists from Jelly Bean (API 16), so older
                                // devices use the deprecated setBackgroundDrawable.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    divider.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.dotted_line));
                                } else {
                                    divider.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dotted_line));
                                }
                                emailHistory.addView(divider);
                            }

                            // Header block holding sender, date and subject; the message body is
                            // added after it directly to emailHistory, not inside this block.
                            LinearLayout emailLayout = new LinearLayout(getActivity());
                            emailLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                            emailLayout.setOrientation(LinearLayout.VERTICAL);
                            // Opaque light grey in ARGB form.
                            emailLayout.setBackgroundColor(0xFFE5E5E5);
                            // Padding values on these views are raw pixels, not density-scaled.
                            emailLayout.setPadding(0, 5, 0, 20);

                            TextView fromName = new TextView(getContext());
                            fromName.setLayoutParams(new LinearLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT
                            ));
                            // Exact, case-sensitive match; any other type, including an unknown
                            // one, is shown as sent by the user.
                            if (email_type.equals("CUSTOMER_REPLY")) {
                                fromName.setText(prospectName);
                            } else {
                                fromName.setText(userName);
                            }
                            // setTextSize with a plain float is in scaled pixels (sp).
                            fromName.setTextSize(18);
                            fromName.setTextColor(0xFF000000);
                            fromName.setPadding(20, 20, 0, 0);

                            emailLayout.addView(fromName);

                            TextView emailDate = new TextView(getContext());
                            emailDate.setLayoutParams(new LinearLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT
                            ));

                            // MainActivity formats the server's create_date string for display.
                            String convertedDate = ((MainActivity)getActivity()).converTimeEmail(create_date);
                            emailDate.setText(convertedDate);
                            emailDate.setTextSize(18);
                            emailDate.setTextColor(0xFF000000);
                            emailDate.setPadding(20, 5, 0, 0);

                            emailLayout.addView(emailDate);

                            TextView emailSubject = new TextView(getContext());
                            emailSubject.setLayoutParams(new LinearLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT
                            ));
                            emailSubject.setText(subject);
                            emailSubject.setTextSize(18);
                            emailSubject.setTextColor(0xFF000000);
                            emailSubject.setPadding(20, 5, 0, 0);

                            emailLayout.addView(emailSubject);

                            // The header block is attached before the body, so each email reads
                            // block first, then text.
                            emailHistory.addView(emailLayout);

                            TextView emailText = new TextView(getContext());
                            emailText.setLayoutParams(new LinearLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT
                            ));
                            emailText.setText(message);
                            emailText.setTextSize(18);
                            emailText.setTextColor(0xFF000000);
                            emailText.setPadding(20, 5, 0, 20);

                            // The body text sits below its header block as a sibling in
                            // emailHistory.
                            emailHistory.addView(emailText);
                            
                        }
                    } catch (JSONException e) {
                        // A parse error is only logged; any emails added before it remain.
                        e.printStackTrace();
                    }
                }
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without sending anything.
                getFragmentManager().popBackStack();
            }
        });



        // Analytics: with prefix "X" the page is reported as "X Email Read", eVar26 gets that full
        // name and eVar27 gets " Email Read" with its leading space.
        HashMap<String, String> fragContextData = new HashMap<>();
        ((MainActivity) getActivity()).Logger("Page=" + ((MainActivity) getActivity()).prefix + "  Email Read");
        fragContextData.put("eVar26", ((MainActivity) getActivity()).prefix + " Email Read");
        fragContextData.put("eVar27", " Email Read");
        ((MainActivity) getActivity()).fragmentSiteCat(((MainActivity) getActivity()).prefix + " Email Read", fragContextData);

        return view;
    }

    /**
     * Forwards to the host only while attached; before onAttach or after onDetach it does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so later onButtonPressed calls do nothing.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the uri it was given.
         */
        void onFragmentInteraction(Uri uri);
    }
}
