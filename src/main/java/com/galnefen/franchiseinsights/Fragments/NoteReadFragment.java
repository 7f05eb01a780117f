/*
 * onCreateView reads historyID from the arguments, finds the two text views, wires close, and
 * calls getNote. getNote requests that entry from ActivityClass.gethistory with type "NOTE" and
 * the host's sessionId. The callback fills noteText with the message and dateText with
 * history_date passed through the host's converTime. Both views stay empty if the result is null,
 * a key is missing, or the status is not success. The host must be MainActivity and implement
 * OnFragmentInteractionListener.
 */
package com.galnefen.franchiseinsights.Fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnefen.franchiseinsights.Classes.ActivityClass;
import com.galnefen.franchiseinsights.MainActivity;
import com.galnefen.franchiseinsights.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one note: its text and date, fetched by the historyID argument.
 */
public class NoteReadFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Argument keys used only by newInstance and onCreate. The note id travels under "historyID".
     */
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set from the arguments in onCreateView before getNote reads it.
     */
    String historyID;

    /**
     * Found before getNote is called, so the callback can fill them.
     */
    TextView noteText, dateText;

    private OnFragmentInteractionListener mListener;

    public NoteReadFragment() {
        // Required empty public constructor
    }


    /**
     * Stores both strings in the arguments Bundle. This screen also needs "historyID" in that
     * Bundle.
     */
    public static NoteReadFragment newInstance(String param1, String param2) {
        NoteReadFragment fragment = new NoteReadFragment();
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
            // Null when the plain constructor was used, and then both params stay null.
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_note_read, container, false);

        RelativeLayout header = view.findViewById(R.id.header);
        header.setBackgroundColor(((MainActivity)getActivity()).headerColor);

        // NotesAdapter passes the note's history id as the only argument.
        historyID = getArguments().getString("historyID");

        noteText = view.findViewById(R.id.noteText);
        dateText = view.findViewById(R.id.dateText);

        final TextView closeButton = view.findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the notes list that opened this note.
                getFragmentManager().popBackStack();
            }
        });

        // Runs after historyID and both views are set, which getNote and its callback rely on.
        getNote();

        // eVar26 gets the prefix plus " Note Read" and eVar27 gets " Note Read".
        HashMap<String, Object> context = new HashMap<>();
        ((MainActivity)getActivity()).Logger("Page=" + ((MainActivity)getActivity()).prefix + "  Note Read");
        context.put("eVar26", ((MainActivity)getActivity()).prefix + " Note Read");
        context.put("eVar27", " Note Read");

        ((MainActivity)getActivity()).fragmentSiteCat(((MainActivity)getActivity()).prefix + " Note Read", context);

        return view;
    }

    /**
     * Fetches the note's history entry and fills the text and the converted date.
     */
    public void getNote() {
        // The fixed type "NOTE" and historyID select the entry. Only the session is sent with
        // them, with no account or franchise id.
        ActivityClass.gethistory(getActivity(), ((MainActivity)getActivity()).sessionId, "NOTE", historyID, new ActivityClass.activityCallback() {
            @Override
            public void perform(Boolean success, JSONObject result) {
                // A null result leaves both views empty and shows no dialog.
                if (result != null) {
                    try {
                        String status = result.getString("status");
                        if (status.equals("success")) {
                            // getJSONObject and getString throw when history or its keys are
                            // missing. Control then goes to the catch below, with the views left
                            // as they were.
                            JSONObject history = result.getJSONObject("history");
                            noteText.setText(history.getString("message"));
                            // The date is not shown as sent: it goes through the host's converTime
                            // first.
                            dateText.setText(((MainActivity)getActivity()).converTime(history.getString("history_date")));
                        } else if (status.equals("session_expired")) {
                            ((MainActivity)getActivity()).SessionExpired();
                        } else {
                            // Any status other than success or session_expired shows this fixed
                            // text, whatever the server sent.
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("An Error Occurred")
                                    .setMessage("An error occurred. We have been notified.")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        }
                    } catch (JSONException e) {
                        // Parse errors are only printed, and the note stays blank.
                        e.printStackTrace();
                    }
                }
            }
        });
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
