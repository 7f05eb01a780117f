/*
 * Shows a franchise's current lead cap and lets the user request a higher one. onCreateView reads
 * the userAccountID, franName and site_id arguments, styles the header and button from
 * MainActivity colors, wires the close and update buttons and starts getCap. getCap writes the
 * server's cap into capText, which then serves as the base that the update button compares
 * against. The update button calls setCap only for a larger whole number; on success, setCap puts
 * the sent value into capText and clears the input. Both callbacks return early once the fragment
 * has no activity, pass session_expired to MainActivity.SessionExpired and show a generic error
 * dialog for any other status.
 */
package com.galnefen.franchiseinsights.Fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnefen.franchiseinsights.Classes.AccountClass;
import com.galnefen.franchiseinsights.MainActivity;
import com.galnefen.franchiseinsights.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link LeadcapFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link LeadcapFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LeadcapFragment extends Fragment {

    /**
     * Its text is both the display and the current cap that the update check parses, so it must
     * hold a number once loaded.
     */
    TextView capText;

    /**
     * Last cap string returned by getCap.
     */
    String cap;
    String franName;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * From the arguments and sent by setCap; getCap uses MainActivity.userAccountID instead.
     */
    String userAccountID;

    /**
     * Set from getCap's reply; both requests send MainActivity.lastFboID rather than this field.
     */
    String fboID;
    /**
     * Starts as the "site_id" argument for the first getCap call and is then replaced by the
     * server's site_id, which setCap sends.
     */
    String siteID;

    private String mParam1;
    private String mParam2;

    /**
     * Input for the requested cap; setCap reads it again when sending.
     */
    EditText newCapText;

    private OnFragmentInteractionListener mListener;

    public LeadcapFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LeadcapFragment.
     */
    public static LeadcapFragment newInstance(String param1, String param2) {
        // onCreateView needs the userAccountID, franName and site_id keys, which this method does
        // not set, so callers must add them to the arguments.
        LeadcapFragment fragment = new LeadcapFragment();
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
        View view = inflater.inflate(R.layout.fragment_leadcap, container, false);

        RelativeLayout header = (RelativeLayout) view.findViewById(R.id.header);
        // The casts here require the host to be MainActivity, which provides the shared color
        // settings.
        header.setBackgroundColor(((MainActivity)getActivity()).headerColor);

        userAccountID = getArguments().getString("userAccountID");
        franName = getArguments().getString("franName");
        siteID = getArguments().getString("site_id");

        Log.i("test", "siteID=" + siteID);

        TextView capTitle = (TextView) view.findViewById(R.id.franName);

        capTitle.setText(franName);

        capText = (TextView) view.findViewById(R.id.capNum);

        newCapText = (EditText) view.findViewById(R.id.newCapText);

        Button updateBtn = (Button) view.findViewById(R.id.updateBtn);
        // Drawable.setTint needs API 21 or later.
        final Drawable background = updateBtn.getBackground();
        background.setTint(((MainActivity)getActivity()).buttonColor);
        updateBtn.setTextColor(((MainActivity)getActivity()).buttonTextColor);

        TextView closeBtn = (TextView) view.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the screen without sending anything.
                getFragmentManager().popBackStack();
            }
        });

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty current cap means getCap has not succeeded yet, so no request can be
                // made until the cap has loaded. A new cap must be a whole number of at most 9
                // digits, so that it fits an int.
                if (!newCapText.getText().toString().matches("\\d{1,9}") || capText.getText().toString().equals("")) {
                    // Shown both for input that is not 1 to 9 digits and while the current cap has
                    // not loaded.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Cap Error")
                            .setMessage("To change your cap, please enter a value higher than your current cap.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .show();
                } else {

                    // At most nine digits means at most 999999999, below Integer.MAX_VALUE, so
                    // this parse cannot overflow.
                    int newCap = Integer.parseInt(newCapText.getText().toString());
                    int curCap = Integer.parseInt(capText.getText().toString());

                    // Only a higher cap can be requested
                    if (newCap > curCap) {
                        // With a current cap of 50, entering 50 shows the dialog below, while 51
                        // reaches this call.
                        setCap();
                    } else {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Cap Error")
                                .setMessage("New value must be greater to request a higher cap.")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                                .show();
                    }
                }
            }
        });


        // Runs on every view creation, so reopening the screen fetches the cap again.
        getCap();



        HashMap<String, String> fragContextData = new HashMap<>();
        ((MainActivity)getActivity()).Logger("Page=" + ((MainActivity)getActivity()).prefix + "  Lead Cap");
        fragContextData.put("eVar26", ((MainActivity)getActivity()).prefix + " Lead Cap");
        fragContextData.put("eVar27", " Lead Cap");
        ((MainActivity)getActivity()).fragmentSiteCat(((MainActivity)getActivity()).prefix + " Lead Cap", fragContextData);

        return view;
    }

    public void getCap() {

        // Sends the session, the activity's account id, siteID and the activity's last fbo id.
        AccountClass.getCap(getActivity(), ((MainActivity)getActivity()).sessionId, ((MainActivity)getActivity()).userAccountID, siteID, ((MainActivity)getActivity()).lastFboID, new AccountClass.accountCallback() {
            @Override
            public void perform(Boolean success, JSONObject result) {
                // The screen may have been closed before the cap arrived.
                if (getActivity() == null) return;
                // A null result changes nothing, so capText keeps its earlier text.
                if (result != null) {
                    try {
                        // A missing status throws and goes to the catch, which only logs.
                        String status = result.getString("status");

                        if (status.equals("success")) {
                            // The server's site and fbo ids replace the local ones, so a later
                            // setCap sends the server's site id.
                            siteID = result.getString("site_id");
                            fboID = result.getString("fbo_id");
                            cap = result.getString("cap");

                            capText.setText(cap);
                        } else if (status.equals("session_expired")) {
                            ((MainActivity) getActivity()).SessionExpired();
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
                        // Parse failures are only logged; no dialog appears.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void setCap() {
        // Captured once so the callback shows exactly the value that was sent, even if the field
        // is edited while the request runs.
        final String newCap = newCapText.getText().toString();
        // Sends the session, the activity's last fbo id, siteID, the new cap and the argument's
        // account id.
        AccountClass.setCap(getActivity(), ((MainActivity)getActivity()).sessionId, ((MainActivity)getActivity()).lastFboID, siteID, newCap, userAccountID, new AccountClass.accountCallback() {
            @Override
            public void perform(Boolean success, JSONObject result) {
                // The screen may have been closed before the answer arrived.
                if (getActivity() == null) return;
                // A null result leaves both the displayed cap and the input unchanged, and no
                // dialog appears.
                if (result != null) {
                    try {
                        String status = result.getString("status");

                        if (status.equals("success")) {
                            // The displayed cap shows the value that was sent, even though the
                            // dialog describes it only as a request.
                            capText.setText(newCap);
                            // Clearing the input means pressing update again fails validation
                            // until a new value is typed.
                            newCapText.setText("");

                            new AlertDialog.Builder(getActivity())
                                    .setTitle("Cap Change Requested Sent!")
                                    .setMessage("Your request to change your cap has been sent. Your representative will be in touch with you shortly about this request.")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    })
                                    .show();
                        } else if (status.equals("session_expired")) {
                            ((MainActivity) getActivity()).SessionExpired();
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
                        // Parse failures are only logged, and capText keeps its old value.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Forwards to the host only while attached; otherwise it does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without the listener fails at once with a RuntimeException.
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
        // Cleared so that later onButtonPressed calls do nothing.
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
