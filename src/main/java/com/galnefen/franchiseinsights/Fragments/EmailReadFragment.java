/*
 * Shows one email conversation, with the newest message in the header views and earlier messages
 * stacked below it, and offers a reply. onCreateView reads the conversation and prospect ids,
 * falls back to MainActivity's lastFboID when no fboID is passed, and builds the user's display
 * name from the activity. It then asks OutletsClass.getEmailChain for the chain. The callback puts
 * the first email into the fixed header views and builds views for every later email into
 * emailHistory. The reply button opens EmailReplyFragment with the same conversation, prospect and
 * fboID. The host must be a MainActivity that implements OnFragmentInteractionListener.
 */
package com.galnefen.franchiseinsights.Fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class EmailReadFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    ArrayList<Emails> emailListArray = new ArrayList<>();

    LinearLayout emailHistory;
    /**
     * userName is the signed-in user's first and last name joined by a space; it labels the user's
     * side of each email. fboID comes from the arguments or, failing that, from the activity.
     */
    String prospectName, prospectID, userName, fboID;

    Boolean touchIdSwitchBool, notificationsSwitchBool;


    public EmailReadFragment() {
        // Required empty public constructor
    }

    public static EmailReadFragment newInstance(String param1, String param2) {
        EmailReadFragment fragment = new EmailReadFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_email_read, container, false);

        RelativeLayout headerLayout = root.findViewById(R.id.header);
        headerLayout.setBackgroundColor(((MainActivity) getActivity()).headerColor);

        PreferenceManager.getDefaultSharedPreferences(getActivity());
        ImageView closeBtn = root.findViewById(R.id.closeBtn);

        Log.i("test", "Args=" + getArguments().toString());

        // Declared final so the reply click listener and the chain request can both capture it.
        final String conversationID = getArguments().getString("conversationID");
        prospectName = getArguments().getString("prospectName");
        prospectID = getArguments().getString("prospectID");
        fboID = getArguments().getString("fboID");

        // When the opener passes no "fboID", the activity's lastFboID is used instead; the
        // resolved value is used both for the request and for the reply screen.
        if (fboID == null)
            fboID = ((MainActivity) getActivity()).lastFboID;

        // Built from the activity's firstName and lastName fields with a single space between
        // them.
        userName = ((MainActivity) getActivity()).firstName + " " + ((MainActivity) getActivity()).lastName;
        getArguments().getString("historyID");
        emailHistory = root.findViewById(R.id.emailHistory);
        TextView dateText = root.findViewById(R.id.dateText);
        TextView toText = root.findViewById(R.id.toText);
        TextView fromText = root.findViewById(R.id.fromText);
        TextView subjectText = root.findViewById(R.id.subjectText);
        TextView bodyText = root.findViewById(R.id.bodyText);
        ImageView replyBtn = root.findViewById(R.id.replyBtn);


        replyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getActivity().getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                EmailReplyFragment frag = new EmailReplyFragment();


                Bundle bundle = new Bundle();
                // The reply screen receives the same conversation, prospect and resolved fboID, so
                // a reply targets the chain shown here.
                bundle.putString("conversationID", conversationID);
                bundle.putString("prospectName", prospectName);
                bundle.putString("prospectID", prospectID);
                bundle.putString("fboID", fboID);
                frag.setArguments(bundle);

                ft.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                ft.replace(R.id.fragment_container, frag, "EmailReplyFragment");
                ft.addToBackStack("EmailReplyFragment");
                // The back stack entry lets closing the reply screen return to this conversation.
                ft.commitAllowingStateLoss();
            }
        });

        // Runs asynchronously; the callback fills the header and history after onCreateView has
        // already returned.
        OutletsClass.getEmailChain(getActivity(), ((MainActivity) getActivity()).sessionId, fboID, conversationID, new OutletsClass.outletssCallback() {
            @Override
            public void perform(Boolean status, JSONObject result) {
                // The screen may have been closed before the chain arrived.
                if (getActivity() == null) return;

                // A null result leaves the header views as laid out in the layout file and adds no
                // history.
                if (result != null) {

                    Log.i("test", "result=" + result.toString());

                    try {

                        // The response status is not checked here; if "emails" is absent,
                        // getJSONArray throws and nothing is shown. Each entry is a flat object,
                        // without the email_chain wrapper used by the list screen.
                        JSONArray array = result.getJSONArray("emails");
                        emailListArray = new ArrayList<>();
                        Emails[] emails = new Emails[array.length()];

                        for (int i = 0; i < array.length(); i++) {

                            JSONObject object = array.getJSONObject(i);
                            String message = object.getString("message");
                            String subject = object.getString("subject");
                            object.getString("email_history_status");
                            object.getString("conversation_id");
                            String emailType = object.getString("email_type");
                            String createDate = object.getString("create_date");
                            String from = object.getString("from");

                            // The first email fills the header views, the rest are appended as history
                            if (i == 0) {
                                // A "CUSTOMER_REPLY" email is shown as sent by the prospect (from)
                                // to the user; any other type is shown as sent by the user to the
                                // from address.
                                if (emailType.equals("CUSTOMER_REPLY")) {
                                    toText.setText(userName);
                                    fromText.setText(from);
                                } else {
                                    toText.setText(from);
                                    fromText.setText(userName);
                                }

                                subjectText.setText(subject);
                                // converTimeEmail on MainActivity turns create_date into the text
                                // shown.
                                dateText.setText(((MainActivity) getActivity()).converTimeEmail(createDate));
                                bodyText.setText(message);
                            } else {
                                // Separators go only before the second and later history blocks.
                                // For example, four emails give one header, three history blocks
                                // and two dotted lines.
                                if (i > 1) {
                                    LinearLayout lineLayout = new LinearLayout(getActivity());
                                    // Full width and 4 pixels tall, with the dotted_line drawable
                                    // as its background.
                                    lineLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 4));
                                    lineLayout.setOrientation(LinearLayout.VERTICAL);

                                    // setBackgroundDrawable is used below API 16 and setBackground
                                    // from API 16 upward.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        lineLayout.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.dotted_line));
                                    } else {
                                        lineLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dotted_line));
                                    }

                                    emailHistory.addView(lineLayout);
                                }

                                // Each later email gets a shaded block holding the name, date and
                                // subject. Its body is added to emailHistory after the block
                                // rather than inside it.
                                LinearLayout historyLayout = new LinearLayout(getActivity());
                                historyLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                                historyLayout.setOrientation(LinearLayout.VERTICAL);
                                historyLayout.setBackgroundColor(0xffe5e5e5);
                                historyLayout.setPadding(0, 5, 0, 20);

                                TextView name = new TextView(getContext());
                                name.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));

                                // Same direction rule as the header: a customer reply shows the
                                // from address, anything else shows the user's name.
                                if (emailType.equals("CUSTOMER_REPLY")) {
                                    name.setText(from);
                                } else {
                                    name.setText(userName);
                                }

                                name.setTextSize(16);
                                name.setTextColor(0xff666666);
                                name.setPadding(20, 5, 0, 0);
                                historyLayout.addView(name);
                                TextView date = new TextView(getContext());
                                date.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                                date.setText(((MainActivity) getActivity()).converTimeEmail(createDate));
                                date.setTextSize(16);
                                date.setTextColor(0xff666666);
                                date.setPadding(20, 5, 0, 0);
                                historyLayout.addView(date);

                                TextView subjectText1 = new TextView(getContext());
                                subjectText1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                                subjectText1.setText(subject);
                                subjectText1.setTextSize(16);
                                subjectText1.setTextColor(0xff666666);
                                subjectText1.setPadding(20, 5, 0, 0);
                                historyLayout.addView(subjectText1);

                                // The addView order sets the vertical order of each email:
                                // separator (if any), shaded block, then body.
                                emailHistory.addView(historyLayout);

                                TextView bodyText2 = new TextView(getContext());
                                bodyText2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));

                                bodyText2.setText(message);
                                bodyText2.setTextSize(18);
                                bodyText2.setTextColor(0xff000000);
                                bodyText2.setPadding(20, 25, 0, 20);
                                emailHistory.addView(bodyText2);

                            }
                        }


                    } catch (JSONException e) {
                        // A missing key stops the loop at that email; views already added for
                        // earlier emails stay on screen.
                        e.printStackTrace();
                    }
                }
            }

        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                android.app.FragmentManager fm = getFragmentManager();

                // Pops this screen off the back stack, returning to whatever opened it.
                fm.popBackStack();
            }
        });


        // eVar26 carries the activity prefix plus " Email Read" and eVar27 a fixed " Email Read";
        // both go to fragmentSiteCat under the same page name.
        HashMap<String, String> vars = new HashMap<String, String>();

        ((MainActivity) getActivity()).Logger("Page=" + ((MainActivity) getActivity()).prefix + "  Email Read");

        vars.put("eVar26", ((MainActivity) getActivity()).prefix + " Email Read");
        vars.put("eVar27", " Email Read");
        ((MainActivity) getActivity()).fragmentSiteCat(((MainActivity) getActivity()).prefix + " Email Read", vars);

        return root;
    }

    /**
     * Forwards the uri to the host only while attached.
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
