/*
 * Lets the user write a subject and body and email a prospect. onCreateView reads the prospect
 * details from the arguments, colours the header with MainActivity.headerColor, shows the user's
 * name as sender and the prospect's name as recipient, and wires Send and Close. Send passes the
 * text to OutletsClass.sendEmail along with the session id, lastFboID and currentSiteID from
 * MainActivity. A "success" status shows a dialog whose OK hides the keyboard and pops back to the
 * previous screen; any other status shows an error dialog and leaves the draft in place.
 */
package com.galnefen.franchiseinsights.Fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnefen.franchiseinsights.Classes.OutletsClass;
import com.galnefen.franchiseinsights.MainActivity;
import com.galnefen.franchiseinsights.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link EmailComposeFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link EmailComposeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EmailComposeFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    Button sendBtn;
    TextView subjectText;
    TextView bodyText;
    String prospectID;
    String email;
    String userAccountID;
    String prospectEmail;
    String prospectName;
    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public EmailComposeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EmailComposeFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static EmailComposeFragment newInstance(String param1, String param2) {
        EmailComposeFragment fragment = new EmailComposeFragment();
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
        View view = inflater.inflate(R.layout.fragment_email_compose, container, false);

        RelativeLayout header = (RelativeLayout)view.findViewById(R.id.header);
        header.setBackgroundColor(((MainActivity)getActivity()).headerColor);
        // These keys are not set by newInstance, so whoever creates the fragment must put them in
        // the arguments bundle; getArguments() must be non-null here.
        prospectID = getArguments().getString("prospectID");
        email = getArguments().getString("email");
        userAccountID = getArguments().getString("userAccountID");
        prospectEmail = getArguments().getString("prospectEmail");
        prospectName = getArguments().getString("name");
        ImageView closeBtn = (ImageView)view.findViewById(R.id.closeBtn);
        ImageView createEmailBtn = (ImageView)view.findViewById(R.id.createEmailBtn);
        final TextView fromText = (TextView)view.findViewById(R.id.fromText);
        final TextView toText = (TextView)view.findViewById(R.id.toText);
        ImageView sendEmailBtn = (ImageView)view.findViewById(R.id.sendEmailBtn);
        subjectText = (TextView)view.findViewById(R.id.subjectText);
        bodyText = (TextView)view.findViewById(R.id.messageText);



        // Reads the current text on each tap, so edits made after the screen opened are the ones
        // sent.
        sendEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String body = bodyText.getText().toString();
                String subject = subjectText.getText().toString();
                String to = toText.getText().toString();
                String from = fromText.getText().toString();
                // Both subject and body must be non-empty; whitespace-only text passes because
                // nothing is trimmed first.
                if(!body.isEmpty() && !subject.isEmpty()) {


                    // The recipient goes to the server as prospectID and the sender as
                    // userAccountID; the To and From text are read above but not passed.
                    OutletsClass.sendEmail(getActivity(), ((MainActivity)getActivity()).sessionId, userAccountID, prospectID, ((MainActivity)getActivity()).lastFboID, body, subject, ((MainActivity)getActivity()).currentSiteID, new OutletsClass.outletssCallback() {
                        @Override
                        public void perform(Boolean success, JSONObject result) {
                            Log.i("test", "result=" +  result.toString());
                            try {
                                // A status other than "success" shows the generic error; a result
                                // without "status" throws JSONException, which is only printed, so
                                // no dialog appears.
                                if(result.getString("status").equals("success"))
                                {
                                    new AlertDialog.Builder(getActivity()).setTitle("Success!").setMessage("Email Sent!").setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    // Hides the keyboard using this fragment's window
                                                    // token, which must run before popBackStack removes
                                                    // the view; otherwise the keyboard can stay open
                                                    // over the previous screen.
                                                    InputMethodManager inputManager = (InputMethodManager)
                                                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    inputManager.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                                    // Only after a successful send does the screen close
                                                    // by itself.
                                                    getFragmentManager().popBackStack();
                                                }
                                            })
                                            .show();
                                }else
                                {
                                    new AlertDialog.Builder(getActivity()).setTitle("An Error Occurred").setMessage("An error occurred. We have been notified.").setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            })
                                            .show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }else
                {
                    // Shown when the subject or body is empty; nothing is sent and the draft
                    // stays.
                    new AlertDialog.Builder(getActivity()).setTitle("Error Sending Email").setMessage("Subject and body are required to send an email.").setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }



            }
        });


        // Sender shows first and last name joined by one space; the recipient line shows the
        // prospect's name, not an email address.
        fromText.setText(((MainActivity)getActivity()).firstName + " " + ((MainActivity)getActivity()).lastName);
        toText.setText(prospectName);



        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without sending and discards the draft.
                getFragmentManager().popBackStack();
            }
        });

        // Logs the page view and reports it through MainActivity.fragmentSiteCat, with the page
        // name built from MainActivity.prefix.
        HashMap<String, Object> data = new HashMap<String, Object>();
        ((MainActivity)getActivity()).Logger("Page="+((MainActivity)getActivity()).prefix +"  Email");
        data.put("eVar26",  ((MainActivity)getActivity()).prefix +" Email");
        data.put("eVar27", " Email");
        ((MainActivity) getActivity()).fragmentSiteCat(((MainActivity)getActivity()).prefix +" Email", data);

        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener, or attaching throws RuntimeException.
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
        // Cleared so that onButtonPressed does nothing once the fragment is detached.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }
}
