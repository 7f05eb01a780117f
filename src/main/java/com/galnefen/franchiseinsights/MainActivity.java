/*
 * Hosts the main dashboard: it reads the signed-in user's stored state from the default
 * SharedPreferences, shows a disclaimer overlay filled by a server call, and opens feature
 * fragments in one container when header or dashboard buttons are tapped. Brand colors come from
 * the leadSources JSON: colorSet fills one color set per site_id and then copies the set for
 * currentSiteID into the active fields. setDropDown fills the franchise spinner from fboIDList and
 * calls getDash, which paints the header with those active colors and loads the new-lead count and
 * the notification badge. onCreate therefore has to parse leadSourcesJson before colorSet runs,
 * and colorSet has to run before setDropDown. A push stored by another component is routed once
 * per start through pushNotification, and the latest created activity is kept in a static field
 * returned by getInstance.
 */
package com.galnefen.franchiseinsights;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.transition.Slide;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnefen.franchiseinsights.Adapters.FranAdapter;
import com.galnefen.franchiseinsights.Classes.AccountClass;
import com.galnefen.franchiseinsights.Classes.IPFinder;
import com.galnefen.franchiseinsights.Classes.Prospects;
import com.galnefen.franchiseinsights.Fragments.ActivityFragment;
import com.galnefen.franchiseinsights.Fragments.AddPhoneFragment;
import com.galnefen.franchiseinsights.Fragments.AvailabilityFragment;
import com.galnefen.franchiseinsights.Fragments.ContactFragment;
import com.galnefen.franchiseinsights.Fragments.EmailComposeFragment;
import com.galnefen.franchiseinsights.Fragments.EmailFragment;
import com.galnefen.franchiseinsights.Fragments.EmailReadFragment;
import com.galnefen.franchiseinsights.Fragments.EmailReplyFragment;
import com.galnefen.franchiseinsights.Fragments.Help2Fragment;
import com.galnefen.franchiseinsights.Fragments.LeadcapFragment;
import com.galnefen.franchiseinsights.Fragments.LegendFragment;
import com.galnefen.franchiseinsights.Fragments.NoteReadFragment;
import com.galnefen.franchiseinsights.Fragments.NotesFragment;
import com.galnefen.franchiseinsights.Fragments.NotificationFragment;
import com.galnefen.franchiseinsights.Fragments.PhoneFragment;
import com.galnefen.franchiseinsights.Fragments.ProspectCountFragment;
import com.galnefen.franchiseinsights.Fragments.ProspectsFragment;
import com.galnefen.franchiseinsights.Fragments.ProspectsProfileFragment;
import com.galnefen.franchiseinsights.Fragments.SettingsFragment;
import com.galnefen.franchiseinsights.Fragments.TextMessageFragment;
import com.galnefen.franchiseinsights.Objects.Fran;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listener interfaces are met by the methods below; the only interaction callback here,
 * onFragmentInteraction(Uri), does nothing, so fragments get no action from it.
 */
