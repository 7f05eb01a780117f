/*
 * Shows a prospect's name and phone number and opens the phone dialer with that number.
 * onCreateView reads the name, the raw number and its formatted form from the arguments, applies
 * MainActivity's header and button colours, wires the Call and Close buttons, and reports the page
 * to logging and analytics. The formatted number is only displayed, and the dialer receives
 * prospectPhone.
 */
package com.galnefen.franchiseinsights.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnefen.franchiseinsights.MainActivity;
import com.galnefen.franchiseinsights.R;

import java.util.HashMap;

/**
 * Call screen for a prospect: the name and formatted number, and a Call button that hands the raw
 * number to the dialer.
 */
public class PhoneFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled in onCreate from the ARG_PARAM1 and ARG_PARAM2 arguments, and only when arguments
     * were set.
     */
    private String mParam1;
    private String mParam2;

    /**
     * prospectPhone goes into the dial URI and formatted_phone is only displayed. Both are read
     * again from the arguments on every onCreateView.
     */
    String prospectName, prospectPhone, formatted_phone;

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public PhoneFragment() {
        // Required empty public constructor
    }


    /**
     * Stores only param1 and param2. The name and phone keys that onCreateView reads have to be
     * added to the arguments by the caller.
     */
    public static PhoneFragment newInstance(String param1, String param2) {
        PhoneFragment fragment = new PhoneFragment();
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
        View view = inflater.inflate(R.layout.fragment_phone, container, false);

        RelativeLayout header = view.findViewById(R.id.header);
        header.setBackgroundColor(((MainActivity)getActivity()).headerColor);

        // Bundle.getString returns null for a missing key, so a key the caller left out shows up
        // as null here.
        prospectName = getArguments().getString("name");
        prospectPhone = getArguments().getString("prospectPhone");
        formatted_phone = getArguments().getString("formatted_phone");

        TextView nameText = view.findViewById(R.id.nameText);
        TextView phoneText = view.findViewById(R.id.phoneText);
        nameText.setText(prospectName);
        phoneText.setText(formatted_phone);

        Button callBtn = view.findViewById(R.id.callBtn);
        final Drawable background = callBtn.getBackground();
        // Tints the existing background drawable with MainActivity's buttonColor and keeps its
        // shape.
        background.setTint(((MainActivity)getActivity()).buttonColor);
        callBtn.setTextColor(((MainActivity)getActivity()).buttonTextColor);

        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the number; the user places the call in the dialer.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + prospectPhone));
                // ACTION_DIAL needs no call permission, since this only opens the dialer with the
                // number.
                startActivity(intent);
            }
        });

        final TextView closeButton = view.findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close pops the top back stack entry and returns to the previous screen.
                getFragmentManager().popBackStack();
            }
        });

        HashMap<String, Object> context = new HashMap<>();
        ((MainActivity)getActivity()).Logger("Page=" + ((MainActivity)getActivity()).prefix + "  Phone");
        // Example: with prefix "Pro", eVar26 is "Pro Phone", while Logger above logs "Page=Pro
        // Phone".
        context.put("eVar26", ((MainActivity)getActivity()).prefix + " Phone");
        context.put("eVar27", " Phone");

        ((MainActivity)getActivity()).fragmentSiteCat(((MainActivity)getActivity()).prefix + " Phone", context);

        return view;
    }

    /**
     * Passes the Uri to the host's listener, and does nothing when mListener is null.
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
            // Holds the host activity until onDetach clears it.
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity once the fragment leaves it.
        mListener = null;
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
