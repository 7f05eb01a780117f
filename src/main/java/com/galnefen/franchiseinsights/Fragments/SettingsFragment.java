/*
 * Settings screen: it shows or hides the add-phone and fingerprint rows from flags on the hosting
 * MainActivity, and binds two switches to stored settings. Each switch change is written both to
 * the default SharedPreferences and back into the matching MainActivity field. A notification
 * change is also sent through AccountClass.updateNotificationStatus. getAccount loads the
 * franchises and lists only those whose site id appears in MainActivity.currentSiteID. The host
 * must be a MainActivity implementing OnFragmentInteractionListener, and it supplies the session,
 * account, site and header-colour values used throughout.
 */
package com.galnefen.franchiseinsights.Fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.franchiseinsights.Adapters.AccountAdapter;
import com.galnefen.franchiseinsights.Classes.AccountClass;
import com.galnefen.franchiseinsights.MainActivity;
import com.galnefen.franchiseinsights.Objects.Account;
import com.galnefen.franchiseinsights.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Found in onCreateView before getAccount runs, so the account callback has a view to fill.
     */
    RecyclerView myAccountList;
    /**
     * Last state chosen on the notification switch; it stays null until the user flips it.
     */
    Boolean notificationsSwitchBool;
    /**
     * Last state chosen on the fingerprint switch; it stays null until the user flips it.
     */
    Boolean touchIdSwitchBool;
    RelativeLayout addNumber;

    public SettingsFragment() {
        // Required empty public constructor
    }


    public static SettingsFragment newInstance(String param1, String param2) {
        SettingsFragment fragment = new SettingsFragment();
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
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        addNumber = view.findViewById(R.id.addNumber);

        // The add-phone row is offered only while MainActivity reports that no phone number is on
        // file.
        if(!((MainActivity)getActivity()).has_phone) {
            addNumber.setVisibility(View.VISIBLE);
        } else {
            addNumber.setVisibility(View.GONE);
        }

        final RelativeLayout touchIDLayout = view.findViewById(R.id.touchID);


        // This row is only ever hidden here, so on devices with a sensor its visibility is
        // whatever the layout declares.
        if(!((MainActivity)getActivity()).has_fingerprint){
            //Hardware does not have fingerprint sensor
            touchIDLayout.setVisibility(View.GONE);
        }

        addNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AddPhoneFragment replaces the whole fragment_container and is put on the back
                // stack, so back or close returns to this screen. commitAllowingStateLoss lets the
                // tap commit even after the activity has saved its state, but that transaction is
                // not restored if the activity is later recreated.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                AddPhoneFragment addPhoneFragment = new AddPhoneFragment();
                fragmentTransaction.setCustomAnimations(R.animator.slide_up,R.animator.slide_down);

                fragmentTransaction.replace(R.id.fragment_container,addPhoneFragment,"AddPhoneFragment");
                fragmentTransaction.addToBackStack("AddPhoneFragment");
                fragmentTransaction.commitAllowingStateLoss();
            }
        });

        RelativeLayout header = view.findViewById(R.id.header);
        header.setBackgroundColor(((MainActivity)getActivity()).headerColor);

        myAccountList = view.findViewById(R.id.myAccountList);

        //shared preferences
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        final TextView closeButton = view.findViewById(R.id.closeBtn);
        final SwitchCompat touchSwitch = view.findViewById(R.id.touchSwitch);
        final SwitchCompat notificationSwitch = view.findViewById(R.id.notificationSwitch);

        // Both values are unboxed by setChecked, so MainActivity must hold non-null Booleans here
        // or a NullPointerException follows.
        Boolean touchIdBool = ((MainActivity)getActivity()).touchIdSwitch;
        Boolean notificationsBool = ((MainActivity)getActivity()).notificationsSwitch;

        // The initial states are set before the listeners are attached, so loading the screen
        // neither rewrites preferences nor sends a notification update.
        touchSwitch.setChecked(touchIdBool);
        notificationSwitch.setChecked(notificationsBool);
        touchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                touchIdSwitchBool = isChecked;
                //handles shared preferences
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("touchIdSwitch", touchIdSwitchBool);
                // commit writes synchronously, so the preference is stored before the MainActivity
                // field changes.
                editor.commit();
                ((MainActivity)getActivity()).touchIdSwitch = touchIdSwitchBool;
            }

        });

        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notificationsSwitchBool = isChecked;
                //update notification status
                AccountClass.updateNotificationStatus(getActivity(), isChecked, new AccountClass.accountCallback() {
                    @Override
                    public void perform(Boolean success, JSONObject result) {

                    }
                });
                ((MainActivity)getActivity()).notificationsSwitch = notificationsSwitchBool;

                //handles shared preferences
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("notificationsSwitch", notificationsSwitchBool);
                editor.commit();

            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the prospect screen, this pops without checking the back stack. Popping
                // an empty stack does nothing.
                getFragmentManager().popBackStack();
            }
        });

        getAccount();

        HashMap <String,Object> context = new HashMap<>();
        ((MainActivity)getActivity()).Logger("Page=" + ((MainActivity)getActivity()).prefix+"  Settings");
        context.put("eVar26", ((MainActivity)getActivity()).prefix + " Settings");
        context.put("eVar27", " Settings");

        ((MainActivity)getActivity()).fragmentSiteCat(((MainActivity)getActivity()).prefix + " Settings", context);

        return view;
    }

    public void getAccount(){
        // The site filter uses currentSiteID, while the FBO id passed to every account is
        // lastFboID.
        AccountClass.getAccount(getActivity(), ((MainActivity)getActivity()).sessionId, ((MainActivity) getActivity()).userAccountID, ((MainActivity) getActivity()).lastFboID, ((MainActivity) getActivity()).currentSiteID,  new AccountClass.accountCallback() {
            @Override
            public void perform(Boolean success, JSONObject result) {
                // The screen may have been closed before the accounts arrived.
                if(getActivity() == null) return;
                if(result != null){
                    try {
                        String status = result.getString("status");
                        if(status.equals("success")){
                            JSONArray jArray = result.getJSONArray("franchises");
                            String site_id = ((MainActivity)getActivity()).currentSiteID;
                            // Example: currentSiteID "12,40" becomes ["12","40"], so a franchise
                            // with site_id "40" is kept and one with "7" is dropped. No trimming
                            // is done, so "12, 40" would fail to match "40".
                            String [] site_array = site_id.split(",");
                            List<Account> myList = new ArrayList<>();
                            for(int i = 0; i < jArray.length(); i++){
                                JSONObject FranObj = jArray.getJSONObject(i);
                                String name = FranObj.getString("name");
                                String siteId = FranObj.getString("site_id");
                                Account[] account = new Account[jArray.length()];
                                // showBusinessInfo is read before the filter, so even entries that
                                // are dropped must carry it. A missing key in any entry throws,
                                // and the catch leaves the list empty.
                                Boolean showBusinessInfo = FranObj.getBoolean("showBusinessInfo");
                                if(Arrays.asList(site_array).contains(siteId)) {
                                    account[i] = new Account();
                                    account[i].setFranName(name);
                                    account[i].setSiteID(siteId);
                                    // Every kept account is marked as a header and gets the same
                                    // FBO id from MainActivity.
                                    account[i].setHeader(true);
                                    account[i].setFboID(((MainActivity)getActivity()).lastFboID);
                                    account[i].setShowBusinessInfo(showBusinessInfo);
                                    myList.add(account[i]);
                                }
                            }
                            // If no franchise matches, the adapter receives an empty list and the
                            // screen shows no rows.
                            AccountAdapter mAdapter = new AccountAdapter(getActivity(), myList);
                            myAccountList.setHasFixedSize(true);
                            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(myAccountList.getContext(), DividerItemDecoration.HORIZONTAL);
                            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity().getBaseContext(), R.drawable.custom_divider));
                            DividerItemDecoration dividerItemDecoration2 = new DividerItemDecoration(myAccountList.getContext(), DividerItemDecoration.VERTICAL);
                            // The vertical divider is added on each successful load, so calling
                            // getAccount again adds another decoration to the same list.
                            myAccountList.addItemDecoration(dividerItemDecoration2);
                            myAccountList.setAdapter(mAdapter);
                            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
                            myAccountList.setLayoutManager(gridLayoutManager);
                        } else if (status.equals("session_expired")) {
                            ((MainActivity)getActivity()).SessionExpired();
                        } else {
                            // The error dialog is non-cancelable and its OK handler does nothing,
                            // so tapping OK only closes it.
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

                    } catch(JSONException e){
                        // Parse errors are only printed; the account list keeps whatever it held
                        // before.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Forwards the URI to the host listener; this has no effect after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The interface is enforced when the fragment attaches, so a host that does not implement
        // it fails immediately.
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
        // The listener is cleared so that a detached fragment cannot call back into its former
        // activity.
        mListener = null;
    }


    /**
     * Contract the hosting activity must implement to receive onButtonPressed calls.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