public class MainActivity extends AppCompatActivity implements
        FragmentManager.OnBackStackChangedListener, ActivityFragment.OnFragmentInteractionListener,
        SettingsFragment.OnFragmentInteractionListener,
        ProspectsFragment.OnFragmentInteractionListener, EmailFragment.OnFragmentInteractionListener,
        LeadcapFragment.OnFragmentInteractionListener, NotesFragment.OnFragmentInteractionListener,
        PhoneFragment.OnFragmentInteractionListener, ProspectsProfileFragment.OnFragmentInteractionListener,
        TextMessageFragment.OnFragmentInteractionListener, ProspectCountFragment.OnFragmentInteractionListener,
        AvailabilityFragment.OnFragmentInteractionListener, ContactFragment.OnFragmentInteractionListener,
        NotificationFragment.OnFragmentInteractionListener,
        LegendFragment.OnFragmentInteractionListener,
        Help2Fragment.OnFragmentInteractionListener,
        EmailReadFragment.OnFragmentInteractionListener, NoteReadFragment.OnFragmentInteractionListener,
        EmailComposeFragment.OnFragmentInteractionListener, EmailReplyFragment.OnFragmentInteractionListener,
        AddPhoneFragment.OnFragmentInteractionListener {
    /**
     * Taken from the launching intent's "sessionID" extra and passed to every Prospects request;
     * it stays null when the extra is absent.
     */
    public String sessionId;
    RelativeLayout blocker;
    /**
     * Only has_fingerprint has an initializer; the other three stay null until onCreate reads them
     * from preferences.
     */
    public Boolean has_phone, notificationsSwitch, touchIdSwitch, has_fingerprint = true;
    /**
     * twilioNum is the phone number of the selected franchise; it comes from preferences, from the
     * first fboIDList entry, or from a spinner selection.
     */
    public String twilioNum, token;
    public int prospectIndex = 0;
    /**
     * A JSON array string; each entry is read for fbo_name, fbo_id, site_id and
     * twilio_phone_number.
     */
    public String fboIDList;
    public String lastFboID;
    /**
     * Chooses the active color set in colorSet, the icons in getDash, the spinner filter in
     * setDropDown and the site sent with getdash. It starts as lastSiteID, and only
     * pushNotification changes it afterwards.
     */
    public String currentSiteID;
    /**
     * Written by a spinner selection and persisted, but a selection does not copy it into
     * currentSiteID.
     */
    public String lastSiteID;
    public String lastFranName;
    public String userName, firstName, lastName, userAccountID;
    /**
     * Copies of the stored push fields; onCreate clears the stored keys right after reading them.
     */
    String pushType = "", pushData = "", pushTitle = "";
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Prepended to analytics page names, so " Dashboard" becomes "li: fi: app: Dashboard".
     */
    public String prefix = "li: fi: app:";
    /**
     * Set at the start of onCreate and returned by getInstance; it points at the most recently
     * created activity.
     */
    private static MainActivity instance;
    /**
     * The active colors used by getDash. colorSet copies them from one per-site set below, and the
     * settingColor fields are loaded from color resources for sites "4", "5" and "6,7".
     */
    public int headerColor, headerColor2, buttonColor, buttonTextColor, dashColor, settingColorFCom, settingColorFCom2, settingColorFG, settingColorFG2, settingColorFO, settingColorFO2;
    LinearLayout prospectBtn, accountBtn;
    LinearLayout prospectCount;
    ConstraintLayout header;
    TextView franTitle, leadCount, prospectText, accountText;
    ImageView logo, prospectImg, accountImg;
    FranAdapter franAdapter;
    /**
     * One Fran per fboIDList entry in list order, including entries the spinner does not show; the
     * spinner listener searches it by name.
     */
    public Fran[] franArrayList;
    /**
     * True when currentSiteID matched none of "4", "5" or "6,7" in colorSet; getDash shows the
     * logo only then.
     */
    public Boolean isAll = true;
    /**
     * leadSources is the raw JSON string from preferences; businessName is the title of the active
     * set and goes into franTitle.
     */
    public String leadSources, businessName;
    /**
     * totalSites starts from preferences and is overwritten by colorSet with the site_id of any
     * entry outside the three known sites.
     */
    public String AllTitle, FGTitle, FOTitle, FComTitle, totalSites;
    /**
     * The per-site sets below are ints, so a set with no matching leadSources entry stays 0, a
     * fully transparent color.
     */
    public int headerColorAll, headerColor2All, buttonColorAll, buttonTextColorAll, dashAll;
    public int headerColorFG, headerColor2FG, buttonColorFG, buttonTextColorFG, dashFG;
    public int headerColorFO, headerColor2FO, buttonColorFO, buttonTextColorFO, dashFO;
    public int headerColorFCom, headerColor2FCom, buttonColorFCom, buttonTextColorFCom, dashFCom;
    /**
     * Starts as an empty array, so colorSet's loop is skipped if the parse in onCreate fails.
     */
    public JSONArray leadSourcesJson = new JSONArray();
    /**
     * Built in onCreate from the screen width; each moves a view horizontally over 1500 ms.
     */
    public TranslateAnimation enterAimation, exitAimation, exitPopAimation, enterPopAimation;
    /**
     * Set true when getDash starts a request and false when its answer, or its failure, arrives.
     * While it is true, back presses do not pop fragments.
     */
    public Boolean isLoading = false;
    public ConstraintLayout badge;
    public TextView badgeCount;
    /**
     * Built in onCreate as the fbo_name values joined with ", " for the disclaimer.
     */
    String business_list = "";
    @Override
    protected void onPause() {
        super.onPause();
        Logger("On Pause");
    }
    @Override
    protected void onResume() {
        super.onResume();
        Logger("On Resume");
        if (isNetworkAvailable(this)){
            // A fresh IPFinder is created on each resume and given this activity for both calls.
            IPFinder ipFinder = new IPFinder();
            ipFinder.getLat(this);
            ipFinder.getLong(this);
            //dev build
            Logger("Dev Build");
            // Only checks that the asset opens: the stream is logged and closed, and an
            // IOException from a missing asset is ignored.
            try {
                InputStream is = this.getAssets().open("ADBMobileConfig.json");
                Logger("ConfigFile=" + is.toString());
                is.close();
            }catch (IOException ex) {

            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent intent = getIntent();
        // Logged below only as a boolean.
        sessionId = intent.getStringExtra("sessionID");
        instance = this;
        // Starts App Center with its Analytics and Crashes services for the whole application.
        AppCenter.start(getApplication(), "<APPCENTER_APP_SECRET>",
                Analytics.class, Crashes.class);
        // Runtime permissions exist from API 23. Both location permissions are requested, with
        // request code 1, only when neither is already granted; having either one is enough to
        // skip the request.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},1);
            }
        }
        Logger("sessionID set=" + (sessionId != null));
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(this);
        // Every read has a default, so a first start gets empty strings, false for has_phone and
        // true for the fingerprint, touch and notification switches.
        userName = prefs.getString("username", "");
        firstName = prefs.getString("firstName", "");
        lastName = prefs.getString("lastName", "");
        has_phone = prefs.getBoolean("has_phone", false);
        has_fingerprint = prefs.getBoolean("has_fingerprint", true);
        userAccountID = prefs.getString("userAccountID", "");
        touchIdSwitch = prefs.getBoolean("touchIdSwitch", true);
        notificationsSwitch = prefs.getBoolean("notificationsSwitch", true);
        twilioNum = prefs.getString("twilioNum", "");
        lastFboID = prefs.getString("lastFboID", "");
        lastFranName = prefs.getString("lastFranName", "");
        lastSiteID = prefs.getString("lastSiteID", "");
        fboIDList = prefs.getString("fboIDList", "");
        token = prefs.getString("token", "");
        // These are copied into fields before the removal below, so this start still sees the
        // push.
        pushType = prefs.getString("pushType", "");
        pushData = prefs.getString("pushData", "");
        pushTitle = prefs.getString("pushTitle", "");
        // A push is followed on this start only; the service stores the next one.
        prefs.edit().remove("pushType").remove("pushData").remove("pushTitle").commit();
        leadSources = prefs.getString("leadSources", "");
        totalSites = prefs.getString("totalSites", "");
        // May be replaced just below when no franchise was stored, and again by a "lead" push.
        currentSiteID = lastSiteID;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        blocker = (RelativeLayout) findViewById(R.id.blocker);

        LinearLayout disclamer = (LinearLayout) findViewById(R.id.disclamer);
        // The overlay is made visible on every create and stays until its button is tapped, even
        // if the disclaimer request fails.
        disclamer.setVisibility(View.VISIBLE);
        TextView disclamerTitle = (TextView) findViewById(R.id.disclaimerMessage);
        TextView disclamerName = (TextView) findViewById(R.id.disclaimerNames);
        TextView disclamerBusinesses = (TextView) findViewById(R.id.disclaimerBusinesses);
        Button disclamerButton = (Button) findViewById(R.id.disclaimerButton);
        TextView copyright = (TextView) findViewById(R.id.copyright);
        // The year comes from the device calendar at creation time.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        copyright.setText("\u00A9 " + year + " Example Holdings Inc.");

        // Names are joined in list order, so entries named "A" and "B" give "A, B". A bad entry
        // stops the loop and keeps the names joined so far.
        try {
            JSONArray franArray = new JSONArray(fboIDList);
            for (int k = 0; k < franArray.length(); k++){
                JSONObject frans = franArray.getJSONObject(k);
                if (k == 0){
                    business_list += frans.getString("fbo_name");
                }else{
                    business_list += ", " + frans.getString("fbo_name");
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        // The texts are set only when the result exists and holds both "message" and "button"; a
        // missing key is caught and the overlay keeps its layout texts.
        AccountClass.getDisclaimer(getApplicationContext(), new AccountClass.accountCallback() {
            @Override
            public void perform(Boolean status, JSONObject result) {
                Logger("getDisclaimer status=" + status);
                Logger("getDisclaimer=" + result);
                if(result != null) {
                    try {
                        String disclaimer = result.getString("message");
                        String button = result.getString("button");
                        disclamerTitle.setText(disclaimer);
                        disclamerButton.setText(button);
                        // Uses firstName, lastName and business_list as they are when the answer
                        // arrives.
                        disclamerName.setText(firstName + " " + lastName);
                        disclamerBusinesses.setText(business_list);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        });
        // Tapping the button only hides the overlay; nothing about the acceptance is stored here.
        disclamerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                disclamer.setVisibility(View.GONE);
            }
        });

        ImageView alertBtn = (ImageView) findViewById(R.id.alertBtn);
        ImageView helpBtm = (ImageView) findViewById(R.id.helpBtn);
        ImageView settingBtn = (ImageView) findViewById(R.id.settingBtn);
        prospectBtn = (LinearLayout) findViewById(R.id.prospectBtn);
        accountBtn = (LinearLayout) findViewById(R.id.accountBtn);
        prospectCount = (LinearLayout) findViewById(R.id.prospectCount);
        ImageView activityBtn = (ImageView) findViewById(R.id.activityBtn);
        ImageView notificationBtn = (ImageView) findViewById(R.id.notificationBtn);
        franList = (Spinner) findViewById(R.id.spinner);
        leadCount = (TextView) findViewById(R.id.leadCount);
        franTitle = (TextView) findViewById(R.id.franTitle);
        logo = (ImageView) findViewById(R.id.logo);
        prospectText = (TextView) findViewById(R.id.prospectText);
        prospectImg = (ImageView) findViewById(R.id.prospectImg);
        accountText = (TextView) findViewById(R.id.accountText);
        accountImg = (ImageView) findViewById(R.id.accountImg);
        header = (ConstraintLayout) findViewById(R.id.header);
        badge = (ConstraintLayout) findViewById(R.id.badge);
        badgeCount = (TextView) findViewById(R.id.badgeCount);

        Log.i("sources","leadSources=" + leadSources);
        // colorSet walks leadSourcesJson; an empty or malformed leadSources string leaves it empty.
        try {
            leadSourcesJson = new JSONArray(leadSources);

        }catch (JSONException e){
            e.printStackTrace();
        }

        Log.i("Main", "pushType=" + pushType + "/pushData=" + pushData + "/pushTitle=" + pushTitle);
        // colorSet runs first so that the getDash call inside pushNotification finds the color
        // fields filled. It uses the site loaded from preferences, because the push changes
        // currentSiteID only afterwards.
        if(pushType != null) {
            if (!pushType.equals("")) {
                colorSet();
                pushNotification(pushTitle, pushType, pushData);
            }
        }

        Log.i("test", "fboIDList=" + fboIDList);
        Log.i("test", "lastFboID=" + lastFboID);
        // With no stored franchise, the first entry of fboIDList is used. An empty or malformed
        // list throws at index 0, is caught, and the fields keep their stored values.
        if (lastFboID.equals("")){
            try {
                JSONArray franArray2 = new JSONArray(fboIDList);
                JSONObject frans = franArray2.getJSONObject(0);
                lastFboID = frans.getString("fbo_id");
                lastSiteID = frans.getString("site_id");
                currentSiteID = lastSiteID;
                twilioNum = frans.getString("twilio_phone_number");
                lastFranName = frans.getString("fbo_name");
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        Log.i("test", "twilioNum=" + twilioNum);
        Log.i("test", "lastFboID=" + lastFboID);
        // Recomputes the colors, now for any site_id a "lead" push set. It must precede
        // setDropDown, since that calls getDash, which reads these fields.
        colorSet();
        setDropDown();

        // businessName was set by colorSet; it is null when no leadSources entry matched the
        // active site.
        franTitle.setText(businessName);

        // The lead-count strip and the prospect button (below) open the same list. Each opening
        // replaces the container's fragment and is pushed onto the back stack under its tag, so
        // Back returns to the previous screen. commitAllowingStateLoss lets the commit run even
        // after state was saved, at the price of it being lost if the activity is restored.
        prospectCount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ProspectsFragment prospectsFragment = new ProspectsFragment();
                prospectsFragment.setEnterTransition(new Slide(Gravity.RIGHT));
                prospectsFragment.setExitTransition(new Slide(Gravity.LEFT));
                ft.replace(R.id.fragment_container, prospectsFragment, "ProspectsFragment");
                ft.addToBackStack("ProspectsFragment");
                ft.commitAllowingStateLoss();
            }
        });
        // The notification button and the alert button below open the same NotificationFragment.
        notificationBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                NotificationFragment notificationFragment = new NotificationFragment();
                ft.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                ft.replace(R.id.fragment_container, notificationFragment, "NotificationFragment");
                ft.addToBackStack("NotificationFragment");
                ft.commitAllowingStateLoss();
            }
        });
        activityBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ActivityFragment activityFragment = new ActivityFragment();
                ft.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                ft.replace(R.id.fragment_container, activityFragment, "ActivityFragment");
                ft.addToBackStack("ActivityFragment");
                ft.commitAllowingStateLoss();
            }
        });
        alertBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                NotificationFragment notificationFragment = new NotificationFragment();
                ft.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                ft.replace(R.id.fragment_container, notificationFragment, "NotificationFragment");
                ft.addToBackStack("NotificationFragment");
                ft.commitAllowingStateLoss();
            }
        });
        helpBtm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Help2Fragment helpFragment = new Help2Fragment();
                ft.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                ft.replace(R.id.fragment_container, helpFragment, "Help2Fragment");
                ft.addToBackStack("Help2Fragment");
                ft.commitAllowingStateLoss();
            }
        });
        settingBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                SettingsFragment settingsFragment = new SettingsFragment();
                ft.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                ft.replace(R.id.fragment_container, settingsFragment, "SettingsFragment");
                ft.addToBackStack("SettingsFragment");
                ft.commitAllowingStateLoss();
            }
        });
        prospectBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ProspectsFragment prospectsFragment = new ProspectsFragment();
                prospectsFragment.setEnterTransition(new Slide(Gravity.RIGHT));
                prospectsFragment.setExitTransition(new Slide(Gravity.LEFT));
                ft.replace(R.id.fragment_container, prospectsFragment, "ProspectsFragment");
                ft.addToBackStack("ProspectsFragment");
                ft.commitAllowingStateLoss();

            }
        });
        // Opens ProspectCountFragment under the tag "SoursesFragment", which is also its
        // back-stack name.
        accountBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ProspectCountFragment soursesFragment = new ProspectCountFragment();
                ft.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                ft.replace(R.id.fragment_container, soursesFragment, "SoursesFragment");
                ft.addToBackStack("SoursesFragment");
                ft.commitAllowingStateLoss();
            }
        });
        // Reports the dashboard as the current analytics screen when it is created.
        HashMap<String, Object> contextData = new HashMap<String, Object>();
        Logger("Page=" + prefix + "  Dashboard");
        contextData.put("eVar26", prefix + " Dashboard");
        contextData.put("eVar27", " Dashboard");
        fragmentSiteCat(prefix + " Dashboard", contextData);

        Display display;
        int deviceWidth;
        int DeviceHight;
        // Below API 13 the deprecated width and height getters are used; newer versions read the
        // size into a Point. Both give pixels.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)//version check for API level 13
        {
            display = getWindowManager().getDefaultDisplay();
            deviceWidth = display.getWidth();
            DeviceHight = display.getHeight();
        }else{
            display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            deviceWidth = size.x;
            DeviceHight = size.y;
        }
        // Starts one screen width to the right and ends in place: with a width of 1080 px it moves
        // from x+1080 to x. setFillAfter keeps the view at its end position afterwards.
        enterAimation = new TranslateAnimation(
                deviceWidth, 0,  // fromXDelta, toXDelta
                0, 0);  // fromYDelta, toYDelta
        enterAimation.setDuration(1500);
        enterAimation.setFillAfter(true);

        // Moves the view from its place to one screen width off the left edge.
        exitAimation = new TranslateAnimation(
                0, -deviceWidth,  // fromXDelta, toXDelta
                0, 0);  // fromYDelta, toYDelta
        exitAimation.setDuration(1500);
        exitAimation.setFillAfter(true);

        // Mirror of the enter animation: comes in from one width to the left.
        enterPopAimation = new TranslateAnimation(
                -deviceWidth, 0,  // fromXDelta, toXDelta
                0, 0);  // fromYDelta, toYDelta
        enterPopAimation.setDuration(1500);
        enterPopAimation.setFillAfter(true);

        // Mirror of the exit animation: leaves toward the right edge.
        exitPopAimation = new TranslateAnimation(
                0, deviceWidth,  // fromXDelta, toXDelta
                0, 0);  // fromYDelta, toYDelta
        exitPopAimation.setDuration(1500);
        exitPopAimation.setFillAfter(true);
    }

    /**
     * Works in two phases. First it reads every leadSources entry into the set for its site_id:
     * "4", "5", "6,7", or the All set for anything else. Then it copies the set chosen by
     * currentSiteID into the active fields. With no entries, the loop does nothing and the active
     * fields get zeros and null titles.
     */
    public void colorSet(){
        for (int k = 0; k < leadSourcesJson.length(); k++){
            try {
                // A missing key in one entry throws JSONException, which skips only that entry. An
                // invalid hex_value makes Color.parseColor throw IllegalArgumentException, which
                // this catch does not cover.
                JSONObject frans = leadSourcesJson.getJSONObject(k);
                Boolean isAssociated = frans.getBoolean("isAssociated");
                String site_id = frans.getString("site_id");
                String fboName = frans.getString("business_name");
                JSONObject colorCodes = frans.getJSONObject("color_codes");
                JSONObject main_color = colorCodes.getJSONObject("main");
                JSONObject header_color = colorCodes.getJSONObject("header");
                JSONObject header_color_2 = colorCodes.getJSONObject("secondary_header");
                JSONObject button_color = colorCodes.getJSONObject("button");
                JSONObject button_text_color = colorCodes.getJSONObject("button_text");
                Log.i("test","colorCodes=" + colorCodes.toString());
                String mainColor = main_color.getString("hex_value");
                String headerColor = header_color.getString("hex_value");
                String headerColor2 = header_color_2.getString("hex_value");
                String buttonColor = button_color.getString("hex_value");
                String buttonTextColor = button_text_color.getString("hex_value");
                // The comparison is exact on the whole string, so "6,7" matches the third branch
                // but "7,6" or "6, 7" falls to the All set.
                if(site_id.equals("4")){
                    FGTitle = fboName;
                    headerColorFG = Color.parseColor(headerColor);
                    headerColor2FG = Color.parseColor(headerColor2);
                    buttonColorFG = Color.parseColor(buttonColor);
                    buttonTextColorFG = Color.parseColor(buttonTextColor);
                    dashFG = Color.parseColor(mainColor);
                    settingColorFG = Color.parseColor(getResources().getString(R.color.SettingFG1));
                    settingColorFG2 = Color.parseColor(getResources().getString(R.color.SettingFG2));
                }else if(site_id.equals("5")){
                    FOTitle = fboName;
                    headerColorFO = Color.parseColor(headerColor);
                    headerColor2FO = Color.parseColor(headerColor2);
                    buttonColorFO = Color.parseColor(buttonColor);
                    buttonTextColorFO = Color.parseColor(buttonTextColor);
                    dashFO = Color.parseColor(mainColor);
                    settingColorFO = Color.parseColor(getResources().getString(R.color.SettingFO1));
                    settingColorFO2 = Color.parseColor(getResources().getString(R.color.SettingFO2));
                }else if(site_id.equals("6,7")){
                    FComTitle = fboName;
                    headerColorFCom = Color.parseColor(headerColor);
                    headerColor2FCom = Color.parseColor(headerColor2);
                    buttonColorFCom = Color.parseColor(buttonColor);
                    buttonTextColorFCom = Color.parseColor(buttonTextColor);
                    dashFCom = Color.parseColor(mainColor);
                    settingColorFCom = Color.parseColor(getResources().getString(R.color.SettingFCom1));
                    settingColorFCom2 = Color.parseColor(getResources().getString(R.color.SettingFCom2));
                }else{
                    totalSites = site_id;
                    AllTitle = fboName;
                    headerColorAll = Color.parseColor(headerColor);
                    headerColor2All = Color.parseColor(headerColor2);
                    buttonColorAll = Color.parseColor(buttonColor);
                    buttonTextColorAll = Color.parseColor(buttonTextColor);
                    dashAll = Color.parseColor(mainColor);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        // An unmatched currentSiteID, such as "" or "4,5", selects the All set and sets isAll to
        // true.
        if (currentSiteID.equals("4")){
            businessName = FGTitle;
            headerColor = headerColorFG;
            headerColor2 = headerColor2FG;
            buttonColor = buttonColorFG;
            buttonTextColor = buttonTextColorFG;
            dashColor = dashFG;
            isAll = false;
        }else if (currentSiteID.equals("5")){
            businessName = FOTitle;
            headerColor = headerColorFO;
            headerColor2 = headerColor2FO;
            buttonColor = buttonColorFO;
            buttonTextColor = buttonTextColorFO;
            dashColor = dashFO;
            isAll = false;
        }else if (currentSiteID.equals("6,7")){
            businessName = FComTitle;
            headerColor = headerColorFCom;
            headerColor2 = headerColor2FCom;
            buttonColor = buttonColorFCom;
            buttonTextColor = buttonTextColorFCom;
            dashColor = dashFCom;
            isAll = false;
        }else{
            businessName = AllTitle;
            headerColor = headerColorAll;
            headerColor2 = headerColor2All;
            buttonColor = buttonColorAll;
            buttonTextColor = buttonTextColorAll;
            dashColor = dashAll;
            isAll = true;
        }
    }
    /**
     * pushData must be a JSON object; if it is malformed, or a key needed by the matching branch
     * is missing, the catch logs it and nothing opens. A pushType other than the three handled
     * here does nothing.
     */
    public void pushNotification(String pushTitle, String pushType, String pushData){

        Log.i("pushNotification", "pushTitle=" + pushTitle + "/pushType=" + pushType + "pushData" + pushData);
        try {
        JSONObject pushDataJson =new JSONObject(pushData);
            if(pushType.equals("lead")){
                String prospectID = pushDataJson.getString("prospect_id");
                // Neither value is written to preferences here; they steer colorSet, the spinner
                // filter and getdash for this run only.
                currentSiteID = pushDataJson.getString("site_id");
                lastFboID = pushDataJson.getString("fbo_id");
                // Starts the lead-count request and paints the header before the profile fragment
                // covers the container.
                getDash();
                FragmentTransaction ft2 = getFragmentManager().beginTransaction();
                ProspectsProfileFragment prospectsProfileFragment = new ProspectsProfileFragment();
                Bundle args = new Bundle();
                args.putString("userAccountID", userAccountID);
                args.putString("prospectID", prospectID);
                prospectsProfileFragment.setArguments(args);
                ft2.replace(R.id.fragment_container, prospectsProfileFragment, "ProspectsProfileFragment");
                ft2.addToBackStack("ProspectsProfileFragment");
                ft2.commitAllowingStateLoss();
            }else if (pushType.equals("incomingText")){
                String prospectID = pushDataJson.getString("prospect_id");
                String user_account_id = pushDataJson.getString("user_account_id");
                String history_id = pushDataJson.getString("history_id");
                String first_name = pushDataJson.getString("first_name");
                String last_name = pushDataJson.getString("last_name");
                // The phone is fetched first, so the text screen opens only when that request
                // answers with status "success"; any other status or a null result opens nothing
                // and shows no message.
                Prospects.getPhone(this, sessionId, user_account_id, prospectID, new Prospects.prospectsCallback() {
                    @Override
                    public void perform(Boolean status, JSONObject result) {
                        try {
                            if(result != null) {
                                String result_status = result.getString("status");
                                if (result_status.equals("success")) {
                                    String phone = result.getString("phone");
                                    String formatted_phone = result.getString("formatted_phone");
                                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                                    TextMessageFragment textMessageFragment = new TextMessageFragment();
                                    Bundle args = new Bundle();
                                    args.putString("userAccountID", user_account_id);
                                    args.putString("prospectPhone", phone);
                                    args.putString("formatted_phone", formatted_phone);
                                    args.putString("name", first_name + " " + last_name);
                                    args.putString("prospectID", prospectID);
                                    textMessageFragment.setArguments(args);
                                    ft.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                                    ft.replace(R.id.fragment_container, textMessageFragment, "TextMessageFragment");
                                    ft.addToBackStack("TextMessageFragment");
                                    ft.commitAllowingStateLoss();
                                }
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                });
            }else if(pushType.equals("incomingEmail")){
                String prospectID = pushDataJson.getString("prospect_id");
                String user_account_id = pushDataJson.getString("user_account_id");
                String history_id = pushDataJson.getString("history_id");
                String first_name = pushDataJson.getString("first_name");
                String last_name = pushDataJson.getString("last_name");
                String conversation_id = pushDataJson.getString("conversation_id");
                String fbo_id = pushDataJson.getString("fbo_id");
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                EmailReadFragment emailReadFragment = new EmailReadFragment();
                Bundle args = new Bundle();
                args.putString("conversationID", conversation_id);
                args.putString("prospectName", first_name + " " + last_name);
                args.putString("prospectID", prospectID);
                args.putString("fboID", fbo_id);
                emailReadFragment.setArguments(args);
                ft.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                ft.replace(R.id.fragment_container, emailReadFragment, "EmailReadFragment");
                ft.addToBackStack("EmailReadFragment");
                ft.commitAllowingStateLoss();
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Sends a badge-count broadcast naming this package and its launcher activity. It returns
     * without sending when no launcher activity is found; whether a badge appears depends on
     * receivers of that action.
     */
    public static void setBadge(Context context, int count) {
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }

    /**
     * Asks the package manager for every MAIN/LAUNCHER activity and returns the class of the first
     * one whose package equals this app's package, ignoring case, or null if none does.
     */
    public static String getLauncherClassName(Context context) {

        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                String className = resolveInfo.activityInfo.name;
                return className;
            }
        }
        return null;
    }

    /**
     * Registered by the interface, but back-stack changes trigger nothing here.
     */
    @Override
    public void onBackStackChanged() {

    }
    @Override
    public void onFragmentInteraction(Uri uri) {

    }
    //spinner stats
    public Spinner franList;
    /**
     * Builds franArrayList with every franchise in fboIDList, but the spinner lists only those
     * whose comma-separated site_id shares an id with currentSiteID. With currentSiteID "6,7", a
     * site_id of "7" is listed and "4" is not. The spinner starts on the stored lastFboID when it
     * is listed.
     */
    public void setDropDown(){
        Log.i("setDropDownFunction", "currentSiteID=" + currentSiteID);
        try {
            JSONArray franArray = new JSONArray(fboIDList);
            Log.i("setDropDown", "franArray=" + franArray.toString());
            // Sized for every entry, while categories holds only the entries that pass the site
            // filter, so spinner positions do not match this array's indexes.
            franArrayList = new Fran[franArray.length()];
            final List<String> categories = new ArrayList<String>();
            // Stays 0, the first listed name, when lastFboID is not among the listed franchises.
            int selected = 0;
            for (int i = 0; i < franArray.length(); i++){
                JSONObject fran = franArray.getJSONObject(i);
                franArrayList[i] = new Fran();
                franArrayList[i].setFbo_name(fran.getString("fbo_name"));
                // This picks up the name for the stored lastFboID.
                if(lastFboID.equals(fran.getString("fbo_id"))){
                    lastFranName = fran.getString("fbo_name");
                }
                franArrayList[i].setFbo_id(fran.getString("fbo_id"));
                franArrayList[i].setTwilio_phone_number(fran.getString("twilio_phone_number"));
                franArrayList[i].setSite_id(fran.getString("site_id"));
                franArrayList[i].setOldPosition(i);
                String siteID = fran.getString("site_id");
                // For a site_id of "6,7", this gives ["6","7"], which is checked against each id
                // in currentSiteID.
                String[] listArray = siteID.split(",");
                String[] siteListArray = currentSiteID.split(",");
                Log.i("siteListArray", "siteListArray=" + siteListArray.toString());
                for (int j=0; j<siteListArray.length; j++){
                    Log.i("siteListArray", "inerrArray=" + Arrays.toString(listArray) + "/siteListArray[j]=" + Arrays.toString(siteListArray));
                    if(Arrays.asList(listArray).contains(siteListArray[j])) {
                        Log.i("siteListArray", "fbo_name=" + fran.getString("fbo_name"));
                        categories.add(fran.getString("fbo_name"));
                        if(lastFboID.equals(fran.getString("fbo_id"))){
                            selected = categories.size() - 1;
                        }
                        // The break adds each franchise at most once, even when several of its ids
                        // match.
                        break;
                    }
                }
            }
            // Creating adapter for spinner
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                    categories);
            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            franList.setAdapter(dataAdapter);
            // A Spinner normally reports its initial selection through onItemSelected once laid
            // out, which stores the selection and calls getDash again after the call at the end of
            // this method.
            franList.setSelection(selected);
            franList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    String FranName = adapterView.getItemAtPosition(i).toString();
                    // The match is by name, so when two franchises share an fbo_name, the last one
                    // in the array wins.
                    for (int j = 0; j < franArrayList.length; j++){
                        if(franArrayList[j].getFbo_name().equals(FranName)){
                            twilioNum = franArrayList[j].getTwilio_phone_number();
                            lastSiteID = franArrayList[j].getSite_id();
                            lastFboID = franArrayList[j].getFbo_id();
                            lastFranName = franArrayList[j].getFbo_name();
                        }
                    }
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString("twilioNum", twilioNum);
                    editor.putString("lastFboID", lastFboID);
                    editor.putString("lastSiteID", lastSiteID);
                    editor.putString("lastFranName", lastFranName);
                    // commit writes synchronously, so the choice survives even if the process ends
                    // right after.
                    editor.commit();
                    // Reloads with the new lastFboID; currentSiteID, and so the colors and site,
                    // stay as they were.
                    getDash();
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Runs only when the whole list parsed. A JSON error anywhere leaves the spinner
            // without an adapter and skips this first load.
            getDash();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the blocker, applies the current colors, then loads the new-lead count. On success the
     * blocker hides 1000 ms later, and on a failure status, no answer or an unreadable one it
     * hides at once.
     */
    public void getDash(){
        blocker.setVisibility(View.VISIBLE);

        // The logo appears only for the All set; a specific site hides it but keeps its space,
        // since INVISIBLE is used.
        if (isAll){
            logo.setVisibility(View.VISIBLE);

        }else{
            logo.setVisibility(View.INVISIBLE);
        }
        // These colors come from the active fields chosen by colorSet's last run.
        leadCount.setTextColor(headerColor2);
        header.setBackgroundColor(headerColor);
        prospectCount.setBackgroundColor(headerColor2);
        prospectBtn.setBackgroundColor(buttonColor);
        prospectText.setTextColor(buttonTextColor);
        accountBtn.setBackgroundColor(buttonColor);
        accountText.setTextColor(buttonTextColor);
        // Sites "4", "5" and "6,7" all get the alternative icons; only other ids, including the
        // All case, get the default pair.
        if (currentSiteID.equals("4")){
            prospectImg.setBackground(ContextCompat.getDrawable(this, R.drawable.dash_prospects_alt));
            accountImg.setBackground(ContextCompat.getDrawable(this, R.drawable.dash_sources_alt));

        }else if (currentSiteID.equals("5")){
            prospectImg.setBackground(ContextCompat.getDrawable(this, R.drawable.dash_prospects_alt));
            accountImg.setBackground(ContextCompat.getDrawable(this, R.drawable.dash_sources_alt));

        }else if (currentSiteID.equals("6,7")){
            prospectImg.setBackground(ContextCompat.getDrawable(this, R.drawable.dash_prospects_alt));
            accountImg.setBackground(ContextCompat.getDrawable(this, R.drawable.dash_sources_alt));

        }else{
            prospectImg.setBackground(ContextCompat.getDrawable(this, R.drawable.dash_prospects));
            accountImg.setBackground(ContextCompat.getDrawable(this, R.drawable.dash_sources));
        }
        franTitle.setText(businessName);
        // Set before the request starts, so onBackPressed ignores back presses until the callback
        // clears it.
        isLoading = true;
        Log.i("test", "lastFboID=" + lastFboID + "/currentSiteID=" + currentSiteID);
        Prospects.getdash(this, sessionId, userAccountID, lastFboID, currentSiteID, new Prospects.prospectsCallback() {
            @Override
            public void perform(Boolean status, JSONObject result) {
                // Cleared for every answer, including null and failure results, so back presses
                // work again.
                isLoading = false;
                if(result != null) {
                    try {
                        Log.i("Test", "result=" + result.toString());
                        String result_status = result.getString("status");
                        if(result_status.equals("success")) {
                            // prospects_total_cap must be present too: if it is missing, the
                            // exception skips the count update and hides the blocker at once.
                            String prospects_new_count = result.getString("prospects_new_count");
                            String prospects_total_cap = result.getString("prospects_total_cap");
                            leadCount.setText(prospects_new_count);
                            // Posts to the looper of the thread running this callback; the
                            // one-second delay keeps the blocker over the freshly painted count.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    blocker.setVisibility(View.GONE);
                                }
                            }, 1000);
                        }else{
                            blocker.setVisibility(View.GONE);
                            // An expired session leads to the login screen through SessionExpired;
                            // any other non-success status shows a dialog whose OK only closes it.
                            if (result_status.equals("session_expired")){
                                SessionExpired();
                            }else{
                                new AlertDialog.Builder(MainActivity.this)
                                        .setTitle("An Error Occurred")
                                        .setMessage("An error occurred. We have been notified.")
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .show();
                            }
                        }
                    }catch (JSONException e){
                        blocker.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }else{
                    blocker.setVisibility(View.GONE);
                }
            }
        });
        // Starts right after the dashboard request without waiting for its answer, so the two may
        // arrive in either order.
        getNotifications();
    }

    /**
     * The badge shows the number of entries in "notifications": three entries show "3", and an
     * empty array hides the badge. A null result or a missing key leaves the badge as it was.
     */
    public void getNotifications(){
        AccountClass.getNotifications(this, new AccountClass.accountCallback() {
            @Override
            public void perform(Boolean status, JSONObject result) {
                if(result != null) {
                    try {
                        Logger("result=" + result.toString());
                        JSONArray notificationsArray = result.getJSONArray("notifications");
                        Logger("notificationsArray=" + notificationsArray.toString());
                        int badgeNum = notificationsArray.length();
                        Logger("badgeCount=" + badgeNum);

                        if(badgeNum > 0) {
                            badge.setVisibility(View.VISIBLE);
                            badgeCount.setText("" + badgeNum);
                        }else{
                            badge.setVisibility(View.INVISIBLE);
                        }

                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Every message goes to logcat at info level under the tag "test".
     */
    public void Logger(String message){
        Log.i("test", message);
    }

    /**
     * The dialog cannot be cancelled. OK starts LoginActivity and finishes this one, so Back does
     * not return to the expired dashboard.
     */
    public void SessionExpired(){
        new AlertDialog.Builder(this)
                .setTitle("Session Expired!")
                .setMessage("Your session has expired please login to continue.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(i);
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        int count = getFragmentManager().getBackStackEntryCount();
        if(count == 0){
            super.onBackPressed();
        }else {
            if(!isLoading) {
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Passes page to Firebase as both the screen name and the screen class override.
     */
    public void fragmentSiteCat(String page, HashMap<String, ?> eval){
        mFirebaseAnalytics.setCurrentScreen(this, page, page);


    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and formats it as "MMM dd, yyyy h:mm aa", both in the device
     * zone, so the clock time is not shifted: 14:05:00 becomes 2:05 PM. Unparseable or null input
     * is caught and returns "00-00-0000 00:00".
     */
    public String converTime(String oldTime){
        String newTime = "00-00-0000 00:00";
        Date myDate;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getDefault());
            myDate = simpleDateFormat.parse(oldTime);
            SimpleDateFormat timeFormat = new SimpleDateFormat("MMM dd, yyyy h:mm aa");
            timeFormat.setTimeZone(TimeZone.getDefault());
            newTime = timeFormat.format(myDate);

        }catch (Exception e){}
        return newTime;
    }
    /**
     * Uses the same input pattern, output pattern, zone and fallback as converTime, so both return
     * the same string for the same input.
     */
    public String converTimeEmail(String oldTime){
        String newTime = "00-00-0000 00:00";
        Date myDate;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getDefault());
            myDate = simpleDateFormat.parse(oldTime);
            SimpleDateFormat timeFormat = new SimpleDateFormat("MMM dd, yyyy h:mm aa");
            timeFormat.setTimeZone(TimeZone.getDefault());
            newTime = timeFormat.format(myDate);

        }catch (Exception e){}
        return newTime;
    }

    /**
     * Today gives "hh:mmaa" such as "01:05PM". Otherwise the same year gives "MMM d", and any
     * other year gives "MM/d/y". Unparseable input returns "00-00-0000 00:00".
     */
    public String converTime2(String dateString){
        long timeStamp = 0;
        Date myDate;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date currentTime = new Date();
            String timestamp = simpleDateFormat.format(currentTime);
            //Convert string to date
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Parsed in the device zone, which matches the Calendar instances below, so "today" is
            // judged by the local date.
            sdf.setTimeZone(TimeZone.getDefault());
            myDate = sdf.parse(dateString);
            timeStamp = myDate.getTime();
            Calendar today = Calendar.getInstance();
            Calendar timeStampCal = Calendar.getInstance();
            timeStampCal.setTimeInMillis(timeStamp);
            // Both the day of year and the year must match; the same day-of-year number in another
            // year goes to the year branch. For 13:05 today, "hh:mmaa" gives "01:05PM",
            // zero-padded with no space.
            if (today.get(Calendar.DAY_OF_YEAR) == timeStampCal.get(Calendar.DAY_OF_YEAR)
                    && today.get(Calendar.YEAR) == timeStampCal.get(Calendar.YEAR)) {
                return "" + DateFormat.format("hh:mmaa", timeStampCal);
            } else {
                if (timeStampCal.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                    return DateFormat.format("MMM d", timeStampCal).toString();
                } else {
                    return DateFormat.format("MM/d/y", timeStampCal).toString();
                }
            }
        }catch (Exception e){
            return "00-00-0000 00:00";
        }
    }

    /**
     * Returns true when any network reported as WIFI or MOBILE is connected; other network types,
     * such as Ethernet, do not count.
     */
    private boolean isNetworkAvailable(Activity a) {
        ConnectivityManager cm = (ConnectivityManager)
                a.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        boolean WIFI = false;
        boolean MOBILE = false;
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    WIFI = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    MOBILE = true;
        }
        return WIFI || MOBILE;
    }

    /**
     * Computes the diagonal in inches from the pixel size divided by the physical dpi on each
     * axis. For example, 1200 x 1920 px at 240 dpi gives 5 and 8 inches, about a 9.43-inch
     * diagonal, so the method returns true; 6.6 inches is the cutoff. Any error returns false.
     */
    public boolean isTablet() {
        try {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float screenWidth = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
            Logger("Device Size=" + size);
            return size >= 6.6;
        }catch (Throwable t){
            return false;
        }
    }

    /**
     * Returns the activity stored by the latest onCreate, or null before any has run.
     */
    public static MainActivity getInstance() {
        return instance;
    }

}
