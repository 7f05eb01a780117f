/*
 * Inflates the help layout, tints its header from the host MainActivity, pops the back stack on
 * close, and reports the page as the prefix plus " Help" to the host's Logger and fragmentSiteCat.
 */
package com.galnefen.franchiseinsights.Fragments;

import android.app.Fragment;
import android.content.Context;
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
 * Help text on using the app. Layout only; the dashboard's help button opens it.
 */
public class Help2Fragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Argument keys written by newInstance and read back in onCreate. Nothing on screen uses them.
     */
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public Help2Fragment() {
        // Required empty public constructor
    }


    /**
     * Stores both strings in the arguments Bundle, which the framework keeps across recreation
     * through the empty constructor.
     */
    public static Help2Fragment newInstance(String param1, String param2) {
        Help2Fragment fragment = new Help2Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the plain constructor was used, and then both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_help, container, false);

        RelativeLayout header = view.findViewById(R.id.header);
        // The cast requires the host to be MainActivity, which supplies the header color.
        header.setBackgroundColor(((MainActivity)getActivity()).headerColor);

        final TextView closeButton = view.findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the dashboard or whichever screen pushed this one.
                getFragmentManager().popBackStack();
            }
        });

        // eVar26 gets the prefix plus " Help" and eVar27 gets " Help". With a prefix of "Demo",
        // eVar26 is "Demo Help".
        HashMap<String, Object> context = new HashMap<>();
        ((MainActivity)getActivity()).Logger("Page=" + ((MainActivity)getActivity()).prefix + "  Help");
        context.put("eVar26", ((MainActivity)getActivity()).prefix + " Help");
        context.put("eVar27", " Help");

        ((MainActivity)getActivity()).fragmentSiteCat(((MainActivity)getActivity()).prefix + " Help", context);

        return view;
    }

    public void onButtonPressed(Uri uri) {
        // Forwards a uri to the host listener saved in onAttach, if one is attached.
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
