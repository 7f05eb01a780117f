/*
 * Shows a one-column list of prospect counts per business. When the view is built it reads the
 * session and account identifiers from the hosting MainActivity and passes them to
 * Prospects.getdash. The callback turns each "prospects_by_business" entry into a FranProspect and
 * hands the list to a FranProspectAdapter. A "session_expired" status is passed to
 * MainActivity.SessionExpired, and any other non-success status shows a modal error dialog. The
 * host must be a MainActivity that implements OnFragmentInteractionListener.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.franchiseinsights.Classes.Prospects;
import com.galnefen.franchiseinsights.FranProspectAdapter;
import com.galnefen.franchiseinsights.MainActivity;
import com.galnefen.franchiseinsights.Objects.FranProspect;
import com.galnefen.franchiseinsights.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProspectCountFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public ProspectCountFragment() {
        // Required empty public constructor
    }


    /**
     * The two strings go into the arguments Bundle rather than fields, so onCreate can read them
     * back even when the system recreates the fragment from its arguments.
     */
    public static ProspectCountFragment newInstance(String param1, String param2) {
        ProspectCountFragment fragment = new ProspectCountFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the plain constructor instead of
        // newInstance, and both parameter fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_prospect_count, container, false);

        final TextView closeButton = view.findViewById(R.id.closeBtn);
        final RecyclerView franList = view.findViewById(R.id.franList);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pop happens only when the back stack has an entry, so the button does
                // nothing if this fragment was shown without addToBackStack.
                if (getFragmentManager().getBackStackEntryCount() != 0) {
                    getFragmentManager().popBackStack();
                }
            }
        });

        // Each cast requires the host activity to be a MainActivity; any other host fails here
        // with a ClassCastException.
        String sessionId = ((MainActivity)getActivity()).sessionId;
        String userAccountID = ((MainActivity) getActivity()).userAccountID;
        String lastFboID = ((MainActivity) getActivity()).lastFboID;
        String lastSiteID = ((MainActivity) getActivity()).lastSiteID;

        Prospects.getdash(getActivity(), sessionId, userAccountID, lastFboID, lastSiteID, new Prospects.prospectsCallback() {
            @Override
            public void perform(Boolean success, JSONObject result) {
                // The screen may have been closed before the answer came: no activity to show it in.
                if (getActivity() == null) return;
                // A null result is ignored: the list stays empty and no dialog appears.
                if(result != null){
                    Log.i("count", "result="+result.toString());
                    try {
                        String status = result.getString("status");
                        if(status.equals("success")){

                            // Every element must have "business", "count", "total_cap" and
                            // "site_id". A missing key throws JSONException, and because the
                            // adapter is set only after the loop, one bad entry leaves the whole
                            // list empty.
                            JSONArray jArray = result.getJSONArray("prospects_by_business");
                            ArrayList<FranProspect> franProspects = new ArrayList<>();
                            for(int i = 0; i < jArray.length(); i++){
                                JSONObject FranObj = jArray.getJSONObject(i);
                                FranProspect[] franProspect = new FranProspect[jArray.length()];
                                franProspect[i] = new FranProspect();
                                String fran = FranObj.getString("business");
                                // getString also accepts a numeric JSON value and returns its
                                // text, so a count sent as 5 arrives as "5".
                                String count = FranObj.getString("count");
                                String cap = FranObj.getString("total_cap");
                                String site_id = FranObj.getString("site_id");

                                franProspect[i].setBusiness(fran);
                                franProspect[i].setCount(count);
                                franProspect[i].setCap(cap);
                                franProspect[i].setSite_id(site_id);

                                franProspects.add(franProspect[i]);
                            }
                            FranProspectAdapter mAdapter = new FranProspectAdapter(getActivity(), franProspects);
                            franList.setHasFixedSize(true);
                            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(franList.getContext(), DividerItemDecoration.HORIZONTAL);
                            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity().getBaseContext(), R.drawable.custom_divider));
                            DividerItemDecoration dividerItemDecoration2 = new DividerItemDecoration(franList.getContext(), DividerItemDecoration.VERTICAL);
                            franList.addItemDecoration(dividerItemDecoration2);
                            franList.setAdapter(mAdapter);
                            // A span count of 1 makes the grid a single vertical column.
                            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
                            franList.setLayoutManager(gridLayoutManager);

                        } else if (status.equals("session_expired")) {
                            ((MainActivity)getActivity()).SessionExpired();
                        } else {
                            // The dialog cannot be cancelled by back or outside taps, so the OK
                            // button, whose listener does nothing, is the only way to dismiss it.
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
                        // Parse errors are only printed, and the screen keeps whatever it showed
                        // before.
                        e.printStackTrace();
                    }

                }
            }
        });

        HashMap <String,Object> context = new HashMap<>();
        ((MainActivity)getActivity()).Logger("Page=" + ((MainActivity)getActivity()).prefix+"  Prospect Count");
        // With a prefix of "X", Logger receives "Page=X  Prospect Count" with two spaces, while
        // eVar26 gets "X Prospect Count" and eVar27 gets the unprefixed name with a leading space.
        context.put("eVar26", ((MainActivity)getActivity()).prefix + " Prospect Count");
        context.put("eVar27", " Prospect Count");

        ((MainActivity)getActivity()).fragmentSiteCat(((MainActivity)getActivity()).prefix + " Prospect Count", context);

        return view;
    }

    /**
     * Forwards the URI to the host. It does nothing once onDetach has cleared the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the interface fails at once instead of
        // later, when onButtonPressed is called.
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
        // The reference is dropped so that no interaction reaches an activity this fragment has
        // left.
        mListener = null;
    }


    /**
     * Contract the hosting activity must implement to receive onButtonPressed calls.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
