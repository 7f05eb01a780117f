/*
 * Shows a five-column grid of state codes, marks which ones the server already lists as available,
 * and lets the user send a request for more states. onCreateView reads the arguments, wires the
 * buttons and calls getStates(false). getStates asks AccountClass.getAvailability for every state
 * code and the available ones, then rebuilds accountUsers and statesAddedArray and hands both the
 * rows and this fragment to a new AvaliableAdapter. The All and None radio buttons in the popup
 * reload with every row selected or none. Update passes statesAddedArray to setStates, which sends
 * it through AccountClass.setAvailability and reports the outcome in a dialog.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.franchiseinsights.Adapters.AvaliableAdapter;
import com.galnefen.franchiseinsights.Classes.AccountClass;
import com.galnefen.franchiseinsights.GridSpacingItemDecoration;
import com.galnefen.franchiseinsights.MainActivity;
import com.galnefen.franchiseinsights.Objects.Avaliable;
import com.galnefen.franchiseinsights.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link AvailabilityFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link AvailabilityFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AvailabilityFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    ImageView menuBtn;
    Button updateBtn;
    /**
     * Read from the "fbo_id" argument and sent by setStates; getStates reads lastFboID from
     * MainActivity instead.
     */
    String fboID;
    String userAccountID;
    String siteID;
    String franName;
    /**
     * Row models shown by the adapter; each successful getStates clears and refills it.
     */
    List<Avaliable> accountUsers = new ArrayList<>();
    /**
     * State codes chosen to be made available; setStates sends its toString() text, so entries
     * should be plain codes.
     */
    ArrayList<String> statesAddedArray = new ArrayList<>();
    List<String> addList;
    List<String> removeList;
    RecyclerView statesList;
    /**
     * Kept in fields so the next getStates can remove the previous decorations before adding new
     * ones; otherwise each reload would stack another spacing decoration.
     */
    GridSpacingItemDecoration spacing;
    DividerItemDecoration divider;
    RelativeLayout selectView;
    /**
     * Not tracked across taps; the menu handler recomputes it from selectView's visibility each
     * time.
     */
    Boolean selectOpen = false;
    JSONArray statesArray;
    TextView title;
    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public AvailabilityFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AvailabilityFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static AvailabilityFragment newInstance(String param1, String param2) {
        // Only param1 and param2 go in here; onCreateView also needs "userAccountID", "franName",
        // "site_id" and "fbo_id", so callers must add those to the arguments bundle themselves.
        AvailabilityFragment fragment = new AvailabilityFragment();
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
        View view =  inflater.inflate(R.layout.fragment_availability, container, false);

        // getArguments() must be non-null with these keys set; a missing key yields null.
        userAccountID = getArguments().getString("userAccountID");
        franName = getArguments().getString("franName");
        siteID = getArguments().getString("site_id");
        fboID = getArguments().getString("fbo_id");
        final TextView closeBtn = (TextView)view.findViewById(R.id.closeBtn);
        final TextView franNameText = (TextView)view.findViewById(R.id.franName);
        statesList = (RecyclerView)view.findViewById(R.id.statesList);
        updateBtn = (Button)view.findViewById(R.id.updateBtn);
        title = (TextView)view.findViewById(R.id.title);
        menuBtn = (ImageView)view.findViewById(R.id.menuBtn);
        selectView = (RelativeLayout)view.findViewById(R.id.selectView);
        final RadioButton allBtn = (RadioButton)view.findViewById(R.id.allBtn);
        final RadioButton noneBtn = (RadioButton)view.findViewById(R.id.noneBtn);

        // Tapping the popup overlay itself dismisses it.
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectView.setVisibility(View.INVISIBLE);
            }
        });

        franNameText.setText(franName);
        // All reloads from the server with every row selected, and the other radio button is
        // unchecked by hand so only one shows as checked.
        allBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getStates(true);
                noneBtn.setChecked(false);
                selectView.setVisibility(View.INVISIBLE);
            }
        });

        noneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getStates(false);
                allBtn.setChecked(false);
                selectView.setVisibility(View.INVISIBLE);
            }
        });

        // Toggles the popup: visible becomes invisible, anything else becomes visible.
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectOpen = selectView.getVisibility() == View.VISIBLE;
                if(selectOpen)
                {
                    selectView.setVisibility(View.INVISIBLE);
                }
                else {
                    selectView.setVisibility(View.VISIBLE);
                }
            }
        });

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only sends when at least one state is chosen; with an empty list the tap does
                // nothing visible.
                if(statesAddedArray.size() >= 1) {
                    setStates();
                }
                JSONArray addArray = new JSONArray();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        // First load shows no row selected and leaves the chosen list empty.
        getStates(false);

        // Logs the page view and reports it through MainActivity.fragmentSiteCat, with the page
        // name built from MainActivity.prefix.
        HashMap<String, Object> data = new HashMap<String, Object>();
        ((MainActivity)getActivity()).Logger("Page="+((MainActivity)getActivity()).prefix +"  Availability");
        data.put("eVar26",  ((MainActivity)getActivity()).prefix +" Availability");
        data.put("eVar27", " Availability");
        ((MainActivity) getActivity()).fragmentSiteCat(((MainActivity)getActivity()).prefix +" Availability", data);

        return view;
    }

    /**
     * Appends with no duplicate check, so adding the same code twice means it is sent twice.
     */
    public void addState(String state)
    {
        statesAddedArray.add(state);
    }

    /**
     * Scans the whole list and removes entries equal to state; a code that is not in the list
     * leaves the list unchanged.
     */
    public void removeState(String state){

        for(int i =0; i < statesAddedArray.size(); i++)
        {
            if(statesAddedArray.get(i).equals(state))
            {
                statesAddedArray.remove(i);
            }
        }
    }

    /**
     * Sends the chosen codes as one string, e.g. ["CA", "TX"] becomes "[CA, TX]", together with
     * fboID, siteID and the session id from MainActivity.
     */
    public void setStates(){


        AccountClass.setAvailability(getActivity(), ((MainActivity)getActivity()).sessionId, fboID, statesAddedArray.toString(), siteID, new AccountClass.accountCallback() {
            @Override
            public void perform(Boolean success, JSONObject result) {
                // The screen may have been closed before the answer arrived.
                if(getActivity() == null) return;

                // A null result shows no dialog at all; a result without "status" throws
                // JSONException, which is only printed.
                if(result != null)
                {
                    Log.i("test", "result=" + result.toString());
                    try {
                        // Any status other than "success", including "session_expired", shows the
                        // generic error dialog here.
                        if(result.getString("status").equals("success"))
                        {
                           new AlertDialog.Builder(getActivity()).setTitle("Updataed!").setMessage("We have sent a request to update your availability. You will be notified when it is updated.").setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();

                        }else
                        {
                            new AlertDialog.Builder(getActivity()).setTitle("Error").setMessage("An error occurred during the update. Pleas try again.").setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * selected true marks every row selected and chooses each state not yet available; false
     * selects nothing and leaves the chosen list empty.
     */
    public void getStates(final Boolean selected){

        // Takes the account id and FBO id from MainActivity, not from this fragment's arguments.
        AccountClass.getAvailability(getActivity(), ((MainActivity)getActivity()).sessionId, ((MainActivity)getActivity()).userAccountID, siteID, ((MainActivity)getActivity()).lastFboID, new AccountClass.accountCallback() {
            @Override
            public void perform(Boolean success, JSONObject result) {
                // The screen may have been closed before the states arrived.
                if(getActivity() == null) return;

                if(result != null)
                {
                    Log.i("test", "results=" + result.toString());
                    try {
                        String status = result.getString("status");
                       if(status.equals("success")){


                           // Both lists are cleared before refilling, so a reload replaces any
                           // earlier selection instead of adding to it.
                           accountUsers.clear();
                           // The chosen states start afresh too: All chooses every state not yet
                           // available, None chooses none.
                           statesAddedArray.clear();
                           statesArray = result.getJSONArray("states_codes");
                           JSONArray coveredArray = result.getJSONArray("state_codes_available");
                           Boolean isCovered = false;
                           // For example, with states_codes [CA, TX], state_codes_available [TX]
                           // and selected true, CA is not covered and is added to
                           // statesAddedArray, while TX is covered and is not, leaving [CA].
                           for(int i = 0; i < statesArray.length(); i++)
                           {

                               String state = statesArray.getJSONObject(i).getString("state_code");

                               Avaliable[] state_obj = new Avaliable[statesArray.length()];
                               state_obj[i] = new Avaliable();
                               state_obj[i].setStateCode(state);
                               state_obj[i].setSelected(selected);

                               // Linear search of the available codes; break stops at the first
                               // match, and a state with no match ends as false.
                               for( int c = 0; c < coveredArray.length(); c++)
                               {
                                   String coveredState = coveredArray.getJSONObject(c).getString("state_code");
                                   Log.i("test", state + "/" + coveredState);

                                   if(state.equals(coveredState)) {
                                       isCovered = true;
                                       break;

                                   }else
                                   {
                                       isCovered = false;
                                   }
                               }

                               Log.i("test", "isAvailiable=" + isCovered);

                               state_obj[i].setAvaliable(isCovered);
                               // Marks as newly available only the states this pass adds to
                               // statesAddedArray.
                               state_obj[i].setNewAvaliable(selected && !isCovered);
                               if (selected && !isCovered) {
                                   addState(state);
                               }

                               accountUsers.add(state_obj[i]);

                           }

                           // Drops the decorations from the previous load before new ones are
                           // built.
                           statesList.removeItemDecoration(divider);
                           statesList.removeItemDecoration(spacing);

                           // The adapter gets this fragment as well as the rows.
                           final AvaliableAdapter adapter = new AvaliableAdapter(getActivity(),accountUsers, AvailabilityFragment.this);
                           // improve performance if you know that changes in content
                           // do not change the layout size of the RecyclerView
                           statesList.setHasFixedSize(true);

                           divider = new DividerItemDecoration(statesList.getContext(), DividerItemDecoration.HORIZONTAL);
                           divider.setDrawable(ContextCompat.getDrawable(getActivity().getBaseContext(), R.drawable.custom_divider));

                           // The first argument, 5, matches the span count of the
                           // GridLayoutManager set below.
                           spacing = new GridSpacingItemDecoration(5, 50, false);
                           statesList.addItemDecoration(spacing);
                           statesList.setAdapter(adapter);
                           // A new five-column layout manager is set on each reload.
                           RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 5);
                           statesList.setLayoutManager(mLayoutManager);


                           Log.i("test", "countAvaliable=" + coveredArray.length());

                           // When exactly 51 codes come back as available, the grid, Update button
                           // and menu are hidden and a message to contact the sales representative
                           // is shown instead; any other count keeps the editable grid.
                           if(coveredArray.length() == 51)
                           {
                               statesList.setVisibility(View.INVISIBLE);
                               title.setText("Please contact your sales representative to update your state availability.");
                               updateBtn.setVisibility(View.INVISIBLE);
                               menuBtn.setVisibility(View.INVISIBLE);
                           }

                       }
                       else  if(status.equals("session_expired")) {
                            ((MainActivity)getActivity()).SessionExpired();

                        }else
                       {
                           // Reached for any status other than "success" or "session_expired"; the
                           // latter calls MainActivity.SessionExpired instead.
                           new AlertDialog.Builder(getActivity()).setTitle("An Error Occurred").setMessage("An error occurred. We have been notified.").setCancelable(false)
                                   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {

                                       }
                                   })
                                   .show();
                       }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener, or attaching throws RuntimeException.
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
        // Cleared so that onButtonPressed does nothing once the fragment is detached.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }
}
