/*
 * Shows the user's notifications in a one-column list with dividers. onCreateView sets the header
 * colour and the close button, starts getNotifications, and reports the page to MainActivity's
 * logger and analytics. getNotifications asks AccountClass for the data, turns each JSON entry
 * into a Notification, and hands the list to a new NotificationAdapter. The rows appear only when
 * that callback runs, so the list stays empty until the reply arrives.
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

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.franchiseinsights.Adapters.NotificationAdapter;
import com.galnefen.franchiseinsights.Classes.AccountClass;
import com.galnefen.franchiseinsights.MainActivity;
import com.galnefen.franchiseinsights.Objects.Notification;
import com.galnefen.franchiseinsights.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's unread notifications. A tap on a row is handled by NotificationAdapter, which
 * opens the profile, the text thread or the email and marks the notification read.
 */
public class NotificationFragment extends Fragment {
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
     * Set in onAttach and cleared in onDetach, so onButtonPressed does nothing while the fragment
     * is detached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Kept as a field because getNotifications' callback binds the adapter after onCreateView has
     * already returned.
     */
    RecyclerView notificationList;

    public NotificationFragment() {
        // Required empty public constructor
    }


    /**
     * Stores param1 and param2 under the ARG keys, which onCreate reads back.
     */
    public static NotificationFragment newInstance(String param1, String param2) {
        NotificationFragment fragment = new NotificationFragment();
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
        View view = inflater.inflate(R.layout.fragment_notification, container, false);

        RelativeLayout header = view.findViewById(R.id.header);
        // The cast ties this screen to MainActivity, which holds the header colour.
        header.setBackgroundColor(((MainActivity)getActivity()).headerColor);

        notificationList = view.findViewById(R.id.notificationList);

        final TextView closeButton = view.findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close pops the top back stack entry and returns to the screen that added this
                // one.
                getFragmentManager().popBackStack();
            }
        });

        // Called only after notificationList is found, because the callback writes to it. The
        // request runs each time the view is created, so coming back to this screen loads the list
        // again.
        getNotifications();

        HashMap<String, Object> context = new HashMap<>();
        ((MainActivity)getActivity()).Logger("Page=" + ((MainActivity)getActivity()).prefix + "  Notifications");
        // Example: with prefix "Pro", eVar26 is "Pro Notifications", while Logger above logs
        // "Page=Pro  Notifications".
        context.put("eVar26", ((MainActivity)getActivity()).prefix + " Notifications");
        context.put("eVar27", " Notifications");

        ((MainActivity)getActivity()).fragmentSiteCat(((MainActivity)getActivity()).prefix + " Notifications", context);

        return view;
    }

    /**
     * Loads the notifications (the same call that counts MainActivity's badge) and binds them. A
     * null result leaves the list empty.
     */
    public void getNotifications() {
        // The callback checks only result, never success. Any non-null result that has a
        // notifications array is bound.
        AccountClass.getNotifications(getActivity(), new AccountClass.accountCallback() {
            @Override
            public void perform(Boolean success, JSONObject result) {
                if (result != null) {
                    try {
                        // A missing notifications key throws JSONException, the catch below prints
                        // it, and the list stays empty.
                        JSONArray jArray = result.getJSONArray("notifications");
                        List<Notification> notifications = new ArrayList<>();
                        // Rows keep the server's order. Every key is required: if one entry lacks
                        // payload, for example, the loop stops and nothing is bound.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject notificationObj = jArray.getJSONObject(i);
                            Notification notification = new Notification();
                            notification.setId(notificationObj.getString("notification_id"));
                            notification.setType(notificationObj.getString("type"));
                            notification.setMessage(notificationObj.getString("message"));
                            notification.setDate(notificationObj.getString("create_date"));
                            // payload must be a JSON object. A string or null in that place throws
                            // JSONException.
                            notification.setPayload(notificationObj.getJSONObject("payload"));
                            notifications.add(notification);
                        }
                        // A new adapter is built on each load, and an empty array gives a list
                        // with no rows.
                        NotificationAdapter mAdapter = new NotificationAdapter(getActivity(), notifications);
                        notificationList.setHasFixedSize(true);
                        notificationList.addItemDecoration(new DividerItemDecoration(notificationList.getContext(), DividerItemDecoration.VERTICAL));
                        notificationList.setAdapter(mAdapter);
                        // A GridLayoutManager with a span of 1 lays the rows out as a single
                        // vertical column.
                        notificationList.setLayoutManager(new GridLayoutManager(getActivity(), 1));
                    } catch (JSONException e) {
                        // A reply that cannot be read is only printed, and the list stays empty
                        // with no message shown.
                        e.printStackTrace();
                    }
                }
            }
        });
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
