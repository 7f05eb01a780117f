/*
 * The Save button trims the entered text and stops with a dialog when nothing is left. Otherwise
 * it passes the number to addPhone, which sends it through AccountClass with the host's sessionId
 * and userAccountID. On success the flag is written to the default SharedPreferences and to
 * MainActivity.has_phone before the back stack is popped, so the screen shown next already sees
 * it. The header color, button background tint and button text color come from the host cast to
 * MainActivity, which must also implement OnFragmentInteractionListener.
 */
package com.galnefen.franchiseinsights.Fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
 * Adds a phone number to the account. On success has_phone becomes true, in preferences and in
 * MainActivity, and Settings (which hides its add-phone row then) is shown again.
 */
public class AddPhoneFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Read on each Save tap, so the number sent is whatever the field holds at that moment.
     */
    EditText phoneText;

    private OnFragmentInteractionListener mListener;

    public AddPhoneFragment() {
        // Required empty public constructor
    }


    /**
     * Stores both strings in the arguments Bundle so they survive the framework recreating the
     * fragment through the empty constructor.
     */
    public static AddPhoneFragment newInstance(String param1, String param2) {
        AddPhoneFragment fragment = new AddPhoneFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the plain constructor was used, leaving both params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_phone, container, false);

        RelativeLayout header = view.findViewById(R.id.header);
        header.setBackgroundColor(((MainActivity)getActivity()).headerColor);

        phoneText = view.findViewById(R.id.phoneText);

        Button saveBtn = view.findViewById(R.id.saveBtn);
        final Drawable background = saveBtn.getBackground();
        // Tints the button's background drawable with the host's buttonColor. The text color comes
        // from buttonTextColor on the next line.
        background.setTint(((MainActivity)getActivity()).buttonColor);
        saveBtn.setTextColor(((MainActivity)getActivity()).buttonTextColor);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means whitespace-only input such as "   " counts as empty and
                // raises the error dialog.
                if (phoneText.getText().toString().trim().equals("")) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Phone Error")
                            .setMessage("Please enter a phone number.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                // No action: the button dismisses the dialog and the field keeps
                                // its text.
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .show();
                } else {
                    // Only emptiness is checked here. The trimmed text goes out as typed, so " 555
                    // 0100 " is sent as "555 0100".
                    addPhone(phoneText.getText().toString().trim());
                }
            }
        });

        final TextView closeButton = view.findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without saving. Nothing is sent and has_phone is untouched.
                getFragmentManager().popBackStack();
            }
        });

        // Reports the page with eVar26 set to the prefix plus " Add Phone" and eVar27 set to " Add
        // Phone".
        HashMap<String, Object> context = new HashMap<>();
        ((MainActivity)getActivity()).Logger("Page=" + ((MainActivity)getActivity()).prefix + "  Add Phone");
        context.put("eVar26", ((MainActivity)getActivity()).prefix + " Add Phone");
        context.put("eVar27", " Add Phone");

        ((MainActivity)getActivity()).fragmentSiteCat(((MainActivity)getActivity()).prefix + " Add Phone", context);

        return view;
    }

    /**
     * Sends the number. "success" stores has_phone and returns to Settings; "session_expired" goes
     * to MainActivity; any other status shows the server's message when it has one.
     */
    public void addPhone(String phone) {
        // Session and account come from the host at call time. The number is the trimmed text from
        // the Save handler.
        AccountClass.addPhone(getActivity(), ((MainActivity)getActivity()).sessionId, ((MainActivity)getActivity()).userAccountID, phone, new AccountClass.accountCallback() {
            @Override
            public void perform(Boolean success, JSONObject result) {
                // A null result does nothing, and the user stays on this screen.
                if (result != null) {
                    try {
                        String status = result.getString("status");
                        if (status.equals("success")) {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            SharedPreferences.Editor editor = prefs.edit();
                            // commit writes synchronously, so the flag is stored before the screen
                            // is left.
                            editor.putBoolean("has_phone", true);
                            editor.commit();
                            ((MainActivity)getActivity()).has_phone = true;
                            // Popping happens after both writes, so the screen that reappears
                            // reads has_phone as true.
                            getFragmentManager().popBackStack();
                        } else if (status.equals("session_expired")) {
                            ((MainActivity)getActivity()).SessionExpired();
                        } else {
                            // optString falls back to the generic text when the response has no
                            // message key.
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("An Error Occurred")
                                    .setMessage(result.optString("message", "An error occurred. We have been notified."))
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        }
                    } catch (JSONException e) {
                        // Parse errors are only printed, and the screen stays open with its text.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Forwards a uri to the host listener saved in onAttach, if one is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, or attaching throws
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
        // Cleared so the fragment keeps no reference to the detached activity.
        mListener = null;
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
