/*
 * Shows a paged, sortable and filterable list of prospects fetched through Prospects.getProspects,
 * plus a popup with one prospect's lead sources and activity history. onCreateView reads session
 * values from the default shared preferences, wires the sort, filter, search and close controls,
 * and starts the page-1 load. Each sort choice, Apply, and popup dismissal resets page to 1 and
 * calls getProspects again, while the scroll listener raises page to append the next batch.
 * getProspects parses each response into Prospect objects held in the prospects field and rebuilds
 * the adapter. After the first successful load it calls getFilter, which fills the time, state and
 * source spinners whose selections feed timeFilter, stateFilter and sourceFilter into later
 * requests. The fields page, reloading, firstLoad, currentListSize and newListSize are shared by
 * the scroll listener and the response handler to decide when another page may be asked for.
 */
package com.galnefen.franchiseinsights.Fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.franchiseinsights.Adapters.HistoryPopupAdapter;
import com.galnefen.franchiseinsights.Adapters.ProspectAdapter;
import com.galnefen.franchiseinsights.Classes.ActivityClass;
import com.galnefen.franchiseinsights.Classes.Prospects;
import com.galnefen.franchiseinsights.MainActivity;
import com.galnefen.franchiseinsights.Objects.Filters;
import com.galnefen.franchiseinsights.Objects.HistoryPopup;
import com.galnefen.franchiseinsights.Objects.Prospect;
import com.galnefen.franchiseinsights.Objects.State;
import com.galnefen.franchiseinsights.Objects.Time;
import com.galnefen.franchiseinsights.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Casts getActivity() to MainActivity throughout for colours, site IDs, prospectIndex, session and
 * logging, so hosting it in any other activity fails with a ClassCastException. onAttach also
 * requires the host context to implement OnFragmentInteractionListener.
 */
