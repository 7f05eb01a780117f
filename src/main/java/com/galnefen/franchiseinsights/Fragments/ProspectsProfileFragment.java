/*
 * Shows one prospect's profile and the actions that can be taken on it. onCreateView reads the
 * prospect's identifiers from the fragment arguments and the session values from default shared
 * preferences. It binds the views, wires the text, phone, email and notes actions, and then starts
 * an asynchronous profile request whose callback fills every view. The callback also sets shared
 * fields such as dnc_red_flag, can_call, can_call_message, prospectPhone and prospectEmail, which
 * the click handlers read when tapped. Before the answer arrives, the handlers see only the
 * initial values of those fields. dncCheck runs a separate phone-number lookup that refreshes only
 * the do-not-call indicators.
 */
package com.galnefen.franchiseinsights.Fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.galnefen.franchiseinsights.Adapters.HistoryAdapter;
import com.galnefen.franchiseinsights.Adapters.NotesAdapter;
import com.galnefen.franchiseinsights.Classes.Prospects;
import com.galnefen.franchiseinsights.MainActivity;
import com.galnefen.franchiseinsights.Objects.History;
import com.galnefen.franchiseinsights.Objects.Notes;
import com.galnefen.franchiseinsights.Objects.Prospect;
import com.galnefen.franchiseinsights.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by MainActivity, because nearly every method casts getActivity() to it. onAttach
 * also rejects any host that does not implement OnFragmentInteractionListener. Most fields are
 * filled in two stages: onCreateView sets them from arguments, and the profile callback overwrites
 * them with server values.
 */
public class ProspectsProfileFragment extends Fragment {
    /**
     * Keys used only by newInstance and onCreate. onCreateView reads a different set of keys
     * (prospectID, name, prospectPhone, formatted_phone, fboID), so arguments built by newInstance
     * alone supply none of the profile values.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the arguments in onCreate. No other method shown here reads them.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Bound in onCreateView. closeBtn is a TextView, but its click pops the back stack exactly
     * like the closeBtn2 image.
     */
    TextView
            nameText,
            phoneText,
            emailText,
            investmentText,
            locationText,
            preferedContacttext,
            leadSourceText, dncText,closeBtn
            ;

    /**
     * dncRed starts hidden and appears when a red do-not-call flag is "Y". dncGreen and
     * dnc_orangeCheckImg are toggled only by dncCheck. emailDot and textDot reflect the two
     * engagement flags. The three contact icons show which modes are listed in contact_mode.
     */
    ImageView
            closeBtn2,
            dncGreen,
            dncRed, emailDot, textDot, contactEmail, contactText, contactPhone,
            dnc_orangeCheckImg;

    /**
     * Both lists have nested scrolling disabled. Each gets an explicit height of rows times 60dp,
     * so every row is laid out at full height inside the page.
     */
    RecyclerView historyList, notesList;

    /**
     * Made visible just before the profile request. It is hidden again after any non-null response
     * has been handled, whether that succeeded, failed or hit a JSON error.
     */
    RelativeLayout loadingBlocker;

    /**
     * Taken from the "fboID" argument, or otherwise from MainActivity.lastFboID. It is passed
     * unchanged to the profile request.
     */
    public String fbo_id;

    Button dncBtn;

    public ArrayList<Prospect> prospects;

    /**
     * sessionID and userAccountID come from default shared preferences in onCreateView. A missing
     * key yields "", which is still sent with the profile request.
     */
    public String sessionID, userAccountID, sort;

    /**
     * Each flag is switched to true in the profile callback when its validation type appears in
     * prospect_validations. No shown code sets them back to false, so they only record types that
     * have been seen. The Consent and DNC_RED types have no flag here.
     */
    public Boolean
            geoCheck = false,
            investmentCheck = false,
            phoneValid = false,
            emailValid = false,
            phoneCert = false,
            emailCert = false,
            webVisit = false,
            videoViewed = false,
            notes = false,
            viewedProfile = false;
    public int index = 0;

    /**
     * prospectID defaults to "", so it is never null when the argument is absent. The name and
     * phone fields start from the arguments and are overwritten by the profile response.
     * prospectEmail is set only by the response. dnc_red_flag starts as "", so equals("Y") is
     * false until the response arrives. red_alert_message keeps its previous value when the
     * response lacks that key.
     */
    String  prospectName,
            prospectPhone,
            formatted_phone,
            prospectEmail, prospectID = "", dnc_red_flag = "", red_alert_message = "";

    /**
     * The red layout is toggled by the profile flag, by a DNC_RED validation entry and by
     * dncCheck. The orange layout is toggled only by dncCheck.
     */
    LinearLayout dnc_redLayout, dnc_orangeLayout;

    /**
     * Starts false, so a text or phone tap before the profile loads shows can_call_message (still
     * "") instead of opening a fragment. The callback sets it false only for can_call "N" and true
     * for any other value.
     */
    Boolean can_call = false;
    String can_call_message = "";

    /**
     * Set in onAttach and cleared in onDetach. This is why onButtonPressed checks it for null
     * before forwarding.
     */
    private OnFragmentInteractionListener mListener;

    public ProspectsProfileFragment() {
        // Required empty public constructor

    }


