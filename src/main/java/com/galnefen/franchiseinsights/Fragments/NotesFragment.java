/*
 * Shows a form for writing a note on one prospect and sends it to the server through
 * Prospects.addNote. onCreateView reads the account, prospect id and name from the arguments,
 * applies MainActivity's header and button colours, and reports the page to logging and analytics.
 * The Save listener stops blank text with a dialog before it calls addNote, and addNote's callback
 * picks the next step from the reply's status. The host must be MainActivity, because every
 * colour, session id and analytics call is reached through a cast of getActivity().
 */
package com.galnefen.franchiseinsights.Fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnefen.franchiseinsights.Classes.Prospects;
import com.galnefen.franchiseinsights.MainActivity;
import com.galnefen.franchiseinsights.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a note to a prospect. On success it pops back to the profile, whose view is created again
 * and so loads its notes with the new one.
 */
public class NotesFragment extends Fragment {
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
     * Read in onCreateView. addNote sends userAccountID and prospectID with the note, and
     * prospectName is only shown as the heading text.
     */
    String userAccountID, prospectName, prospectID;

    /**
     * Kept as a field so the Save listener reads whatever text is in the box at the moment of the
     * click.
     */
    EditText noteText;

    /**
     * Set in onAttach to the host activity and cleared in onDetach, so onButtonPressed does
     * nothing while the fragment is detached.
     */
    private OnFragmentInteractionListener mListener;

    public NotesFragment() {
        // Required empty public constructor
    }


    /**
     * Stores param1 and param2 under the ARG keys only. onCreateView reads different keys
     * (userAccountID, name, prospectID), and Bundle.getString returns null for those unless the
     * caller adds them.
     */
    public static NotesFragment newInstance(String param1, String param2) {
        NotesFragment fragment = new NotesFragment();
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
        View view = inflater.inflate(R.layout.fragment_notes, container, false);

        RelativeLayout header = view.findViewById(R.id.header);
        // headerColor is read from MainActivity each time the view is built, so a changed colour
        // shows the next time this screen opens.
        header.setBackgroundColor(((MainActivity)getActivity()).headerColor);

        // The profile passes userAccountID, email, prospectEmail, name and prospectID; the note
        // needs the account, the prospect and the name shown above it.
        userAccountID = getArguments().getString("userAccountID");
        prospectName = getArguments().getString("name");
        prospectID = getArguments().getString("prospectID");

        TextView nameText = view.findViewById(R.id.nameText);
        nameText.setText(prospectName);

        noteText = view.findViewById(R.id.noteText);

        Button saveBtn = view.findViewById(R.id.saveBtn);
        // Tints the layout's own background drawable instead of replacing it, so the button keeps
        // its shape and takes buttonColor.
        final Drawable background = saveBtn.getBackground();
        background.setTint(((MainActivity)getActivity()).buttonColor);
        saveBtn.setTextColor(((MainActivity)getActivity()).buttonTextColor);

        final TextView closeButton = view.findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without saving by popping the top back stack entry, which returns to the
                // screen that added this one.
                getFragmentManager().popBackStack();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim() makes text made only of spaces or line breaks count as empty. "  "
                // becomes "" and shows the dialog, while " hi " passes the check.
                if (noteText.getText().toString().trim().equals("")) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Note Error")
                            .setMessage("Please enter a note before saving.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                // The handler is empty, so OK only closes the dialog and the typed
                                // text stays in the box.
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .show();
                } else {
                    // The untrimmed text is sent, so " hi " is saved with its spaces.
                    addNote(noteText.getText().toString());
                }
            }
        });

        // Analytics context for fragmentSiteCat: eVar26 holds the page name and eVar27 the
        // section.
        HashMap<String, Object> context = new HashMap<>();
        ((MainActivity)getActivity()).Logger("Page=" + ((MainActivity)getActivity()).prefix + "  Notes");
        // Example: with prefix "Pro", eVar26 is "Pro Notes", while Logger above gets "Page=Pro
        // Notes" with two spaces.
        context.put("eVar26", ((MainActivity)getActivity()).prefix + " Notes");
        context.put("eVar27", " Notes");

        ((MainActivity)getActivity()).fragmentSiteCat(((MainActivity)getActivity()).prefix + " Notes", context);

        return view;
    }

    /**
     * Saves the note. "success" returns to the profile; "session_expired" goes to MainActivity;
     * any other status shows an error and keeps the text. A null result changes nothing.
     */
    public void addNote(String note) {
        // The request completes later through the callback. sessionId is read from MainActivity at
        // the moment of the call, and the callback checks only result, never success.
        Prospects.addNote(getActivity(), ((MainActivity)getActivity()).sessionId, userAccountID, prospectID, note, new Prospects.prospectsCallback() {
            @Override
            public void perform(Boolean success, JSONObject result) {
                // On a null result nothing happens, so the form stays open with its text and Save
                // can be pressed again.
                if (result != null) {
                    try {
                        // getString throws JSONException when status is missing, and the catch
                        // below handles it.
                        String status = result.getString("status");
                        if (status.equals("success")) {
                            getFragmentManager().popBackStack();
                        } else if (status.equals("session_expired")) {
                            ((MainActivity)getActivity()).SessionExpired();
                        } else {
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
                        // A reply that cannot be read is only printed to the stack trace. The user
                        // sees no message and stays on the form.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Passes the Uri to the host's listener, and does nothing when mListener is null after
     * onDetach.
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
            // The context here is the host activity, so this holds the activity until onDetach
            // clears it.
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


    /**
     * A one-method callback with a Uri argument, which onButtonPressed invokes.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