public class ProspectsFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set from the attached context in onAttach and cleared in onDetach; onButtonPressed forwards
     * to it only while it is not null.
     */
    private OnFragmentInteractionListener mListener;

    public ProspectsFragment() {
        // Required empty public constructor
    }


    /**
     * Shows either the full prospects list or the search subset array_sort. Its adapter and layout
     * manager are replaced on every non-empty load and on every search keystroke.
     */
    public RecyclerView prospectList;
    /**
     * Read from shared preferences in onCreateView; a missing key yields an empty string, which is
     * then sent with requests as is.
     */
    public String sessionID, userAccountID;
    String fbo_id_list, lastFboID;
    /**
     * Rows of every page loaded so far. A page-1 response with rows replaces this list, and later
     * pages append to it. It stays null until the first non-empty success.
     */
    public ArrayList<Prospect> prospects;
    /**
     * States array from the latest non-empty prospects response; getFilter builds the states
     * spinner from it rather than from its own response.
     */
    JSONArray prospect_states;
    Spinner timeframeSpinner, statesSpinner, sourcesSpinner;
    /**
     * Sort key sent with each request and set by the sort radio group. The default "new" matches
     * the newest button, which onCreateView checks at start.
     */
    public String sort = "new";
    /**
     * Scratch flags for the response parser: they are reset and set again for each prospect row,
     * then copied into that row's Prospect. Afterwards they hold the values of the last parsed
     * row.
     */
    public Boolean geoCheck = false;
    public Boolean investmentCheck = false;
    public Boolean phoneValid = false;
    public Boolean emailValid = false;
    public Boolean phoneCert = false;
    public Boolean emailCert = false;
    public Boolean webVisit = false;
    public Boolean videoViewed = false;
    public Boolean notes = false;
    public Boolean dnc_red = false;
    public Boolean viewedProfile = false;
    /**
     * Static, so it is shared by every instance of this fragment. onCreateView recreates it, and
     * each search keystroke clears and refills it.
     */
    public static ArrayList<Prospect> array_sort;
    ProspectAdapter prospectAdapter;
    /**
     * Remember whether the sort and filter panels are showing, so the toolbar buttons can toggle
     * them.
     */
    public Boolean sortOpen = false;
    public Boolean filterOpen = false;
    ImageView fgIcon, foIcon, fgnIcon;
    RecyclerView prospectHistoryList;
    TextView prospectName;
    RelativeLayout leadsourcePopup, header, header2;
    String filterStateName="", filterStateCode="", filterTimeName="", filterVar="";
    /**
     * Kept opposite to each other by the active/archived radio group, and sent as "1"/"0" by
     * getProspects.
     */
    Boolean isActiveFilter = true, isAchivedFilter = false;
    /**
     * Filter values sent by getProspects: the chosen timeframe's var, the chosen state's code, and
     * the site IDs. They change as soon as a spinner entry is picked, not only on Apply.
     */
    String timeFilter = "";
    String stateFilter = "";
    /**
     * Starts as MainActivity's currentSiteID (set in onCreateView) and is changed by the sources
     * spinner.
     */
    String sourceFilter = "";
    /**
     * 1-based page number sent with each request. It is reset to 1 for every new query, raised by
     * the scroll listener, and lowered again when a later page fails with the error dialog.
     */
    int page = 1;
    int filterCount = 0;
    RelativeLayout filterView, blocker;
    /**
     * newListSize is the size of prospects after each non-empty load. currentListSize is set to 0
     * after the first load and to size - 1 after an appended page. The scroll listener asks for
     * more only while they differ and newListSize is at least 30. Example: a 30-row first page
     * gives 0 and 30, so reaching the bottom asks for page 2.
     */
    int currentListSize = 0, newListSize;
    /**
     * True while a next-page request is outstanding, so further scroll events don't send
     * duplicates. It is cleared after a non-empty success and when the error dialog is dismissed.
     */
    boolean reloading = false;
    /**
     * True only from onCreateView's initial request until the first non-empty response is handled.
     */
    boolean firstLoad = false;
    int scrollIndex;

    public void addProspects(){

    }


    /**
     * Puts both strings into the arguments bundle. The framework keeps this bundle when it
     * recreates the fragment, so onCreate can read the values back.
     */
    public static ProspectsFragment newInstance(String param1, String param2) {
        ProspectsFragment fragment = new ProspectsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the empty constructor instead of
        // newInstance; mParam1 and mParam2 then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_prospects, container, false);
        // All four values are read once per view creation, so changes to these preferences take
        // effect only when the view is built again.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sessionID = sp.getString("sessionID", "");
        userAccountID = sp.getString("userAccountID", "");
        fbo_id_list = sp.getString("fbo_id_list", "");
        lastFboID = sp.getString("lastFboID", "");
        // A fresh empty list each time the view is built, dropping matches the static field kept
        // from an earlier view.
        array_sort = new ArrayList<>();

        ImageView closeBtn2 = (ImageView) view.findViewById(R.id.closeBtn2);
        TextView closeBtn = (TextView) view.findViewById(R.id.closeBtn);
        prospectList = (RecyclerView) view.findViewById(R.id.prospectList);
        ImageView sortBtn = (ImageView) view.findViewById(R.id.sortBtn);
        ImageView filterBtn = (ImageView) view.findViewById(R.id.filterBtn);
        RelativeLayout sortLayout = (RelativeLayout) view.findViewById(R.id.sortLayout);
        filterView = (RelativeLayout) view.findViewById(R.id.filterLayer);
        RelativeLayout backlayer2 = (RelativeLayout) view.findViewById(R.id.backlayer2);
        RelativeLayout backlayer = (RelativeLayout) view.findViewById(R.id.backlayer);
        Button applyBtn = (Button) view.findViewById(R.id.applyBtn);
        blocker = (RelativeLayout) view.findViewById(R.id.loadingBlocker);
        EditText ed = (EditText) view.findViewById(R.id.editText);
        timeframeSpinner = (Spinner) view.findViewById(R.id.timeframeSpinner);
        statesSpinner = (Spinner) view.findViewById(R.id.statesSpinner);
        sourcesSpinner = (Spinner) view.findViewById(R.id.sourcesSpinner);
        fgIcon = (ImageView) view.findViewById(R.id.fgIcon);
        foIcon = (ImageView) view.findViewById(R.id.foIcon);
        fgnIcon = (ImageView) view.findViewById(R.id.fgnIcon);
        prospectHistoryList = (RecyclerView) view.findViewById(R.id.prospectHistoryList);
        prospectName = (TextView) view.findViewById(R.id.prospectName);
        leadsourcePopup = (RelativeLayout) view.findViewById(R.id.leadPopup);
        RelativeLayout background = (RelativeLayout) view.findViewById(R.id.background);
        RelativeLayout background2 = (RelativeLayout) view.findViewById(R.id.background2);
        ImageView prospectInfoBtn = (ImageView) view.findViewById(R.id.prospectInfoBtn);
        header = (RelativeLayout) view.findViewById(R.id.header);
        header2 = (RelativeLayout) view.findViewById(R.id.header2);
        RelativeLayout sortTop = (RelativeLayout) view.findViewById(R.id.sortTop);
        RelativeLayout filterTop = (RelativeLayout) view.findViewById(R.id.filterTop);

        // The panel and header colours come from fields on MainActivity, so this layout follows
        // whatever theme the activity holds.
        sortTop.setBackgroundColor(((MainActivity) getActivity()).headerColor);
        filterTop.setBackgroundColor(((MainActivity) getActivity()).headerColor);

        header.setBackgroundColor(((MainActivity) getActivity()).headerColor);
        header2.setBackgroundColor(((MainActivity) getActivity()).headerColor2);
        // The same comma-separated list that getFilter splits for the sources spinner. Until a
        // source is picked, it is sent unchanged.
        sourceFilter = ((MainActivity) getActivity()).currentSiteID;

        RadioGroup activeGroup = (RadioGroup) view.findViewById(R.id.activeGroup);
        RadioButton activeButton = (RadioButton) view.findViewById(R.id.activeButton);
        RadioButton archivedButton = (RadioButton) view.findViewById(R.id.archivedButton);
        // Checked before the listener is attached, so no callback runs for this initial state; the
        // field defaults already match it.
        activeButton.setChecked(true);

        activeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the flags change here; the new choice is sent with the next request, for
                // example on Apply.
                switch (checkedId) {
                    case R.id.activeButton:

                        isActiveFilter = true;
                        isAchivedFilter = false;
                        break;
                    case R.id.archivedButton:
                        isActiveFilter = false;
                        isAchivedFilter = true;
                        break;
                }
            }
        });

        // Replaces this fragment in fragment_container with LegendFragment and adds it to the back
        // stack, so Back returns here and the view is built again. commitAllowingStateLoss lets
        // the commit go through even after state has been saved.
        prospectInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                LegendFragment fragment = new LegendFragment();
                fragmentTransaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                fragmentTransaction.replace(R.id.fragment_container, fragment, "LegendFragment");
                fragmentTransaction.addToBackStack("LegendFragment");
                fragmentTransaction.commitAllowingStateLoss();
            }
        });

        // Tapping outside the lead-source popup hides it and refetches using the current sort and
        // filters from page 1, so the rows replace the list instead of repeating a loaded page.
        background2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                page = 1;
                getProspects();
                leadsourcePopup.setVisibility(View.INVISIBLE);
            }
        });

        // Same handling as background2, for the other backdrop behind the lead-source popup.
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                page = 1;
                getProspects();
                leadsourcePopup.setVisibility(View.INVISIBLE);
            }
        });


        // The Apply button takes its tint and text colour from MainActivity, like the headers
        // above.
        applyBtn.getBackground().setTint(((MainActivity) getActivity()).buttonColor);
        applyBtn.setTextColor(((MainActivity) getActivity()).buttonTextColor);

        ed.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rows whose first name is shorter than the typed text are skipped before the
                // contains test, because they could never match it. Example: typing "ann" (length
                // 3) skips "Al" and keeps "Joanne", since "joanne" contains "ann". The length
                // check uses the untrimmed text, while the match uses trimmed text.
                int textlength = s.toString().length();
                array_sort.clear();

                // Searches only prospects already loaded, and only first names, case-insensitively
                // with both sides trimmed. An empty query matches every row, because any string
                // contains "".
                for (int i = 0; i < prospects.size(); i++) {
                    if (textlength <= prospects.get(i).getFirstName().length()) {
                        Log.d("ertyyy", prospects.get(i).getFirstName().toLowerCase().trim());

                        if (prospects.get(i).getFirstName().toLowerCase().trim().contains(
                                ed.getText().toString().toLowerCase().trim())) {

                            array_sort.add(prospects.get(i));
                        }
                    }
                }

                // A new adapter and layout manager are made on each keystroke to show array_sort.
                // The next getProspects response puts the full list back, so search results don't
                // survive a reload.
                prospectAdapter = new ProspectAdapter(getActivity(), array_sort, ProspectsFragment.this);
                prospectList.setAdapter(prospectAdapter);
                GridLayoutManager glm = new GridLayoutManager(getActivity(), 1);
                prospectList.setLayoutManager(glm);

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        RadioGroup sortGroup = (RadioGroup) view.findViewById(R.id.sortGroup);
        RadioButton firstName = (RadioButton) view.findViewById(R.id.firstNameBtn);
        RadioButton lastName = (RadioButton) view.findViewById(R.id.lastNameBtn);
        RadioButton newest = (RadioButton) view.findViewById(R.id.newestBtn);
        RadioButton oldest = (RadioButton) view.findViewById(R.id.oldestBtn);
        RadioButton lastupdate = (RadioButton) view.findViewById(R.id.lastupdateBtn);

        newest.setChecked(true);

        // Each choice stores its sort key, closes the sort panel and restarts from page 1, so rows
        // in the new order replace the list instead of being appended.
        sortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.firstNameBtn:
                        sort = "first_name";
                        sortLayout.setVisibility(View.INVISIBLE);
                        sortOpen = false;
                        page = 1;
                        getProspects();
                        break;
                    case R.id.lastNameBtn:
                        sort = "last_name";
                        sortLayout.setVisibility(View.INVISIBLE);
                        sortOpen = false;
                        page = 1;
                        getProspects();
                        break;
                    case R.id.newestBtn:
                        sort = "new";
                        sortLayout.setVisibility(View.INVISIBLE);
                        sortOpen = false;
                        page = 1;
                        getProspects();
                        break;
                    case R.id.oldestBtn:
                        sort = "old";
                        sortLayout.setVisibility(View.INVISIBLE);
                        sortOpen = false;
                        page = 1;
                        getProspects();
                        break;

                    case R.id.lastupdateBtn:
                        sort = "last_update";
                        sortLayout.setVisibility(View.INVISIBLE);
                        sortOpen = false;
                        page = 1;
                        getProspects();
                        break;

                }
            }
        });

        // Only toggles the sort panel; nothing is fetched until a sort option is chosen.
        sortBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sortOpen) {
                    sortLayout.setVisibility(View.INVISIBLE);
                    sortOpen = false;
                } else {
                    sortLayout.setVisibility(View.VISIBLE);
                    sortOpen = true;
                }
            }
        });

        // Opening or closing the filter panel fetches nothing; only Apply starts a request.
        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filterOpen) {
                    filterView.setVisibility(View.INVISIBLE);
                    filterOpen = false;
                } else {
                    filterView.setVisibility(View.VISIBLE);
                    filterOpen = true;
                }
            }
        });

        // Closes the filter panel without a request. Choices already made stay in the filter
        // fields, so the next request of any kind sends them.
        backlayer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterView.setVisibility(View.INVISIBLE);
                filterOpen = false;
            }
        });

        // Closes the sort panel and leaves the sort key as it was.
        backlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortLayout.setVisibility(View.INVISIBLE);
                sortOpen = false;
            }
        });

        // Sends the current filter fields starting from page 1, so the filtered rows replace the
        // list.
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                page = 1;
                getProspects();
                filterView.setVisibility(View.INVISIBLE);
                filterOpen = false;
            }
        });

        // Pops the back stack only when it has entries. It also resets MainActivity's
        // prospectIndex to 0, so a later load scrolls this list to its top.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentManager().getBackStackEntryCount() != 0) {
                    getFragmentManager().popBackStack();
                }
                ((MainActivity) getActivity()).prospectIndex = 0;
            }
        });

        // Same handling as closeBtn, for the second close control.
        closeBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentManager().getBackStackEntryCount() != 0) {
                    getFragmentManager().popBackStack();
                }
                ((MainActivity) getActivity()).prospectIndex = 0;
            }
        });
        // Marks the first page-1 load so that its result resets currentListSize to 0. A view made
        // again on return from another screen starts from page 1 too.
        firstLoad= true;
        page = 1;
        getProspects();

        // Load the next page once the list can't scroll further down
        prospectList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Fires when the scroll state changes, such as when a drag or fling ends. It asks
                // for more only when the list can't move further down, the size changed since the
                // last page, no request is in flight, and the last load left at least 30 rows.
                if (!recyclerView.canScrollVertically(1) && currentListSize!=newListSize && !reloading && newListSize>=30){
                    // The handler appends the next page because page is above 1, and reloading
                    // blocks repeat calls until the response is handled.
                    page= page+1;
                    reloading = true;
                    getProspects();
                }
            }
        });


        // Builds a name from MainActivity's prefix and passes it, with two map entries, to
        // MainActivity's Logger and fragmentSiteCat when the view is built.
        HashMap<String, String> data = new HashMap<String, String>();
        ((MainActivity)getActivity()).Logger("Page="+((MainActivity)getActivity()).prefix+"  Prospects");
        data.put("eVar26", ((MainActivity)getActivity()).prefix+" Prospects");
        data.put("eVar27", " Prospects");
        ((MainActivity)getActivity()).fragmentSiteCat(((MainActivity)getActivity()).prefix+" Prospects", data);

        return view;
    }

    /**
     * Asks for filter options through Prospects.getProspectFilter. It builds the timeframe spinner
     * from the response's "times", the states spinner from prospect_states, and the sources
     * spinner from MainActivity's currentSiteID. Each spinner's listener only writes a filter
     * field; requests are started elsewhere. A JSONException stops the build where it happens, so
     * spinners after that point get no adapter.
     */
    private void getFilter() {


        Prospects.getProspectFilter(getActivity(), sessionID, new Prospects.prospectsCallback() {

            @Override
            public void perform(Boolean success, JSONObject result) {
                // The list may have been closed before the answer came: no activity to fill.
                if (getActivity() == null) return;
                JSONArray messageArray = null;
                Time[] timesList;
                State[] statesList;
                // With a null result, no spinner is built.
                if (result != null) {
                    Log.i("Prospects Filters", "result=" + result.toString());
                    try {
                        ArrayList<String> timesarray = new ArrayList<String>();
                        messageArray = result.getJSONArray("times");
                        // Built in the same loop as the names list, so spinner position i maps to
                        // timesList[i]. The listener keeps this array so it can turn a position
                        // back into that entry's var.
                        timesList = new Time[messageArray.length()];
                        for (int i = 0; i < messageArray.length(); i++) {
                            JSONObject timeJSON = messageArray.getJSONObject(i);

                            timesList[i] = new Time();

                            timesList[i].setProspect_filter_id(timeJSON.getString("prospect_filter_id"));
                            timesList[i].setName(timeJSON.getString("name"));
                            timesList[i].setType(timeJSON.getString("type"));
                            timesList[i].setVar(timeJSON.getString("var"));
                            timesarray.add(timeJSON.getString("name"));
                        }
                        final ArrayAdapter<String> timearrayAdapter = new ArrayAdapter<String>(
                                getActivity(), android.R.layout.simple_spinner_item,
                                timesarray);
                        timeframeSpinner.setAdapter(timearrayAdapter);
                        // A Spinner reports its initial selection once laid out, so timeFilter
                        // takes entry 0's var even before the user picks one; the state and source
                        // listeners below behave the same way.
                        timeframeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                timeFilter = timesList[position].getVar();
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                        JSONObject statesJSON;
                        // Reuses the local array variable for the states saved from the last
                        // prospects response.
                        messageArray = prospect_states;
                        ArrayList<String> statesarray = new ArrayList<String>();
                        statesList = new State[messageArray.length()];
                        for (int i = 0; i < messageArray.length(); i++) {
                            statesJSON = messageArray.getJSONObject(i);

                            statesList[i] = new State();

                            statesList[i].setState_code(statesJSON.getString("state_code"));
                            statesList[i].setState_id(statesJSON.getString("state_id"));
                            statesList[i].setState_name(statesJSON.getString("state_name"));

                            statesarray.add(statesJSON.getString("state_name"));
                        }
                        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                                getActivity(), android.R.layout.simple_spinner_item,
                                statesarray);
                        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        statesSpinner.setAdapter(spinnerArrayAdapter);
                        statesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                               stateFilter = statesList[position].getState_code();
                            }



                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                        // Splitting on commas gives one element for a single ID and also for an
                        // empty string. In both cases the sources spinner is hidden, and
                        // sourceFilter keeps the value set in onCreateView.
                        String[] allStitesArray = ((MainActivity)getActivity()).currentSiteID.split(",");

                        if (allStitesArray.length<2){
                            sourcesSpinner.setVisibility(View.GONE);
                        }else {

                            // Entry 0 stands for every source. Entry k (k ≥ 1) is read back as
                            // allStitesArray[k - 1]; for example, with currentSiteID "4,5",
                            // picking entry 2 sends "5".
                            ArrayList<String> sources = new ArrayList<String>();
                            sources.add("All Sources");

                            for (int i = 0; i < allStitesArray.length; i++){
                                // Each recognised ID adds one display label; IDs 6 and 7 both add
                                // the same label.
                                if (allStitesArray[i].equals("4"))
                                    sources.add("Franchise Gator");
                                else if (allStitesArray[i].equals("5"))
                                    sources.add("Franchise Opportunities Network");
                                else if (allStitesArray[i].equals("6") || allStitesArray[i].equals("7"))
                                    sources.add("Franchise.com Network");

                            }
                            final ArrayAdapter<String> sourceArrayAdapter = new ArrayAdapter<String>(
                                    getActivity(), android.R.layout.simple_spinner_item,
                                    sources);
                            sourceArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            sourcesSpinner.setAdapter(sourceArrayAdapter);
                            sourcesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                    // Entry 0 sends MainActivity's lastSiteID rather than the
                                    // split list.
                                    if (position == 0){
                                        sourceFilter = ((MainActivity)getActivity()).lastSiteID;
                                    }else {
                                        sourceFilter = allStitesArray[position - 1];
                                    }
                                }



                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }

                    } catch (JSONException e) {
                        // Parse errors are only printed; spinners built before the failure stay as
                        // they are.
                        e.printStackTrace();
                    }

                }

            }
        });
    }

    /**
     * Builds a Filters object from the current fields: active and archive as "1"/"0", timeframe,
     * state code, site IDs and page. It sends this with the session, account, sort and lastFboID
     * through Prospects.getProspects. Callers set page first: 1 replaces the list, and a higher
     * page appends to it. The callback handles success with rows, success without rows, session
     * expiry and other statuses.
     */
    public void getProspects() {
        Log.i("Test", "getProspects" );
        String active = "0";
        String archive = "0";

        // Both flags are turned into the "1"/"0" strings the request carries.
        if (isActiveFilter)
            active = "1";
        else
            active = "0";

        if (isAchivedFilter)
            archive = "1";
        else
            archive = "0";

        Filters currentFilter = new Filters();

        currentFilter.setActive(active);
        currentFilter.setArchive(archive);
        currentFilter.setTimeframe(timeFilter);
        currentFilter.setState_code(stateFilter);
        currentFilter.setSite_ids(sourceFilter);
        currentFilter.setPage(page);
        Log.i("filters", "stateFilter="+stateFilter);

        // The blocker is hidden again on a non-empty success, or when the empty-result or error
        // dialog is dismissed.
        blocker.setVisibility(View.VISIBLE);
        // The callback runs later, after the request answers; until then the blocker covers the
        // screen.
        Prospects.getProspects(getActivity(), sessionID, userAccountID, sort, lastFboID, currentFilter, new Prospects.prospectsCallback() {

            @Override
            public void perform(Boolean success, JSONObject result) {
                // The list may have been closed before the answer came: no activity to show it in.
                if (getActivity() == null) return;
                JSONArray messageArray = null;
                Prospect[] prospectsList;

                if (result != null) {
                    try {
                        String receivedStatus = result.getString("status");

                        // Any status other than "success" goes to the session-expired or error
                        // branch below.
                        if (receivedStatus.equals("success")) {
                            messageArray = result.getJSONArray("prospect_list");
                            // An empty page leaves prospects, the adapter and the paging fields
                            // untouched, so the rows shown before stay on screen after the dialog
                            // is dismissed.
                            if (messageArray.length() < 1){
                                new AlertDialog.Builder(getActivity())
                                        .setMessage("Your search criteria did not result any results.")
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                blocker.setVisibility(View.INVISIBLE);
                                            }
                                        }).show();
                            }else {
                                // Replaced on each non-empty response, so the states spinner
                                // reflects the states sent most recently when it is first built.
                                prospect_states = result.getJSONArray("prospect_states");

                                JSONObject prospectJSON;
                                // Page 1 starts a new list; any other page appends to the existing
                                // one.
                                if (page == 1)
                                    prospects = new ArrayList<Prospect>();

                                for (int i = 0; i < messageArray.length(); i++) {
                                    prospectJSON = messageArray.getJSONObject(i);

                                    String firstName = prospectJSON.getString("first_name");
                                    String lastName = prospectJSON.getString("last_name");
                                    String prospectID = prospectJSON.getString("prospect_id");
                                    String phone = prospectJSON.getString("phone");
                                    String formatted_phone = prospectJSON.getString("formatted_phone");
                                    String email = prospectJSON.getString("email");
                                    String siteIDs = prospectJSON.getString("site_ids");
                                    // Lead sources and history are kept on the Prospect as raw
                                    // JSON arrays.
                                    final JSONArray leadSources = prospectJSON.getJSONArray("lead_sources");
                                    final JSONArray history = prospectJSON.getJSONArray("history");
                                    // Every key read here is required. A missing one throws a
                                    // JSONException, which ends parsing of the whole response at
                                    // that row.
                                    JSONObject top_history = prospectJSON.getJSONObject("top_history");

                                    Boolean has_flag = prospectJSON.getBoolean("engagement_flag");
                                    Boolean is_new = prospectJSON.getBoolean("isNewProfile");

                                    String history_message = top_history.getString("history_message");
                                        String history_date = top_history.getString("history_date");
                                    String message ="";

                                    // The row's message is the first history entry's message, or
                                    // "Coming soon" when history is empty.
                                    if (history.length() > 0) {
                                         message = history.getJSONObject(0).getString("message");
                                    }else{
                                        message = "Coming soon";
                                    }

                                    String isArchived = prospectJSON.getString("isArchived");

                                    JSONArray prospect_validations = prospectJSON.getJSONArray("prospect_validations");

                                    // Reset for each row, so one prospect's validations don't
                                    // carry over into the next.
                                    geoCheck = false;
                                    investmentCheck = false;
                                    phoneValid = false;
                                    emailValid = false;
                                    phoneCert = false;
                                    emailCert = false;
                                    webVisit = false;
                                    videoViewed = false;
                                    notes = false;
                                    dnc_red = false;
                                    viewedProfile = false;

                                    // Each recognised validation type sets one flag. Unknown types
                                    // are ignored, and repeated types simply set the same flag
                                    // again.
                                    for (int x = 0; x < prospect_validations.length(); x++) {
                                        JSONObject validationJSON = prospect_validations.getJSONObject(x);
                                        String validationType = validationJSON.getString("prospect_validation_type");

                                        if (validationType.equals("INVESTMENT")) {
                                            investmentCheck = true;
                                        }
                                        if (validationType.equals("GEO")) {
                                            geoCheck = true;
                                        }
                                        if (validationType.equals("CONFIRM_PHONE")) {
                                            phoneCert = true;
                                        }
                                        if (validationType.equals("CONFIRM_EMAIL")) {
                                            emailCert = true;
                                        }
                                        if (validationType.equals("VIEWED_PROFILE")) {
                                            viewedProfile = true;
                                        }
                                        if (validationType.equals("VIEWED_VIDEO")) {
                                            videoViewed = true;
                                        }
                                        if (validationType.equals("VISITED_WEBSITE")) {
                                            webVisit = true;
                                        }
                                        if (validationType.equals("VALID_PHONE")) {
                                            phoneValid = true;
                                        }
                                        if (validationType.equals("VALID_EMAIL")) {
                                            emailValid = true;
                                        }
                                        if (validationType.equals("NOTES")) {
                                            notes = true;
                                        }
                                        if (validationType.equals("DNC_RED")) {
                                            dnc_red = true;
                                        }

                                    }


                                    prospectsList = new Prospect[messageArray.length()];

                                    prospectsList[i] = new Prospect();

                                    prospectsList[i].setFirstName(firstName);
                                    prospectsList[i].setLastName(lastName);
                                    prospectsList[i].setMessage(message);
                                    prospectsList[i].setEmail(email);
                                    prospectsList[i].setPhone(phone);
                                    prospectsList[i].setFormatted_phone(formatted_phone);
                                    prospectsList[i].setSiteID(siteIDs);
                                    prospectsList[i].setLeadSources(leadSources);
                                    prospectsList[i].setHistory(history);
                                    prospectsList[i].setHistoryMessage(history_message);
                                    prospectsList[i].setHistoryDate(history_date);
                                    prospectsList[i].setGeoCheck(geoCheck);
                                    prospectsList[i].setInvestmentCheck(investmentCheck);
                                    prospectsList[i].setPhoneValid(phoneValid);
                                    prospectsList[i].setEmailValid(emailValid);
                                    prospectsList[i].setPhoneCert(phoneCert);
                                    prospectsList[i].setEmailCert(emailCert);
                                    prospectsList[i].setWebVisit(webVisit);
                                    prospectsList[i].setVideoViewed(videoViewed);
                                    prospectsList[i].setProfileViewed(viewedProfile);
                                    prospectsList[i].setDnc_red(dnc_red);
                                    prospectsList[i].setNotes(notes);
                                    prospectsList[i].setProspectID(prospectID);
                                    prospectsList[i].setHasHistory(has_flag);
                                    prospectsList[i].setNew(is_new);
                                        // Only the exact string "true" marks the prospect
                                        // archived; any other value, including a missing-looking
                                        // one like "1", leaves it unarchived.
                                        if (isArchived.equals("true")){
                                            prospectsList[i].setArchived(true);
                                        }else
                                            prospectsList[i].setArchived(false);

                                    prospects.add(prospectsList[i]);
                                }

                                // The adapter is rebuilt over every row loaded so far, so after an
                                // appended page the list is redrawn from its start. The scroll
                                // below moves it back into place.
                                prospectAdapter = new ProspectAdapter(getActivity(), prospects, ProspectsFragment.this);
                                prospectList.setHasFixedSize(true);
                                DividerItemDecoration itemDecoration = new DividerItemDecoration(prospectList.getContext(), DividerItemDecoration.HORIZONTAL);
                                // The activity is there (checked above), so the adapter is attached
                                // and the blocker hidden. The list keeps its one divider.
                                if (getActivity() != null) {
                                    itemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.custom_divider));
                                    if (prospectList.getItemDecorationCount() == 0) prospectList.addItemDecoration(new DividerItemDecoration(prospectList.getContext(), DividerItemDecoration.VERTICAL));
                                    prospectList.setAdapter(prospectAdapter);
                                    GridLayoutManager glm = new GridLayoutManager(getActivity(), 1);
                                    prospectList.setLayoutManager(glm);
                                    blocker.setVisibility(View.INVISIBLE);
                                }
                                // A fresh first load sets currentListSize to 0. A later page-1
                                // reload, after a sort or filter change, only logs and leaves
                                // currentListSize as it was.
                                if (page ==1){
                                         if (!firstLoad) {
                                             Log.i("Test", "scrollIndex="+((MainActivity) getActivity()).prospectIndex + "/currentListSize=" + currentListSize + "/newListSize=" + newListSize +"/page=" + page + "/firstLoad="+firstLoad);
                                         }
                                         else{
                                             currentListSize = 0;
                                         }
                                }else if (reloading){
                                    ((MainActivity) getActivity()).prospectIndex = prospects.size() -31;
                                    // prospectIndex points at the row just before the new page.
                                    // Example: after two 30-row pages there are 60 rows, so
                                    // prospectIndex is 29, the last row of page 1, and
                                    // currentListSize becomes 59. newListSize is then 60, so the
                                    // two still differ.
                                    currentListSize= prospects.size() -1;

                                }


                                // Because the adapter was just replaced, this scroll to
                                // MainActivity's prospectIndex is what keeps the user's place
                                // instead of jumping to the top.
                                prospectList.scrollToPosition(((MainActivity)getActivity()).prospectIndex);
                                // The filter spinners of this view are built after its first
                                // successful load only: a rebuild selects entry 0 again and drops
                                // the chosen filters. getFilter reads prospect_states, which is set
                                // only from this response, so it has to run after that assignment.
                                if (statesSpinner.getAdapter() == null) getFilter();
                                filterCount++;
                                // Recorded after every non-empty load; the scroll listener
                                // compares it with currentListSize and with 30.
                                newListSize = prospects.size();
                                // Clearing reloading lets the scroll listener ask for the next
                                // page again.
                                reloading = false;
                                firstLoad = false;
                                Log.i("Test", "scrollIndex="+((MainActivity) getActivity()).prospectIndex + "/currentListSize=" + currentListSize + "/newListSize=" + newListSize +"/page=" + page + "/firstLoad="+firstLoad);
                            }

                        } else {
                            // An expired session is handed to MainActivity.SessionExpired; any
                            // other status shows the error dialog.
                            if (receivedStatus.equals("session_expired")) {
                                ((MainActivity) getActivity()).SessionExpired();
                            } else {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle("An Error Occurred")
                                        .setMessage("An error occurred. We have been notified.")
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // A failed next page is asked for again on the next scroll.
                                                if (page > 1) page--;
                                                reloading = false;
                                                blocker.setVisibility(View.INVISIBLE);
                                            }
                                        }).show();
                            }
                        }
                    } catch (JSONException e) {
                        // Parse errors are only printed; the list shown before stays as it was.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Fills and shows the lead-source popup for one prospect: the name, one icon per known site_id
     * in leadsources, and one row per history entry. When history has entries, their IDs are also
     * sent to ActivityClass.archiveHistory, whose reply is ignored. The popup is dismissed through
     * background or background2, which also reload page 1.
     */
    public void getProspectPopup(JSONArray history, JSONArray leadsources, String name) {
        prospectName.setText(name);
        // All three icons are shown first and then hidden if absent, because the same views are
        // reused for every prospect's popup.
        fgIcon.setVisibility(View.VISIBLE);
        foIcon.setVisibility(View.VISIBLE);
        fgnIcon.setVisibility(View.VISIBLE);

        Boolean FG = false;
        Boolean FO = false;
        Boolean FGN = false;

        // site_id 4, 5 and 6-or-7 each light one icon. An entry that fails to parse is printed and
        // skipped, and the remaining entries are still checked.
        for (int y = 0; y < leadsources.length(); y++){
            try {
                int siteID = leadsources.getJSONObject(y).getInt("site_id");
                if (siteID == 4)
                    FG = true;
                if (siteID == 5)
                    FO = true;
                if (siteID == 6 || siteID == 7)
                    FGN = true;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!FG)
            fgIcon.setVisibility(View.GONE);
        if (!FO)
            foIcon.setVisibility(View.GONE);
        if (!FGN)
            fgnIcon.setVisibility(View.GONE);


        List<HistoryPopup> historyList = new ArrayList<HistoryPopup>();
        ArrayList<String> historyIds=new ArrayList<String>();
        if (history.length() > 0) {
            JSONObject historyJSON;
            HistoryPopup[] historyPopupList = new HistoryPopup[history.length()];
            // An entry that throws is left out of both historyList and historyIds, because each
            // one is added only after its reads succeed.
            for (int i = 0; i < history.length(); i++) {
                try {
                    historyJSON = history.getJSONObject(i);
                    historyPopupList[i] = new HistoryPopup();
                    historyPopupList[i].setName(historyJSON.getString("message"));
                    historyPopupList[i].setHistory_id(historyJSON.getString("history_id"));
                    historyIds.add(historyJSON.getString("history_id"));

                    historyList.add(historyPopupList[i]);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Uses the session ID held by MainActivity, not this fragment's sessionID field. The
            // call starts each time the popup opens with history, and the popup is shown without
            // waiting for its reply.
            ActivityClass.archiveHistory(getActivity(), ((MainActivity) getActivity()).sessionId, userAccountID,
                    historyIds, new ActivityClass.activityCallback() {
                @Override
                public void perform(Boolean success, JSONObject result) {
                }
            });

        } else {
            // With no history, a single "No Activity" row is shown and archiveHistory is not
            // called.
            HistoryPopup[] historyPopupList = new HistoryPopup[1];
            historyPopupList[0] = new HistoryPopup();
            historyPopupList[0].setName("No Activity");

            historyList.add(historyPopupList[0]);
        }

        HistoryPopupAdapter historyAdapter = new HistoryPopupAdapter(getActivity(), historyList);
        prospectHistoryList.setHasFixedSize(true);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(prospectHistoryList.getContext(), DividerItemDecoration.HORIZONTAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getActivity().getBaseContext(), R.drawable.custom_divider));
        // The divider is added only while the list has none, so reopening the popup doesn't stack
        // more dividers.
        if (prospectHistoryList.getItemDecorationCount() == 0) prospectHistoryList.addItemDecoration(new DividerItemDecoration(prospectHistoryList.getContext(), DividerItemDecoration.VERTICAL));

        prospectHistoryList.setAdapter(historyAdapter);
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 1);
        prospectHistoryList.setLayoutManager(glm);

        // Shown last, once the name, icons and history adapter are all in place.
        leadsourcePopup.setVisibility(View.VISIBLE);
    }

    /**
     * Forwards the URI to the host activity only while a listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    /**
     * Fails at attach time with a RuntimeException when the host doesn't implement
     * OnFragmentInteractionListener.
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
        // Dropping the reference after detach keeps onButtonPressed from calling a host that is
        // gone.
        mListener = null;
    }

    /**
     * Dispatches on the spinner's view ID. Neither case changes a filter field; the selections
     * that do are handled by the listeners set in getFilter.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()){
            case R.id.timeframeSpinner:
                parent.getItemAtPosition(position).toString();
                break;
            case R.id.statesSpinner:
                Log.d("form", "state id:");
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Must be implemented by activities that contain this fragment so
     * interactions in this fragment can be passed to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the URI passed through onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