    /**
     * Always returns a fragment with a non-null argument Bundle. onCreateView needs that, because
     * it calls containsKey on getArguments() without a null check. The keys onCreateView reads
     * must be added to the same Bundle separately.
     */
    public static ProspectsProfileFragment newInstance(String param1, String param2) {
        ProspectsProfileFragment fragment = new ProspectsProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded because a fragment may be created without arguments. onCreateView, unlike this
        // method, dereferences getArguments() directly.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View prof;
        prof = inflater.inflate(R.layout.fragment_prospects_profile, container, false);

        // Empty strings for missing preferences are passed as they are into the request below and
        // into the log line.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sessionID = sharedPref.getString("sessionID", "");
        userAccountID = sharedPref.getString("userAccountID", "");

        RelativeLayout headerView = (RelativeLayout) prof.findViewById(R.id.header);
        // headerColor is read from MainActivity. If the host is any other activity type, the cast
        // throws a ClassCastException.
        headerView.setBackgroundColor(((MainActivity) getActivity()).headerColor);

        // Each argument is optional. A missing key leaves the field at its default: "" for
        // prospectID and null for the name and phone fields.
        if (getArguments().containsKey("prospectID")) {
            prospectID = getArguments().getString("prospectID");
        }

        if (getArguments().containsKey("name")) {
            prospectName = getArguments().getString("name");
        }
        if (getArguments().containsKey("prospectPhone")) {
            prospectPhone = getArguments().getString("prospectPhone");
        }
        if (getArguments().containsKey("formatted_phone")) {
            formatted_phone = getArguments().getString("formatted_phone");
        }

        // When the caller passes no id, the one MainActivity last stored is reused.
        if (getArguments().containsKey("fboID")) {
            fbo_id = getArguments().getString("fboID");
        } else {
            fbo_id = ((MainActivity) getActivity()).lastFboID;
        }


        loadingBlocker = prof.findViewById(R.id.loadingBlocker);

        Log.i("test", "prospectName="+prospectName);

        closeBtn = (TextView) prof.findViewById(R.id.closeBtn);
        closeBtn2 = (ImageView) prof.findViewById(R.id.closeBtn2);

        nameText = (TextView) prof.findViewById(R.id.name);
        phoneText = (TextView) prof.findViewById(R.id.phoneNumber);
        emailText = (TextView) prof.findViewById(R.id.email);
        investmentText = (TextView) prof.findViewById(R.id.investment);
        locationText = (TextView) prof.findViewById(R.id.locationText);
        preferedContacttext = (TextView) prof.findViewById(R.id.contactMedthod);
        leadSourceText = (TextView) prof.findViewById(R.id.leadSource);
        dncText = (TextView) prof.findViewById(R.id.dncText);

        RelativeLayout checkModal = prof.findViewById(R.id.backLayer);

        ImageView closeModalButton = (ImageView) prof.findViewById(R.id.closeModalbtn);

        dncRed = (ImageView) prof.findViewById(R.id.dncRed);
        dncGreen = (ImageView) prof.findViewById(R.id.dncGreen);
        // Hidden until either the profile response or dncCheck reports a red flag of "Y".
        dncRed.setVisibility(View.GONE);

        dncRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // A view keeps only its most recent click listener, so this is the one in effect. Tapping
        // the red icon shows red_alert_message in a non-cancelable dialog that only Continue
        // closes.
        dncRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("On Do Not Call List!")
                        .setMessage(red_alert_message)
                        .setCancelable(false)
                        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        })
                        .show();
            }
        });

        Log.i("test", "profile site="+((MainActivity) getActivity()).currentSiteID);
        // The site id is compared as an exact string, so "6,7" matches only that literal value and
        // not "6" or "7" alone. Any other id keeps the close button background defined in the
        // layout.
        if(((MainActivity) getActivity()).currentSiteID.equals("4")){
            closeModalButton.setBackground(getResources().getDrawable(R.drawable.button_close_fg));
        }else if(((MainActivity) getActivity()).currentSiteID.equals("5")){
            closeModalButton.setBackground(getResources().getDrawable(R.drawable.button_close_fo));
        }else if(((MainActivity) getActivity()).currentSiteID.equals("6,7")){
            closeModalButton.setBackground(getResources().getDrawable(R.drawable.button_close_fcom));
        }

        RelativeLayout checkView = (RelativeLayout) prof.findViewById(R.id.checkView);

        RelativeLayout checksModal = prof.findViewById(R.id.checksModal);

        TextView editButton = (TextView) prof.findViewById(R.id.editBtn);

        historyList = (RecyclerView) prof.findViewById(R.id.historyList);
        notesList = (RecyclerView) prof.findViewById(R.id.notesList);

        // With nested scrolling off, the lists do not scroll on their own. That is why their
        // heights are set from row counts once the response is in.
        historyList.setNestedScrollingEnabled(false);
        notesList.setNestedScrollingEnabled(false);


        contactEmail = (ImageView) prof.findViewById(R.id.contactEmail);
        contactPhone = (ImageView) prof.findViewById(R.id.contactPhone);
        contactText = (ImageView) prof.findViewById(R.id.contactText);
        emailDot = (ImageView) prof.findViewById(R.id.emailRedDot);
        textDot = (ImageView) prof.findViewById(R.id.textRedDot);

        // Only the left margin of each red dot changes. It is chosen from a tablet or phone
        // dimension resource according to isTablet, and the top, right and bottom margins are
        // copied back from the current params.
        if(isTablet()) {
            // The cast assumes the dot's parent is a FrameLayout. Any other parent makes it throw
            // a ClassCastException.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) emailDot.getLayoutParams();
            params.setMargins((int) getResources().getDimension(R.dimen.emailtabletleft), params.topMargin, params.rightMargin, params.bottomMargin);
            emailDot.setLayoutParams(params);

            FrameLayout.LayoutParams paramsText = (FrameLayout.LayoutParams) textDot.getLayoutParams();
            paramsText.setMargins((int) getResources().getDimension(R.dimen.texttabletleft), paramsText.topMargin, paramsText.rightMargin, paramsText.bottomMargin);
            textDot.setLayoutParams(paramsText);
        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) emailDot.getLayoutParams();
            params.setMargins((int) getResources().getDimension(R.dimen.emailphoneleft), params.topMargin, params.rightMargin, params.bottomMargin);
            emailDot.setLayoutParams(params);

            FrameLayout.LayoutParams paramsText = (FrameLayout.LayoutParams) textDot.getLayoutParams();
            paramsText.setMargins((int) getResources().getDimension(R.dimen.textphoneleft), paramsText.topMargin, paramsText.rightMargin, paramsText.bottomMargin);
            textDot.setLayoutParams(paramsText);
        }


        LinearLayout geoLayout = (LinearLayout) prof.findViewById(R.id.geoLayout);
        LinearLayout investmentLayout = (LinearLayout) prof.findViewById(R.id.investmentLayout);
        LinearLayout phoneValidCheckLayout = (LinearLayout) prof.findViewById(R.id.validPhoneLayout);
        LinearLayout emailValidCheckLayout = (LinearLayout) prof.findViewById(R.id.emailValidLayout);
        LinearLayout phoneCertLayout = (LinearLayout) prof.findViewById(R.id.phoneCertLayout);
        LinearLayout emailCertLayout = (LinearLayout) prof.findViewById(R.id.emailCertLayout);
        LinearLayout webLayout = (LinearLayout) prof.findViewById(R.id.webViewedLayout);
        LinearLayout videoLayout = (LinearLayout) prof.findViewById(R.id.videoViewedLayout);
        LinearLayout viewedProfileLayout = (LinearLayout) prof.findViewById(R.id.profileViewedLayout);
        LinearLayout notesLayout = (LinearLayout) prof.findViewById(R.id.notesLayout);
        LinearLayout consentLayout = (LinearLayout) prof.findViewById(R.id.consentLayout);
        dnc_redLayout = (LinearLayout) prof.findViewById(R.id.dnc_redLayout);
        dnc_orangeLayout = (LinearLayout) prof.findViewById(R.id.dnc_orangeLayout);
        dnc_orangeCheckImg = (ImageView) prof.findViewById(R.id.dnc_orangeCheckImg);

        TextView modalName = (TextView) prof.findViewById(R.id.modalName);
        TextView modalMessage = (TextView) prof.findViewById(R.id.modalMessage);


        ImageView geoCheckImg = (ImageView) prof.findViewById(R.id.geoCheckImg);
        ImageView investmentCheckImg = (ImageView) prof.findViewById(R.id.investmentCheckImg);
        ImageView phoneValidCheckImg = (ImageView) prof.findViewById(R.id.phoneValidCheckImg);
        ImageView emailValidCheckImg = (ImageView) prof.findViewById(R.id.emailvalidCheckImg);
        ImageView phoneCertCheckImg = (ImageView) prof.findViewById(R.id.phoneCertCheckImg);
        ImageView emailCertCheckImg = (ImageView) prof.findViewById(R.id.emailCertCheckImg);
        ImageView webViewedCheckImg = (ImageView) prof.findViewById(R.id.webViewedCheckImg);
        ImageView viewedProfileCheckImg = (ImageView) prof.findViewById(R.id.profileViewedCheckImg);
        ImageView videoViewedCheckImg = (ImageView) prof.findViewById(R.id.videoViewedCheckImg);
        ImageView notesCheckImg = (ImageView) prof.findViewById(R.id.notesCheckImg);
        ImageView dnc_redCheckImg = (ImageView) prof.findViewById(R.id.dnc_redCheckImg);
        ImageView consentCheckImg = (ImageView) prof.findViewById(R.id.consentCheckImg);
        ImageView dnc_redImg = (ImageView) prof.findViewById(R.id.dnc_redImg);


        Button notesBtn = (Button) prof.findViewById(R.id.notesBtn);
        Button historyBtn = (Button) prof.findViewById(R.id.historyBtn);


        ImageView phoneImg = (ImageView) prof.findViewById(R.id.phoneImg);

        ImageView mailImg = (ImageView) prof.findViewById(R.id.mailImg);

        ImageView textImg = (ImageView) prof.findViewById(R.id.textImg);

        // A red flag of "Y" takes priority: only the alert is shown and can_call is not consulted.
        // Otherwise can_call decides between opening the text screen and showing can_call_message.
        // Before the response arrives, the flag is "" and can_call is false, so a tap shows a
        // dialog with an empty message.
        textImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dnc_red_flag.equals("Y")){
                    new AlertDialog.Builder(getActivity())
                            .setTitle("On Do Not Call List!")
                            .setMessage(red_alert_message)
                            .setCancelable(false)
                            .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {

                                }
                            })
                            .show();
                } else {
                    if(can_call){
                        // The text screen replaces the container's content and is pushed on the
                        // back stack, so back or closeFragment returns to this profile.
                        // commitAllowingStateLoss lets the commit run even after the activity has
                        // saved its state, at the cost of the transaction possibly not being
                        // restored.
                        FragmentManager fm = ((MainActivity) getActivity()).getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        TextMessageFragment textMessageFragment = new TextMessageFragment();
                        Bundle pMain = new Bundle();
                        pMain.putString("userAccountID", ((MainActivity)getActivity()).userAccountID);
                        // The phone values come from the latest response when it has arrived, and
                        // otherwise from the arguments (possibly null). The text path also passes
                        // prospectID.
                        pMain.putString("prospectPhone", prospectPhone);
                        pMain.putString("formatted_phone", formatted_phone);
                        pMain.putString("name", prospectName);
                        pMain.putString("prospectID", prospectID);
                        textMessageFragment.setArguments(pMain);
                        ft.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                        ft.replace(R.id.fragment_container, textMessageFragment, "TextMessageFragment");
                        ft.addToBackStack("TextMessageFragment");
                        ft.commitAllowingStateLoss();
                    } else {
                        Log.i("test", "can_call_message="+can_call_message);
                        new AlertDialog.Builder(getActivity())
                                .setMessage(can_call_message)
                                .setCancelable(false)
                                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {

                                    }
                                })
                                .show();
                    }
                }
            }
        });

        // Uses the same gating as the text icon: red flag first, then can_call. It opens
        // PhoneFragment and does not pass prospectID.
        phoneImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dnc_red_flag.equals("Y")){
                    new AlertDialog.Builder(getActivity())
                            .setTitle("On Do Not Call List!")
                            .setMessage(red_alert_message)
                            .setCancelable(false)
                            .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {

                                }
                            })
                            .show();
                } else{
                    if(can_call){
                        FragmentManager fm = ((MainActivity) getActivity()).getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        PhoneFragment phoneFragment = new PhoneFragment();
                        Bundle pMain = new Bundle();
                        pMain.putString("userAccountID", ((MainActivity)getActivity()).userAccountID);
                        pMain.putString("prospectPhone", prospectPhone);
                        pMain.putString("formatted_phone", formatted_phone);
                        pMain.putString("name", prospectName);
                        phoneFragment.setArguments(pMain);
                        ft.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                        ft.replace(R.id.fragment_container, phoneFragment, "PhoneFragment");
                        ft.addToBackStack("PhoneFragment");
                        ft.commitAllowingStateLoss();
                    } else {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(can_call_message)
                                .setCancelable(false)
                                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {

                                    }
                                })
                                .show();
                    }
                }
            }
        });

        // Email is not gated by the do-not-call flag or can_call. "email" carries
        // MainActivity.userName, and "prospectEmail" carries the prospect's address, which is null
        // until the response arrives.
        mailImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                EmailFragment emailFragment = new EmailFragment();
                Bundle pMain = new Bundle();
                pMain.putString("userAccountID", ((MainActivity)getActivity()).userAccountID);
                pMain.putString("email", ((MainActivity)getActivity()).userName);
                pMain.putString("prospectEmail", prospectEmail);
                pMain.putString("name", prospectName);
                pMain.putString("prospectID", prospectID);
                emailFragment.setArguments(pMain);
                ft.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                ft.replace(R.id.fragment_container, emailFragment, "EmailFragment");
                ft.addToBackStack("EmailFragment");
                ft.commitAllowingStateLoss();
            }
        });


        BottomNavigationView bottomMenu = (BottomNavigationView) prof.findViewById(R.id.bottom_navigation);

        // Repeats the icon actions. Email and notes open directly, while text and phone repeat the
        // red-flag-then-can_call gating. The listener returns true for every item, including ids
        // not matched below, so each selection is accepted.
        bottomMenu.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.emailBtn:
                        FragmentManager fm = getActivity().getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        EmailFragment emailFragment = new EmailFragment();
                        Bundle pMain = new Bundle();
                        pMain.putString("userAccountID", ((MainActivity) getActivity()).userAccountID);
                        pMain.putString("email", ((MainActivity) getActivity()).userName);
                        pMain.putString("prospectEmail", prospectEmail);
                        pMain.putString("name", prospectName);
                        pMain.putString("prospectID", prospectID);
                        emailFragment.setArguments(pMain);
                        ft.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                        ft.replace(R.id.fragment_container, emailFragment, "EmailFragment");
                        ft.addToBackStack("EmailFragment");
                        ft.commitAllowingStateLoss();
                        break;

                    // Builds the same transaction as openNotes, with the same five argument keys.
                    case R.id.noteBtn:
                        FragmentManager fmNotes = getActivity().getFragmentManager();
                        FragmentTransaction ftNotes = fmNotes.beginTransaction();
                        NotesFragment notesFragment = new NotesFragment();
                        Bundle pMainNotes = new Bundle();
                        pMainNotes.putString("userAccountID", ((MainActivity) getActivity()).userAccountID);
                        pMainNotes.putString("email", ((MainActivity) getActivity()).userName);
                        pMainNotes.putString("prospectEmail", prospectEmail);
                        pMainNotes.putString("name", prospectName);
                        pMainNotes.putString("prospectID", prospectID);
                        notesFragment.setArguments(pMainNotes);
                        ftNotes.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                        ftNotes.replace(R.id.fragment_container, notesFragment, "NotesFragment");
                        ftNotes.addToBackStack("NotesFragment");
                        ftNotes.commitAllowingStateLoss();
                        break;

                    // Duplicates the text icon handler, so changes to the gating must be made in
                    // both places.
                    case R.id.textBtn:
                        if(dnc_red_flag.equals("Y")){
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("On Do Not Call List!")
                                    .setMessage(red_alert_message)
                                    .setCancelable(false)
                                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {

                                        }
                                    })
                                    .show();
                        } else{
                            if(can_call){
                                FragmentManager fmTxt = ((MainActivity) getActivity()).getFragmentManager();
                                FragmentTransaction ftTxt = fmTxt.beginTransaction();
                                TextMessageFragment textMessageFragment = new TextMessageFragment();
                                Bundle pMainTxt = new Bundle();
                                pMainTxt.putString("userAccountID", ((MainActivity) getActivity()).userAccountID);
                                pMainTxt.putString("prospectPhone", prospectPhone);
                                pMainTxt.putString("formatted_phone", formatted_phone);
                                pMainTxt.putString("name", prospectName);
                                pMainTxt.putString("prospectID", prospectID);
                                textMessageFragment.setArguments(pMainTxt);
                                ftTxt.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                                ftTxt.replace(R.id.fragment_container, textMessageFragment, "TextMessageFragment");
                                ftTxt.addToBackStack("TextMessageFragment");
                                ftTxt.commitAllowingStateLoss();
                            } else {
                                new AlertDialog.Builder(getActivity())
                                        .setMessage(can_call_message)
                                        .setCancelable(false)
                                        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {

                                            }
                                        })
                                        .show();
                            }
                        }
                        break;

                    // Duplicates the phone icon handler and likewise leaves prospectID out of the
                    // arguments.
                    case R.id.phoneBtn:
                        if(dnc_red_flag.equals("Y")){
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("On Do Not Call List!")
                                    .setMessage(red_alert_message)
                                    .setCancelable(false)
                                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {

                                        }
                                    })
                                    .show();
                        } else{
                            if(can_call){
                                FragmentManager fmPhone = ((MainActivity) getActivity()).getFragmentManager();
                                FragmentTransaction ftPhone = fmPhone.beginTransaction();
                                PhoneFragment phoneFragment = new PhoneFragment();
                                Bundle pMainPhone = new Bundle();
                                pMainPhone.putString("userAccountID", ((MainActivity) getActivity()).userAccountID);
                                pMainPhone.putString("prospectPhone", prospectPhone);
                                pMainPhone.putString("formatted_phone", formatted_phone);
                                pMainPhone.putString("name", prospectName);
                                phoneFragment.setArguments(pMainPhone);
                                ftPhone.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                                ftPhone.replace(R.id.fragment_container, phoneFragment, "PhoneFragment");
                                ftPhone.addToBackStack("PhoneFragment");
                                ftPhone.commitAllowingStateLoss();
                            } else {
                                new AlertDialog.Builder(getActivity())
                                        .setMessage(can_call_message)
                                        .setCancelable(false)
                                        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {

                                            }
                                        })
                                        .show();
                            }
                        }
                        break;


                }

                return true;
            }
        });

        // Sets the starting state with the history tab selected. The history button gets the "on"
        // drawable tinted with buttonColor and white text. The notes button gets a white shape
        // with a buttonColor outline.
        historyBtn.setBackground(getActivity().getDrawable(R.drawable.history_round_btn1_on));
        historyBtn.setTextColor(getActivity().getColor(R.color.white));

        notesBtn.setBackground(getActivity().getDrawable(R.drawable.history_round_btn2_off));
        notesBtn.setTextColor(((MainActivity) getActivity()).buttonColor);

        historyBtn.getBackground().setTint(((MainActivity) getActivity()).buttonColor);

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(getActivity().getColor(R.color.white));
        // The stroke width and the corner radii are given in pixels, not dp.
        shape.setStroke(2, ((MainActivity) getActivity()).buttonColor);
        // The values are x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners. So { 0, 0, 15, 15, 15, 15, 0, 0 } rounds only the two right-hand corners, by
        // 15px.
        shape.setCornerRadii(new float[] { 0, 0, 15, 15, 15, 15, 0, 0 });

        notesBtn.setBackground(shape);


        // Selecting notes mirrors the history state. Notes gets the tinted "on" drawable, and
        // history gets a white outline shape rounded on its left corners ({ 15, 15, 0, 0, 0, 0,
        // 15, 15 }). The list visibilities are then swapped.
        notesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                historyBtn.setBackground(getActivity().getDrawable(R.drawable.history_round_btn1_off));
                historyBtn.setTextColor(((MainActivity) getActivity()).buttonColor);

                notesBtn.setBackground(getActivity().getDrawable(R.drawable.history_round_btn2_on));
                notesBtn.setTextColor(getActivity().getColor(R.color.white));

                // The tint is applied after setBackground so that it colours the drawable that was
                // just set.
                notesBtn.getBackground().setTint(((MainActivity) getActivity()).buttonColor);

                GradientDrawable shape = new GradientDrawable();
                shape.setColor(getActivity().getColor(R.color.white));
                shape.setCornerRadii(new float[] { 15, 15, 0, 0, 0, 0, 15, 15 });
                shape.setStroke(2, ((MainActivity) getActivity()).buttonColor);


                // This shape replaces the drawable set on historyBtn a few lines above, so the
                // outline shape is what appears.
                historyBtn.setBackground(shape);

                notesList.setVisibility(View.VISIBLE);
                historyList.setVisibility(View.GONE);

            }
        });

        // Restores exactly the starting state set before the listeners: history tab on, notes
        // outline rounded on its right corners, and history list visible.
        historyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyBtn.setBackground(getActivity().getDrawable(R.drawable.history_round_btn1_on));
                historyBtn.setTextColor(getActivity().getColor(R.color.white));

                notesBtn.setBackground(getActivity().getDrawable(R.drawable.history_round_btn2_off));
                notesBtn.setTextColor(((MainActivity) getActivity()).buttonColor);

                historyBtn.getBackground().setTint(((MainActivity) getActivity()).buttonColor);

                GradientDrawable shape = new GradientDrawable();
                shape.setColor(getActivity().getColor(R.color.white));
                shape.setCornerRadii(new float[] { 0, 0, 15, 15, 15, 15, 0, 0 });
                shape.setStroke(2, ((MainActivity) getActivity()).buttonColor);

                notesBtn.setBackground(shape);

                notesList.setVisibility(View.GONE);
                historyList.setVisibility(View.VISIBLE);
            }
        });

        // Shows only a short toast. No edit screen is opened.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "Edit Button Hit", Toast.LENGTH_SHORT).show();

            }
        });

        // checkView opens checksModal. Tapping either the backLayer or the close button hides it
        // with INVISIBLE, which keeps its layout space. The profile callback also opens it
        // automatically for new profiles.
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checksModal.setVisibility(View.VISIBLE);
            }
        });

        checkModal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checksModal.setVisibility(View.INVISIBLE);
            }
        });

        closeModalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checksModal.setVisibility(View.INVISIBLE);
            }
        });

        // This local variable shares its name with the prospects field and hides it within
        // onCreateView.
        Prospects prospects = new Prospects();

        Log.i("test", "userAccountID="+userAccountID+"/prospectID="+prospectID);

        // Blocks interaction with the profile until the callback runs. On a null response the
        // blocker stays up and the error dialog closes the fragment instead.
        loadingBlocker.setVisibility(View.VISIBLE);


        // The callback fires later, possibly after the user has left. It therefore first checks
        // that an activity is still attached before touching any view.
        prospects.getProspectsProfile(getActivity(), sessionID, prospectID, userAccountID, fbo_id, new Prospects.prospectsCallback() {
            public void perform(Boolean result, JSONObject prospectsResponse) {
                // The profile may have been left before the answer came: no activity to show it in.
                if (getActivity() == null) return;

                // A non-null response is judged by its status. A null response means the profile
                // could not be fetched, and it leads to the "Profile Error!" dialog.
                if (prospectsResponse != null) {
                    Log.i("Prospects", "result=" + prospectsResponse.toString());
                    try{
                        // getString throws JSONException when a key is missing. The catch below
                        // then skips the remaining steps, but loadingBlocker is still hidden
                        // afterwards.
                        String status = prospectsResponse.getString("status");

                        if (status.equals("success")) {

                            JSONObject prospectUser = prospectsResponse.getJSONObject("user");

                            Log.i("Prospects", "prospectUser=" + prospectUser.toString());

                            String call_flag = prospectUser.getString("can_call");

                            Log.i("Prospects", "call_flag="+call_flag);

                            // For example, can_call "N" with can_call_message "Outside hours"
                            // makes text and phone taps show "Outside hours". Any other value,
                            // such as "Y", clears the message and allows both actions.
                            if(call_flag.equals("N")){
                                can_call = false;
                                can_call_message = prospectUser.getString("can_call_message");
                            }else{
                                can_call_message = "";
                                can_call = true;
                            }

                            Log.i("Prospects", "can_call_message="+can_call_message);

                            ArrayList<Prospect> prospectUsers = new ArrayList<>();

                            String fname = prospectUser.getString("first_name");
                            String lname = prospectUser.getString("last_name");
                            // Joins the two names with one space, so "Ann" and "Lee" become "Ann
                            // Lee". Handlers tapped after this point pass the server's name rather
                            // than the argument value.
                            prospectName = fname +" "+ lname;
                            String phone = prospectUser.getString("phone");
                            prospectPhone = phone;
                            String email = prospectUser.getString("email");
                            prospectEmail = email;
                            // A new profile opens the checks modal immediately, without waiting
                            // for a tap on checkView.
                            Boolean isNewProfile = prospectUser.getBoolean("isNewProfile");
                            if (isNewProfile) {
                                checksModal.setVisibility(View.VISIBLE);

                            }
                            int last_lead_days = prospectUser.getInt("last_lead_days");
                            String last_lead_message = prospectUser.getString("last_lead_message");

                            // Stored in the field so that every text and phone handler checks the
                            // latest server value.
                            dnc_red_flag = prospectUser.getString("dnc_red_flag");

                            dncText.setText(last_lead_message);

                            // This key is optional. When it is absent, the alert text keeps its
                            // previous value, which is "" on the first load.
                            if(prospectUser.has("red_alert_message")){
                                red_alert_message = prospectUser.getString("red_alert_message");
                            }

                            // A flag of "Y" shows the red icon and the red layout and turns the
                            // phone number red. Any other value hides both and makes the number
                            // black.
                            if(dnc_red_flag.equals("Y")){
                                dncRed.setVisibility(View.VISIBLE);
                                phoneText.setTextColor(getResources().getColor(R.color.red));
                                dnc_redLayout.setVisibility(View.VISIBLE);
                            }else{
                                dncRed.setVisibility(View.GONE);
                                phoneText.setTextColor(getResources().getColor(R.color.black));
                                dnc_redLayout.setVisibility(View.GONE);
                            }
                            // Replaces the argument value. It is shown in phoneText, copied into
                            // each history row and passed to the text and phone screens.
                            formatted_phone = prospectUser.getString("formatted_phone");
                            String created_dt = prospectUser.getString("create_date");
                            String last_update_dt = prospectUser.getString("last_update");
                            String contactMode = prospectUser.getString("contact_mode");
                            String investment = prospectUser.getString("investment");

                            // getJSONArray throws if the key is missing or is not an array. That
                            // aborts all view updates after this point.
                            JSONArray leadSource = prospectUser.getJSONArray("lead_sources");

                            String state = prospectUser.getString("state_codes");

                            JSONArray validList = prospectUser.getJSONArray("prospect_validations");

                            JSONArray histroyList = prospectUser.getJSONArray("history");
                            JSONArray notesList2 = prospectUser.getJSONArray("notes");

                            // org.json's getBoolean accepts a JSON boolean or the strings "true"
                            // and "false". Any other value throws.
                            Boolean emailEngage = prospectUser.getBoolean("engagement_email_flag");
                            Boolean textEngage = prospectUser.getBoolean("engagement_message_flag");

                            // INVISIBLE rather than GONE keeps the dot's space, so the icons
                            // around it do not shift.
                            if(emailEngage){
                                emailDot.setVisibility(View.VISIBLE);
                            }else{
                                emailDot.setVisibility(View.INVISIBLE);
                            }

                            if(textEngage){
                                textDot.setVisibility(View.VISIBLE);
                            }else {
                                textDot.setVisibility(View.INVISIBLE);
                            }

                            List<History> historyUsers = new ArrayList<History>();

                            List<Notes> notesUsers = new ArrayList<Notes>();
                            String lastMessage = "";
                            // Builds one History row per entry, in array order. Entry 0's message
                            // becomes lastMessage for the modal. Each row also receives this
                            // profile's phone, formatted phone, name and id alongside the entry's
                            // own fields.
                            for (int j = 0; j < histroyList.length(); j++) {
                                JSONObject history = histroyList.getJSONObject(j);

                                History[] historyArray = new History[histroyList.length()];

                                String type = history.getString("type");
                                String prospectNameHistory = history.getString("prospect_name");

                                if (j == 0) {
                                    lastMessage = history.getString("message");
                                }

                                String message = history.getString("message");

                                String titleMessage = "";

                                if (type.equals("EMAIL")) {
                                    titleMessage = type + " - recieved message from " + history.getString("prospect_name");
                                } else if (type.equals("PHONE")) {
                                    titleMessage = type + " - recieved message from " + history.getString("prospect_name");
                                } else if (type.equals("LEAD")) {
                                    titleMessage = type + " - recieved message from " + history.getString("prospect_name");
                                }

                                String last_update = history.getString("last_update");

                                String history_type = history.getString("history_type");

                                historyArray[j] = new History();
                                historyArray[j].setType(type);
                                historyArray[j].setMessage(message);
                                historyArray[j].setName(prospectNameHistory);
                                historyArray[j].setHistory_type(history_type);
                                // Each of these keys is required. A missing one throws, and none
                                // of the later lists or fields are filled.
                                historyArray[j].setHistoryID(history.getString("history_id"));
                                historyArray[j].setHistory_date(history.getString("history_date"));
                                historyArray[j].setFboID(history.getString("fbo_id"));
                                historyArray[j].setProspectPhone(prospectPhone);
                                historyArray[j].setFormatted_phone(formatted_phone);
                                historyArray[j].setProspectName(prospectName);
                                historyArray[j].setProspectID(prospectID);
                                historyArray[j].setConversationID(history.getString("conversation_id"));

                                historyUsers.add(historyArray[j]);
                            }

                            // A single-column GridLayoutManager lays out one history row per line.
                            HistoryAdapter myAdapter = new HistoryAdapter(getActivity(), historyUsers);
                            historyList.setHasFixedSize(true);
                            DividerItemDecoration decoration = new DividerItemDecoration(historyList.getContext(), DividerItemDecoration.HORIZONTAL);
                            decoration.setDrawable(ContextCompat.getDrawable(getActivity().getBaseContext(), R.drawable.custom_divider));
                            historyList.addItemDecoration(new DividerItemDecoration(historyList.getContext(), DividerItemDecoration.VERTICAL));
                            historyList.setAdapter(myAdapter);
                            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
                            historyList.setLayoutManager(layoutManager);
                            // each row is given 60dp of height
                            int z = 60;
                            Log.i("profile", "historyUsers.size()="+historyUsers.size());
                            // Worked example: 5 history rows give 5 × 60 = 300dp, which becomes
                            // 600px at density 2.0. An empty history gives a height of 0, so the
                            // list takes no space.
                            float x = historyUsers.size() * z;

                            Log.i("profile", "new.size()="+x);
                            float scale = getResources().getDisplayMetrics().density;
                            float dpAsPixels = x * scale;
                            ViewGroup.LayoutParams params = historyList.getLayoutParams();
                            // The cast truncates any fraction: 300dp at density 1.33 gives 399.0,
                            // and 301dp would give 400.33, which becomes 400.
                            params.height = (int) dpAsPixels;
                            Log.i("profile", "new.size()="+dpAsPixels);
                            historyList.setLayoutParams(params);


                            // With no notes, one placeholder row reading "No Notes Available" is
                            // added. The notes list therefore always has at least one row and a
                            // height of at least 60dp.
                            if (notesList2.length() > 0) {
                                for (int o = 0; o < notesList2.length(); o++) {
                                    JSONObject notes = notesList2.getJSONObject(o);

                                    Notes[] notesArray = new Notes[notesList2.length()];

                                    String titleMessage = "";
                                    titleMessage = prospectName;

                                    String last_update = notes.getString("last_update");

                                    notesArray[o] = new Notes();
                                    // Each real note row is typed "note" and titled with the
                                    // prospect's full name. Only its last_update and history_id
                                    // come from the entry.
                                    notesArray[o].setType("note");
                                    notesArray[o].setDate(last_update);
                                    notesArray[o].setName(titleMessage);
                                    notesArray[o].setHistoryID(notes.getString("history_id"));

                                    notesUsers.add(notesArray[o]);
                                }
                            } else {
                                Log.i("test", "no notes");
                                Notes newnotes = new Notes();
                                Notes[] notesResults = {newnotes};
                                notesResults[0].setType("No Notes Available");
                                notesResults[0].setDate("No Notes");
                                notesResults[0].setName("No Notes Available");

                                notesUsers.add(notesResults[0]);
                            }

                            NotesAdapter notesAdapter = new NotesAdapter(getActivity(), notesUsers);
                            notesList.setHasFixedSize(true);
                            DividerItemDecoration decoration2 = new DividerItemDecoration(notesList.getContext(), DividerItemDecoration.HORIZONTAL);
                            decoration2.setDrawable(ContextCompat.getDrawable(getActivity().getBaseContext(), R.drawable.custom_divider));
                            notesList.addItemDecoration(new DividerItemDecoration(notesList.getContext(), DividerItemDecoration.VERTICAL));
                            notesList.setAdapter(notesAdapter);
                            GridLayoutManager layoutManager2 = new GridLayoutManager(getActivity(), 1);
                            notesList.setLayoutManager(layoutManager2);

                            ViewGroup.LayoutParams params2 = notesList.getLayoutParams();
                            // This uses the same 60dp-per-row rule as the history list. For
                            // example, 3 notes at density 1.5 give 180 × 1.5 = 270px.
                            int notesHeight = notesUsers.size() * 60;
                            float scale2 = getResources().getDisplayMetrics().density;
                            int dpAsPixels2 = (int) (notesHeight * scale2);
                            params2.height = dpAsPixels2;
                            notesList.setLayoutParams(params2);

                            // Each validation type is matched exactly and case-sensitively;
                            // "Consent" is the one mixed-case match. A match reveals its layout
                            // and check image. Unknown types are ignored, and repeated types are
                            // harmless. A DNC_RED entry shows the red layout even when
                            // dnc_red_flag is not "Y".
                            for (int q = 0; q < validList.length(); q++) {
                                JSONObject validObject = validList.getJSONObject(q);
                                String prospect_validation_type = validObject.getString("prospect_validation_type");
                                Log.i("prospect_validation_type", prospect_validation_type);

                                if (prospect_validation_type.equals("INVESTMENT")) {
                                    investmentCheck = true;
                                    investmentLayout.setVisibility(View.VISIBLE);
                                    investmentCheckImg.setVisibility(View.VISIBLE);
                                }
                                if (prospect_validation_type.equals("GEO")) {
                                    geoCheck = true;
                                    geoLayout.setVisibility(View.VISIBLE);
                                    geoCheckImg.setVisibility(View.VISIBLE);
                                }
                                if (prospect_validation_type.equals("CONFIRM_PHONE")) {
                                    phoneCert = true;
                                    phoneCertLayout.setVisibility(View.VISIBLE);
                                    phoneCertCheckImg.setVisibility(View.VISIBLE);
                                }
                                if (prospect_validation_type.equals("CONFIRM_EMAIL")) {
                                    emailCert = true;
                                    emailCertLayout.setVisibility(View.VISIBLE);
                                    emailCertCheckImg.setVisibility(View.VISIBLE);
                                }
                                if (prospect_validation_type.equals("VIEWED_PROFILE")) {
                                    viewedProfile = true;
                                    viewedProfileLayout.setVisibility(View.VISIBLE);
                                    viewedProfileCheckImg.setVisibility(View.VISIBLE);
                                }
                                if (prospect_validation_type.equals("VIEWED_VIDEO")) {
                                    videoViewed = true;
                                    videoLayout.setVisibility(View.VISIBLE);
                                    videoViewedCheckImg.setVisibility(View.VISIBLE);
                                }
                                if (prospect_validation_type.equals("VISITED_WEBSITE")) {
                                    webVisit = true;
                                    webLayout.setVisibility(View.VISIBLE);
                                    webViewedCheckImg.setVisibility(View.VISIBLE);
                                }
                                if (prospect_validation_type.equals("VALID_PHONE")) {
                                    phoneValid = true;
                                    phoneValidCheckLayout.setVisibility(View.VISIBLE);
                                    phoneValidCheckImg.setVisibility(View.VISIBLE);
                                }
                                if (prospect_validation_type.equals("VALID_EMAIL")) {
                                    emailValid = true;
                                    emailValidCheckLayout.setVisibility(View.VISIBLE);
                                    emailValidCheckImg.setVisibility(View.VISIBLE);
                                }
                                if (prospect_validation_type.equals("NOTES")) {
                                    notes = true;
                                    notesLayout.setVisibility(View.VISIBLE);
                                    notesCheckImg.setVisibility(View.VISIBLE);
                                }
                                if (prospect_validation_type.equals("Consent")) {
                                    consentLayout.setVisibility(View.VISIBLE);
                                    consentCheckImg.setVisibility(View.VISIBLE);
                                }

                                if (prospect_validation_type.equals("DNC_RED")) {
                                    dnc_redLayout.setVisibility(View.VISIBLE);
                                    dnc_redCheckImg.setVisibility(View.VISIBLE);
                                    dnc_redImg.setVisibility(View.VISIBLE);
                                }

                            }

                            // Shows the same "first last" join stored in prospectName.
                            nameText.setText(fname + " " + lname);
                            phoneText.setText(formatted_phone);
                            emailText.setText(email);
                            investmentText.setText(investment);
                            locationText.setText(state);

                            // All three contact icons are hidden first, so only the modes listed
                            // in this response end up visible.
                            contactText.setVisibility(View.GONE);
                            contactEmail.setVisibility(View.GONE);
                            contactPhone.setVisibility(View.GONE);


                            // The split is on bare commas, so "TEXT,EMAIL" shows the text and
                            // email icons. "TEXT, EMAIL" would yield " EMAIL", which matches
                            // nothing. An empty string yields one empty element that also matches
                            // nothing.
                            String[] contactStrings = contactMode.split(",");

                            for(int p=0; p<contactStrings.length; p++){
                                if(contactStrings[p].equals("TEXT")){
                                    contactText.setVisibility(View.VISIBLE);
                                }
                                if(contactStrings[p].equals("EMAIL")){
                                    contactEmail.setVisibility(View.VISIBLE);
                                }
                                if(contactStrings[p].equals("PHONE")){
                                    contactPhone.setVisibility(View.VISIBLE);
                                }
                            }


                            // The raw contact_mode string is shown as it came, commas included.
                            preferedContacttext.setText(contactMode);
                            String leadSourceResult = "";
                            // Joins lead sources one per line, so ["Web", "Referral"] becomes
                            // "Web\nReferral". An empty array leaves the text "".
                            for(int q=0; q<leadSource.length();q++){
                                if(q == 0){
                                    leadSourceResult = leadSource.getString(q);
                                } else {
                                    leadSourceResult = leadSourceResult + "\n" + leadSource.getString(q);
                                }
                            }


                            leadSourceText.setText(leadSourceResult);

                            modalName.setText(fname + " " + lname);
                            // The modal shows the first history message, or "" when the history is
                            // empty.
                            modalMessage.setText(lastMessage);


                        } else if (status.equals("session_expired")) {

                            ((MainActivity) getActivity()).SessionExpired();

                        } else {
                            // Any status other than "success" or "session_expired" shows this
                            // generic error. The profile fields keep whatever values they had.
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("An Error Occurred")
                                    .setMessage("An error occurred. We have been notified.")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {

                                        }
                                    })
                                    .show();

                        }

                    } catch (JSONException e) {
                        // JSON errors are only printed. Views updated before the failing key keep
                        // their new values, and the rest keep their defaults.
                        e.printStackTrace();
                    }
                    // Reached for every non-null response, including session expiry, server errors
                    // and JSON failures.
                    loadingBlocker.setVisibility(View.GONE);
                } else {
                    if(getActivity() != null) {
                        // The OK button pops this fragment off the back stack through
                        // closeFragment. loadingBlocker stays visible until that happens.
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Profile Error!")
                                .setMessage("We are sorry the profile was not found. Please try again.")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        closeFragment();
                                    }
                                })
                                .show();
                    }
                }
            }
        });

        // Both close controls pop only when the back stack has entries. With an empty stack, a tap
        // does nothing.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentManager().getBackStackEntryCount() != 0) {
                    getFragmentManager().popBackStack();
                }
            }
        });
        closeBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentManager().getBackStackEntryCount() != 0) {
                    getFragmentManager().popBackStack();
                }
            }
        });


        // Runs on every view creation. It logs the page name through MainActivity.Logger and sends
        // two key/value pairs built from MainActivity.prefix to fragmentSiteCat.
        HashMap<String, String> linkVars = new HashMap<String, String>();
        ((MainActivity) getActivity()).Logger("Page=" + ((MainActivity)getActivity()).prefix + "  Prospect Profile");
        linkVars.put("eVar26", ((MainActivity)getActivity()).prefix + " Prospect Profile");
        linkVars.put("eVar27", " Prospect Profile");

        ((MainActivity) getActivity()).fragmentSiteCat(((MainActivity)getActivity()).prefix + " Prospect Profile", linkVars);

        return prof;
    }

    /**
     * Opens the notes screen using the current prospect values. It needs an attached MainActivity,
     * because it casts getActivity() to it.
     */
    public void openNotes(){
        FragmentManager fm = getActivity().getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        NotesFragment notesFragment = new NotesFragment();
        Bundle pMain = new Bundle();
        pMain.putString("userAccountID", ((MainActivity) getActivity()).userAccountID);
        pMain.putString("email", ((MainActivity) getActivity()).userName);
        pMain.putString("prospectEmail", prospectEmail);
        pMain.putString("name", prospectName);
        pMain.putString("prospectID", prospectID);
        notesFragment.setArguments(pMain);
        ft.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
        ft.replace(R.id.fragment_container, notesFragment, "NotesFragment");
        ft.addToBackStack("NotesFragment");
        ft.commitAllowingStateLoss();
    }



    /**
     * Looks up do-not-call status for the given phone number, separately from the profile load. It
     * acts only when the status equals "Success" with a capital S, unlike the profile's "success".
     * A null response or any other status does nothing. On success it refreshes the orange and red
     * indicators and then shows the returned message.
     */
    public void dncCheck(String phoneNumber){

        Prospects.getDNC(getActivity(), phoneNumber,  new Prospects.prospectsCallback() {
            @Override
            public void perform(Boolean result, JSONObject prospectsResponse) {
                try {
                    if (prospectsResponse!=null && prospectsResponse.getString("status").equals("Success")) {
                        JSONObject dnc_results = prospectsResponse.getJSONObject("results");
                        String dnc_30_day_flag = dnc_results.getString("dnc_30_day_flag");
                        // This local variable hides the field of the same name. The lookup
                        // therefore changes only the visible indicators, not the dnc_red_flag that
                        // the text and phone handlers check.
                        String dnc_red_flag =  dnc_results.getString("dnc_red_flag");

                        // A 30-day flag of "Y" shows dncGreen together with the orange layout and
                        // its check image. Any other value hides all three.
                        if(dnc_30_day_flag.equals("Y")){
                            dncGreen.setVisibility(View.VISIBLE);
                            dnc_orangeCheckImg.setVisibility(View.VISIBLE);
                            dnc_orangeLayout.setVisibility(View.VISIBLE);
                        }else{
                            dncGreen.setVisibility(View.GONE);
                            dnc_orangeCheckImg.setVisibility(View.GONE);
                            dnc_orangeLayout.setVisibility(View.GONE);
                        }

                        if(dnc_red_flag.equals("Y")){
                            dncRed.setVisibility(View.VISIBLE);
                            phoneText.setTextColor(getResources().getColor(R.color.red));
                            dnc_redLayout.setVisibility(View.VISIBLE);
                        }else{
                            dncRed.setVisibility(View.GONE);
                            phoneText.setTextColor(getResources().getColor(R.color.black));
                            dnc_redLayout.setVisibility(View.GONE);
                        }




                        // The message key is required. If it is missing, the indicators above have
                        // already changed but no dialog appears.
                        String message = dnc_results.getString("message");

                        new AlertDialog.Builder(getActivity())
                                .setTitle("DNC Check!")
                                .setMessage(message)
                                .setCancelable(false)
                                .setNegativeButton("Continue", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {

                                    }
                                })
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Pops at most one entry, and only when the back stack is not empty.
     */
    public void closeFragment() {
        if (getFragmentManager().getBackStackEntryCount() != 0) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Sizes a ListView to fit all its rows. Each row is measured with a zero MeasureSpec
     * (UNSPECIFIED), the heights are summed, and one divider is added between each pair of rows.
     * For example, 3 rows of 40px with a 2px divider give 120 + 2 × 2 = 124px. A list with no
     * adapter is left unchanged.
     */
    public void justifyListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        ViewGroup vg = listView;
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, vg);
            // A spec of 0 means UNSPECIFIED with size 0, so each row reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams par = listView.getLayoutParams();
        par.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(par);
        // requestLayout makes the new height take effect on the next layout pass.
        listView.requestLayout();
    }

    /**
     * Forwards the uri to the host, but only while a listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Every host must implement OnFragmentInteractionListener, or attaching throws a
     * RuntimeException naming the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        mListener = null;
    }

    /**
     * The contract a host activity must implement to receive uris from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public boolean isTablet() {
        try {
            // Compute screen size
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Dividing pixels by dots per inch on each axis gives the screen's physical width and
            // height in inches.
            float screenWidth = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            // Worked example: 1200×1920px at 240dpi gives 5 × 8 inches, and the square root of 89
            // is about 9.43, so the screen is a tablet. 1080×1920px at 440dpi gives about 2.45 ×
            // 4.36 inches, a diagonal of about 5.0, so the screen is a phone.
            double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
            // Screens with a diagonal of at least 6.6 inches count as tablets
            return size >= 6.6;
        } catch(Throwable t) {
            // Any failure, such as getResources throwing while the fragment is not attached, is
            // treated as a phone.
            return false;
        }
    }
}
