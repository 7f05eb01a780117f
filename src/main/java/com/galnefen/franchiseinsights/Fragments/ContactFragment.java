/*
 * onCreateView reads franName and site_id from the arguments, picks a phone and an email from
 * string resources by site id, and wires the two text views to dialer and mail intents. No network
 * call is made: everything shown comes from the arguments and resources. The header color and the
 * page report come from the host cast to MainActivity, which must also implement
 * OnFragmentInteractionListener.
 */
package com.galnefen.franchiseinsights.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnefen.franchiseinsights.MainActivity;
import com.galnefen.franchiseinsights.R;

import java.util.HashMap;

/**
 * Contact screen of one franchise: its name and the phone and email of its lead source's
 * representative. Tapping the phone opens the dialer, tapping the email opens a mail app.
 */
public class ContactFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Argument keys used only by newInstance and onCreate. The contact data uses its own keys.
     */
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Filled from the arguments in onCreateView, not from the param fields.
     */
    String franName, siteID;

    private OnFragmentInteractionListener mListener;

    public ContactFragment() {
        // Required empty public constructor
    }


    /**
     * Stores both strings in the arguments Bundle. The contact screen also needs franName and
     * site_id in that Bundle.
     */
    public static ContactFragment newInstance(String param1, String param2) {
        ContactFragment fragment = new ContactFragment();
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
        View view = inflater.inflate(R.layout.fragment_contact, container, false);

        RelativeLayout header = view.findViewById(R.id.header);
        header.setBackgroundColor(((MainActivity)getActivity()).headerColor);

        // AccountAdapter's contact button passes franName, site_id, fbo_id and userAccountID; the
        // name and the site pick what is shown.
        franName = getArguments().getString("franName");
        // siteID must be present in the arguments, because the branches below call equals on it.
        siteID = getArguments().getString("site_id");

        TextView franNameText = view.findViewById(R.id.franName);
        TextView phoneText = view.findViewById(R.id.phoneText);
        TextView emailText = view.findViewById(R.id.emailText);

        franNameText.setText(franName);

        // The same site ids as the settings accounts: "4", "5", and "6", "7" or "6,7". Any other
        // id gets the general contact.
        final String phone;
        final String email;
        // Matching uses exact string equality. "6,7" matches, but "7,6" or "6, 7" falls through to
        // the general contact.
        if (siteID.equals("4")) {
            phone = getString(R.string.contact_phone_fg);
            email = getString(R.string.contact_email_fg);
        } else if (siteID.equals("5")) {
            phone = getString(R.string.contact_phone_fo);
            email = getString(R.string.contact_email_fo);
        } else if (siteID.equals("6") || siteID.equals("7") || siteID.equals("6,7")) {
            phone = getString(R.string.contact_phone_fcom);
            email = getString(R.string.contact_email_fcom);
        } else {
            phone = getString(R.string.contact_phone);
            email = getString(R.string.contact_email);
        }
        phoneText.setText(phone);
        emailText.setText(email);

        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in. The user still places
                // the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            }
        });

        emailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto: uri targets apps that handle email, with the
                // address prefilled.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
            }
        });

        final TextView closeButton = view.findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the screen that opened the contact view.
                getFragmentManager().popBackStack();
            }
        });

        // Reports the page with eVar26 set to the prefix plus " Contact" and eVar27 set to "
        // Contact".
        HashMap<String, Object> context = new HashMap<>();
        ((MainActivity)getActivity()).Logger("Page=" + ((MainActivity)getActivity()).prefix + "  Contact");
        context.put("eVar26", ((MainActivity)getActivity()).prefix + " Contact");
        context.put("eVar27", " Contact");

        ((MainActivity)getActivity()).fragmentSiteCat(((MainActivity)getActivity()).prefix + " Contact", context);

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
        // The host activity must implement OnFragmentInteractionListener, or attaching throws
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            // Saved for onButtonPressed. A host without the interface throws in the branch below.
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
