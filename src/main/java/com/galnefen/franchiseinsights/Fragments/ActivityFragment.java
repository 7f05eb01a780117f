/*
 * Builds the feed screen in onCreateView: it tints the header from the host, wires the close
 * button to pop the back stack, starts getActivities and reports the page to the host's Logger and
 * fragmentSiteCat. Every value it reads (headerColor, prefix, sessionId, userAccountID and
 * lastFboID) comes from the host cast to MainActivity, so the fragment must be hosted there with
 * those fields set before the view is created. The list is bound only later, inside the
 * ActivityClass callback, after the whole response has been parsed. Until then the RecyclerView
 * has no adapter.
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

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.franchiseinsights.Adapters.ActivityAdapter;
import com.galnefen.franchiseinsights.Classes.ActivityClass;
import com.galnefen.franchiseinsights.MainActivity;
import com.galnefen.franchiseinsights.Objects.Activity;
import com.galnefen.franchiseinsights.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity feed of the current franchise: every history entry of its prospects, newest first as
 * the server sends them. ActivityAdapter opens the email or the prospect on a tap.
 */
public class ActivityFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Assigned in onCreateView before getActivities is called, so the callback finds it set when
     * it binds the adapter.
     */
    RecyclerView activityList;

    public ActivityFragment() {
        // Required empty public constructor
    }


    /**
     * Puts both strings into the arguments Bundle, which the framework keeps when it recreates the
     * fragment through the empty constructor.
     */
    public static ActivityFragment newInstance(String param1, String param2) {
        ActivityFragment fragment = new ActivityFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was made with the plain constructor, and then both
        // params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_activity, container, false);

        RelativeLayout header = view.findViewById(R.id.header);
        header.setBackgroundColor(((MainActivity)getActivity()).headerColor);

        activityList = view.findViewById(R.id.activityList);

        final TextView closeButton = view.findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        // Called after activityList is found, because the callback binds its adapter there.
        getActivities();

        // The page is reported with eVar26 set to the prefix plus " Activity" and eVar27 set to "
        // Activity". With a prefix of "Demo", eVar26 is "Demo Activity".
        HashMap<String, Object> context = new HashMap<>();
        ((MainActivity)getActivity()).Logger("Page=" + ((MainActivity)getActivity()).prefix + "  Activity");
        context.put("eVar26", ((MainActivity)getActivity()).prefix + " Activity");
        context.put("eVar27", " Activity");

        ((MainActivity)getActivity()).fragmentSiteCat(((MainActivity)getActivity()).prefix + " Activity", context);

        return view;
    }

    /**
     * Loads the activity of the account and the franchise chosen on the dashboard and binds it.
     */
    public void getActivities() {
        // Session, account and lastFboID are read from the host at call time, so the franchise
        // last chosen on MainActivity decides what this load fetches.
        ActivityClass.getActivities(getActivity(), ((MainActivity)getActivity()).sessionId, ((MainActivity)getActivity()).userAccountID, ((MainActivity)getActivity()).lastFboID, new ActivityClass.activityCallback() {
            @Override
            public void perform(Boolean success, JSONObject result) {
                // A null result ends the call silently, with no list and no dialog.
                if (result != null) {
                    try {
                        // getString throws when status is absent, which lands in the catch below
                        // and shows nothing.
                        String status = result.getString("status");
                        if (status.equals("success")) {
                            JSONArray jArray = result.getJSONArray("activity");
                            List<Activity> activities = new ArrayList<>();
                            // Each field is read with getString, so one entry missing any key
                            // throws and abandons the whole list, including rows already parsed.
                            // An empty array binds an empty list.
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject activityObj = jArray.getJSONObject(i);
                                Activity activity = new Activity();
                                activity.setHistoryID(activityObj.getString("history_id"));
                                activity.setMessage(activityObj.getString("message"));
                                activity.setProspectID(activityObj.getString("prospect_id"));
                                activity.setType(activityObj.getString("type"));
                                activity.setName(activityObj.getString("prospect_name"));
                                activity.setHistory_type(activityObj.getString("history_type"));
                                activity.setHistoryDate(activityObj.getString("history_date"));
                                activity.setFboID(activityObj.getString("fbo_id"));
                                activity.setConversationID(activityObj.getString("conversation_id"));
                                activities.add(activity);
                            }
                            ActivityAdapter mAdapter = new ActivityAdapter(getActivity(), activities);
                            activityList.setHasFixedSize(true);
                            // Draws a divider line between rows.
                            activityList.addItemDecoration(new DividerItemDecoration(activityList.getContext(), DividerItemDecoration.VERTICAL));
                            activityList.setAdapter(mAdapter);
                            // A GridLayoutManager with one span lays the rows out as a single
                            // vertical column.
                            activityList.setLayoutManager(new GridLayoutManager(getActivity(), 1));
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
                                        // The button only dismisses the dialog.
                                        // setCancelable(false) makes it the only way to close it.
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        }
                    } catch (JSONException e) {
                        // Parse errors are only printed, and the list stays unbound.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Forwards a uri to the host through the listener saved in onAttach. It does nothing after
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
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity it left.
        mListener = null;
    }


    /**
     * Implemented by the host activity, as onAttach checks.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
