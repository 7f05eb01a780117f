/*
 * Shows a list of a prospect's email conversations and opens a compose screen for that prospect.
 * onCreateView reads the prospect and user details from the arguments, wires the compose and close
 * buttons, starts getEmails and reports the page to MainActivity's tracking. getEmails asks
 * OutletsClass.getEmail for the conversations using the activity's session and lastFboID, and
 * fills the RecyclerView when the callback arrives. That callback also counts conversations not
 * marked "SEEN" and writes the count into the inbox title. The host must be a MainActivity that
 * implements OnFragmentInteractionListener, because the code casts to it and onAttach throws
 * otherwise.
 */
package com.galnefen.franchiseinsights.Fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.franchiseinsights.Adapters.EmailAdapter;
import com.galnefen.franchiseinsights.Classes.OutletsClass;
import com.galnefen.franchiseinsights.MainActivity;
import com.galnefen.franchiseinsights.Objects.Emails;
import com.galnefen.franchiseinsights.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    RecyclerView emailList;
    TextView emptyText;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    /**
     * Replaced with a fresh list on every successful response, so a reload never appends to
     * entries from an earlier one.
     */
    ArrayList<Emails> emailListArray = new ArrayList<>();
    /**
     * Reset to zero in each successful response, then raised once per conversation whose
     * email_history_status is not exactly "SEEN".
     */
    int emailCount;

    TextView nameText, inboxText, bodyText, subjectText;
    Button sendBtn;
    /**
     * Filled from the arguments in onCreateView; prospectEmail, prospectName and prospectID are
     * forwarded to the compose screen, and prospectName and prospectID are also set on every
     * Emails item built in getEmails.
     */
    String email, userAccountID, prospectID, prospectEmail, prospectName;

    public EmailFragment() {
        // Required empty public constructor
    }

    /**
     * Only param1 and param2 are stored here, while onCreateView reads other keys such as
     * "prospectID" and "name", so a caller relying on this factory alone gets null for those
     * values.
     */
    public static EmailFragment newInstance(String param1, String param2) {
        EmailFragment fragment = new EmailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_email2, container, false);
        RelativeLayout headerLayout = root.findViewById(R.id.header);
        // Unlike onCreate, these reads assume getArguments() is non-null, and the cast requires
        // the host activity to be MainActivity.
        headerLayout.setBackgroundColor(((MainActivity) getActivity()).headerColor);
        prospectID = getArguments().getString("prospectID");
        email = getArguments().getString("email");
        userAccountID = getArguments().getString("userAccountID");
        prospectEmail = getArguments().getString("prospectEmail");
        prospectName = getArguments().getString("name");


        TextView closeBtn = root.findViewById(R.id.closeBtn);
        ImageView createEmailBtn = root.findViewById(R.id.createEmailBtn);
        inboxText = root.findViewById(R.id.inboxText);
        emailList = root.findViewById(R.id.emailList);
        emptyText = root.findViewById(R.id.emptyText);

        createEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getActivity().getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                EmailComposeFragment frag = new EmailComposeFragment();


                Bundle bundle = new Bundle();
                // The sender identity comes from MainActivity's userAccountID and userName, not
                // from this fragment's own email and userAccountID arguments.
                bundle.putString("userAccountID", ((MainActivity) getActivity()).userAccountID);
                bundle.putString("email", ((MainActivity) getActivity()).userName);
                bundle.putString("prospectEmail", prospectEmail);
                bundle.putString("name", prospectName);
                bundle.putString("prospectID", prospectID);

                frag.setArguments(bundle);

                ft.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                ft.replace(R.id.fragment_container, frag, "EmailComposeFragment");
                // Putting the compose screen on the back stack lets its own close or the back key
                // return here; commitAllowingStateLoss lets the commit go through even after the
                // activity has saved its state.
                ft.addToBackStack("EmailComposeFragment");
                ft.commitAllowingStateLoss();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                android.app.FragmentManager fm = getFragmentManager();

                // Pops the top back-stack entry, returning to whichever screen pushed this list.
                fm.popBackStack();
            }
        });


        // The request is asynchronous, so the view is returned before the list is filled; the
        // callback updates it later.
        getEmails();
        HashMap<String, String> vars = new HashMap<String, String>();

        ((MainActivity) getActivity()).Logger("Page=" + ((MainActivity) getActivity()).prefix + "  Email");

        // eVar26 carries the activity prefix plus " Email" and eVar27 a fixed " Email"; both go to
        // fragmentSiteCat with the same page name.
        vars.put("eVar26", ((MainActivity) getActivity()).prefix + " Email");
        vars.put("eVar27", " Email");
        ((MainActivity) getActivity()).fragmentSiteCat(((MainActivity) getActivity()).prefix + " Email", vars);

        return root;
    }


    public void getEmails() {

        OutletsClass.getEmail(getActivity(), ((MainActivity) getActivity()).sessionId, ((MainActivity) getActivity()).lastFboID, prospectID, new OutletsClass.outletssCallback() {
            @Override
            public void perform(Boolean status, JSONObject result) {
                // The screen may have been closed before the emails arrived.
                if (getActivity() == null) return;

                // A null result, or a status other than "success", leaves the list, empty text and
                // inbox title as they were.
                if (result != null) {

                    Log.i("test", "email result=" + result.toString());

                    try {

                        String status1 = result.getString("status");

                        // A missing key anywhere in the response throws JSONException and jumps to
                        // the catch, so the adapter is not attached for that response.
                        if (status1.equals("success")) {

                            JSONArray array = result.getJSONArray("emails");
                            emailListArray = new ArrayList<>();
                            Emails[] emails = new Emails[array.length()];
                            emailCount = 0;

                            // The empty message is shown only when the response succeeds with zero
                            // conversations.
                            if (array.length() > 0) {
                                emptyText.setVisibility(View.GONE);
                            } else
                                emptyText.setVisibility(View.VISIBLE);


                            for (int i = 0; i < array.length(); i++) {

                                JSONObject object = array.getJSONObject(i);

                                // conversation_id sits at the top level of each entry, while the
                                // other fields come from its nested email_chain object.
                                String conversationID = object.getString("conversation_id");
                                JSONObject emailChain = object.getJSONObject("email_chain");
                                String emailStatus = emailChain.getString("email_history_status");
                                String message = emailChain.getString("message");
                                String subject = emailChain.getString("subject");
                                String createDate = emailChain.getString("create_date");
                                String type = emailChain.getString("email_type");

                                // The comparison is case-sensitive. For example, three
                                // conversations with statuses "SEEN", "NEW" and "SENT" give a
                                // count of 2.
                                if (!emailStatus.equals("SEEN"))
                                    emailCount++;

                                emails[i] = new Emails();
                                emails[i].setMessage(message);
                                emails[i].setSubject(subject);
                                emails[i].setConversation_id(conversationID);
                                emails[i].setEmail_history_status(emailStatus);
                                emails[i].setCreate_date(createDate);
                                emails[i].setProspectName(prospectName);
                                emails[i].setType(type);
                                emails[i].setProspectID(prospectID);
                                emailListArray.add(emails[i]);
                            }

                            // With a count of 2 the title reads "Inbox (2)"; a count of zero shows
                            // just "Inbox".
                            if (emailCount > 0)
                                inboxText.setText("Inbox (" + emailCount + ")");
                            else
                                inboxText.setText("Inbox");

                            EmailAdapter adapter = new EmailAdapter(getActivity(), emailListArray);
                            emailList.setHasFixedSize(true);

                            DividerItemDecoration itemDecoration = new DividerItemDecoration(
                                    emailList.getContext(), DividerItemDecoration.HORIZONTAL);
                            Drawable divider = ContextCompat.getDrawable(getActivity().getBaseContext(), R.drawable.custom_divider);
                            itemDecoration.setDrawable(divider);


                            // Draws the default vertical divider between rows.
                            emailList.addItemDecoration(new DividerItemDecoration(emailList.getContext(), DividerItemDecoration
                                    .VERTICAL));

                            emailList.setAdapter(adapter);
                            // A span count of 1 gives a single column, so the grid behaves as a
                            // vertical list.
                            GridLayoutManager lLayout = new GridLayoutManager(getActivity(), 1);

                            emailList.setLayoutManager(lLayout);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Forwards the uri to the host only while attached, because mListener is null before onAttach
     * and after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host cannot receive interaction callbacks.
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
        // Dropped on detach so the fragment stops referring to the old host.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
