/*
 * Drives the sign-in screen through three stages kept in the default shared preferences: enter an
 * invitation code, choose a password for the invited account, then log in with username and
 * password or with a biometric prompt. onCreate restores the saved profile, uses the inviated and
 * createAccount flags to pick which of three panels to show, and wires the buttons. Each server
 * step goes through a Login helper and answers on a callback that updates the flags, the
 * preferences and the visible panel. allLogin starts MainActivity and finishes this activity, but
 * only when a successful reply carries a session id; it first stores the profile and a copy of the
 * password encrypted with an Android Keystore AES/GCM key, so a later biometric login can replay
 * it. A blocker overlay is raised while most requests run, and screen names are sent to Firebase
 * Analytics.
 */
package com.galnefen.franchiseinsights;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.galnefen.franchiseinsights.Classes.Config;
import com.galnefen.franchiseinsights.Classes.IPFinder;
import com.galnefen.franchiseinsights.Classes.Login;
import com.galnefen.franchiseinsights.Classes.Version;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the whole sign-in state in fields that onCreate loads from preferences; the button
 * listeners and server callbacks read and change them, and write the changes back to the same
 * preferences.
 */
public class LoginActivity extends AppCompatActivity {

    private TextView textView;
    LinearLayout VersionView;

    LinearLayout invitationView;
    LinearLayout accountCreateView;
    LinearLayout loginView;
    TextView createBody;
    LinearLayout blocker;

    /**
     * inviated is set once a password is chosen in the create-account step or a login succeeds,
     * and createAccount once an invitation code is accepted; onCreate uses the pair to choose the
     * visible panel.
     */
    Boolean inviated;
    Boolean createAccount;
    String firstName;
    String lastName;
    /**
     * FCM registration token, set by the getToken callback in onCreate. It is not read back from
     * preferences, so it stays null until that callback succeeds, and each login passes whatever
     * value it holds when the button is pressed.
     */
    String token;
    String userName;
    String twilioNum;
    /**
     * Plain password decrypted at startup and used only by fingerLogin. It is empty when nothing
     * is stored or decryption fails, which also keeps the fingerprint icon hidden.
     */
    String userPassword;
    String userAccountID;
    /**
     * allLogin fills lastFboID, lastSiteID and twilioNum from the first fbo_id_list entry only
     * while lastFboID is still empty, so values saved by an earlier login are kept.
     */
    String lastFboID;
    String lastSiteID;
    String fboIDList;
    String leadSources;
    /**
     * Push fields are read from preferences and passed unchanged to MainActivity as intent extras
     * when a login succeeds.
     */
    String pushType;
    String pushData;
    String pushTitle;
    /**
     * False until the disclaimer is accepted; while false, onCreate shows the disclaimer overlay
     * on top of whichever panel is chosen.
     */
    Boolean dislamerAccept;

    /**
     * User setting that defaults to true; when false the fingerprint icon stays hidden whatever
     * the biometric check reports.
     */
    Boolean touchIdSwitch;

    private BiometricPrompt biometricPrompt;
    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;
    private KeyStore keyStore;
    private Cipher cipher;
    private KeyGenerator keyGenerator;
    private FingerprintManager.CryptoObject cryptoObject;

    /**
     * Alias of the Keystore key behind the stored password. Changing it makes passwordCipher
     * generate a new key, and the GCM check then fails on every copy sealed with the old key, so
     * decryptPassword returns "" and users must type their password once.
     */
    private static final String KEY_NAME = "yourKey";
    /**
     * Compared against the request code in onRequestPermissionsResult; only results for this code
     * are recorded.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private BiometricPrompt.PromptInfo promptInfo;
    /**
     * Main-thread executor, so the BiometricPrompt callbacks can touch views and show toasts
     * directly.
     */
    private Executor executor;

    FrameLayout menuView;
    FrameLayout menuView2;
    LinearLayout menuBack;
    LinearLayout menuBack2;
    ImageView menuBtn;
    ImageView menuBtn2;
    TextView resendInvitationText;
    TextView noAccountText;
    TextView forgotPasswordMainBtn;
    LinearLayout forgotPasswordView;
    LinearLayout resendView;
    ImageView fingerPrint;
    TextView resendEmail;

    TextView userNameText;

    /**
     * Starts at 1 and is reloaded from the FranCostPref file on every resume.
     */
    public int locationPermission = 1;


    Boolean has_phone;
    Boolean has_fingerprint = true;

    /**
     * Each flag mirrors whether its menu is visible, and menuBtn and menuBtn2 flip it together
     * with the view. Forgotpassword and InvitationCode hide menuView and reset menuOpen, so the
     * next tap opens the menu rather than closing it.
     */
    Boolean menuOpen = false;
    Boolean menuOpen2 = false;

    Animation slide_down;
    Animation slide_up;

    private FirebaseAnalytics mFirebaseAnalytics;
    
    /**
     * Prepended to every screen name sent to Firebase; the login stage, for example, becomes
     * prefix followed by " Login".
     */
    String prefix  = "li: fi: app:";

    /**
     * Checked exception that carries another exception as its cause.
     */
    private class FingerprintException extends Exception {
        public FingerprintException(Exception e) {
            super(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pause event goes through the same action hook as the button clicks.
        Logger("On Pause");
        fragmentSiteCatAction("pause app", new HashMap<String, String>());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger("On Resume");


        // Uses the named FranCostPref file, which is separate from the default preferences that
        // hold the login profile; onRequestPermissionsResult writes this same key into that file.
        SharedPreferences prefs = this.getSharedPreferences(
                "FranCostPref", this.MODE_PRIVATE);
        locationPermission = prefs.getInt("locationPermission", 1);
        IPFinder finderClass = new IPFinder();
        finderClass.getLat(this);
        finderClass.getLong(this);

        Logger("Dev Build");
        // The asset is opened only so its presence can be logged, then closed at once. If it is
        // missing, the IOException is swallowed and the resume goes on.
        try {
            InputStream is;
            is = getAssets().open("ADBMobileConfig.json");

            Logger("ConfigFile="+is.toString());
            is.close();
        } catch (IOException e) {
        }

        fragmentSiteCatAction("resume app", new HashMap<String, String>());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        TextView copyrightText = (TextView) findViewById(R.id.copyrightText2);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        String copyright = "© Copyright "+year+" Example Corp";
        copyrightText.setText(copyright);


        VersionView = (LinearLayout) findViewById(R.id.VersionView);
        invitationView = (LinearLayout) findViewById(R.id.invitationView);
        accountCreateView = (LinearLayout) findViewById(R.id.createAccountView);
        loginView = (LinearLayout) findViewById(R.id.loginView);
        createBody = (TextView) findViewById(R.id.body2);
        blocker = (LinearLayout) findViewById(R.id.blocker);

        menuBtn = (ImageView) findViewById(R.id.menuBtn);
        menuBtn2 = (ImageView) findViewById(R.id.menuBtn2);

        menuView = (FrameLayout) findViewById(R.id.menuView);
        menuView2 = (FrameLayout) findViewById(R.id.menuView2);
        menuBack = (LinearLayout) findViewById(R.id.menuBack);
        menuBack2 = (LinearLayout) findViewById(R.id.menuBack2);
        Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
        Button cancelBtn2 = (Button) findViewById(R.id.cancelBtn2);
        Button resendBtn = (Button) findViewById(R.id.resendBtn);
        Button resendBtn3 = (Button) findViewById(R.id.resendBtn3);
        Button invitationCodeBtn = (Button) findViewById(R.id.invitationCodeBtn);

        Button forgotPasswordBtn = (Button) findViewById(R.id.forgotPasswordBtn);
        forgotPasswordView = (LinearLayout) findViewById(R.id.forgotPasswordView);

        TextView closeForgotBtn = (TextView) findViewById(R.id.closeForgotBtn);
        Button forgotSubmitBtn = (Button) findViewById(R.id.forgotSunbmitBtn);
        forgotPasswordMainBtn = (TextView) findViewById(R.id.forgotPasswordMainBtn);


        resendView = (LinearLayout) findViewById(R.id.resendView);
        fingerPrint = (ImageView) findViewById(R.id.fingerprint);
        Button cancelBtn3 = (Button) findViewById(R.id.cancelBtn3);
        Button resendSubmitBtn = (Button) findViewById(R.id.resendSubmitBtn);
        resendEmail = (TextView) findViewById(R.id.resendEmail);

        final RelativeLayout disclamerView = (RelativeLayout)findViewById(R.id.disclamerView);

        resendInvitationText = (TextView) findViewById(R.id.resendInvitationText);
        noAccountText = (TextView) findViewById(R.id.noAccountText);

        Button updateBtn = (Button) findViewById(R.id.updateBtn);
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("version","Update clicked");
                // ACTION_VIEW hands the store address to whichever app on the device handles it.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(Config.STORE_URL));
                startActivity(i);
            }
        });

        // Hidden before checkVersion runs, so the update panel appears only when the version
        // callback reports "failed".
        VersionView.setVisibility(View.GONE);


        checkVersion();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // slide_up is played when the forgot-password panel opens and slide_down when it closes.
        slide_down = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_down);

        slide_up = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_up);

        // Final so the anonymous listeners below can write to it. This default file holds the
        // profile, the stage flags and the encrypted password.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        inviated = prefs.getBoolean("inviated",false);
        createAccount = prefs.getBoolean("createAccount",false);
        userName = prefs.getString("username","");
        firstName = prefs.getString("firstName","");
        lastName = prefs.getString("lastName","");
        has_phone = prefs.getBoolean("has_phone",false);
        has_fingerprint = prefs.getBoolean("has_fingerprint",true);
        userAccountID = prefs.getString("userAccountID","");
        touchIdSwitch = prefs.getBoolean("touchIdSwitch",true);
        // On a first launch the stored value is "". Splitting it gives one part, so
        // decryptPassword returns "" without touching the Keystore.
        userPassword = decryptPassword(prefs.getString("userPassword",""));
        twilioNum = prefs.getString("twilioNum","");
        lastFboID = prefs.getString("lastFboID","");
        lastSiteID = prefs.getString("lastSiteID","");
        fboIDList = prefs.getString("fboIDList","");
        leadSources = prefs.getString("leadSources","");
        dislamerAccept = prefs.getBoolean("dislamerAccept",false);
        pushType = prefs.getString("pushType","");
        pushData = prefs.getString("pushData","");
        pushTitle = prefs.getString("pushTitle","");

        Log.i("login","payload/pushType="+pushType+"/pushData="+pushData+"/pushTitle="+pushTitle);

        userNameText = (TextView) findViewById(R.id.username);

        BiometricManager biometricManager = BiometricManager.from(this);

        // Sets the fingerprint icon from what the device supports. Results not handled here, such
        // as no biometric enrolled, leave the icon as the layout defines it.
        switch (biometricManager.canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                Log.i("test","userName="+userName);
                // Determine if the user has already entered their username and password
                if(userName.equals("") || userPassword.equals("")){
                    Log.i("test","finger print hide");
                    // The icon is shown only when both a username and a decrypted password are
                    // available to replay.
                    fingerPrint.setVisibility(View.INVISIBLE);
                }else{
                    Log.i("test","finger print show");
                    fingerPrint.setVisibility(View.VISIBLE);
                }

                Log.d("MY_APP_TAG", "App can authenticate using biometrics.");

                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                // No sensor: the icon is hidden and the user is told why with a long toast.
                fingerPrint.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), getString(R.string.biometric_error_hardware_not_supported), Toast.LENGTH_LONG).show();
                Log.e("MY_APP_TAG", "No biometric features available on this device.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                // The hardware exists but cannot be used right now; the icon is hidden in the same
                // way.
                fingerPrint.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), getString(R.string.biometric_error_fingerprint_not_available), Toast.LENGTH_LONG).show();
                Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
                break;
        }

        // If not allowed by user
        if(!touchIdSwitch){
            // Applied after the switch, so it also hides an icon that the success case had just
            // made visible.
            fingerPrint.setVisibility(View.INVISIBLE);
        }

        // Checks to see if invitation has been accepted
        if(!inviated) {

            // No accepted invitation yet: only the code-entry panel is shown, and the screen is
            // reported as the invitation page.
            invitationView.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.INVISIBLE);
            accountCreateView.setVisibility(View.INVISIBLE);

            HashMap<String, String> contextData = new HashMap<String, String>();
            Logger("Page="+prefix+"  Invitation Page");
            contextData.put("eVar26", prefix+" Invitation");
            contextData.put("eVar27", " Invitation");
            String name = prefix+" Invitation";
            fragmentSiteCat(name, contextData);

        }else if(inviated && !createAccount){

            // The invitation was accepted but no password was chosen. The greeting wraps the
            // stored first name between two string resources, as body1, space, first name, "! ",
            // then body2.
            accountCreateView.setVisibility(View.VISIBLE);
            invitationView.setVisibility(View.INVISIBLE);
            loginView.setVisibility(View.INVISIBLE);

            String body1 = getResources().getString(R.string.createAccountBody1);
            String body2 = getResources().getString(R.string.createAccountBody2);
            createBody.setText(body1+" "+firstName+"! "+body2);

            HashMap<String, String> contextData = new HashMap<String, String>();
            Logger("Page="+prefix+"  Create Account");
            contextData.put("eVar26", prefix+" Create Account");
            contextData.put("eVar27", " Create Account");
            String name = prefix+" Create Account";

            fragmentSiteCat(name, contextData);

        }else if(inviated && createAccount){
            // Both stages are done: the login panel is prefilled with the stored username and full
            // name, and the user only types a password.
            loginView.setVisibility(View.VISIBLE);
            accountCreateView.setVisibility(View.INVISIBLE);
            invitationView.setVisibility(View.INVISIBLE);

            userNameText.setText(userName);
            TextView customerName = (TextView) findViewById(R.id.customerName);
            customerName.setText(firstName+" "+lastName);

            HashMap<String, String> contextData = new HashMap<String, String>();
            Logger("Page="+prefix+"  Login");
            contextData.put("eVar26", prefix+" Login");
            contextData.put("eVar27", " Login");
            String name = prefix+" Login";
            fragmentSiteCat(name, contextData);
        }

        // The privacy page is loaded into the WebView and the overlay is shown until the user
        // accepts it, whatever stage panel sits underneath.
        if(!dislamerAccept) {
            WebView disclamerWebView = (WebView) findViewById(R.id.disclamerWebview);
            disclamerWebView.loadUrl("https://portal.example/webservices/fi-privacy.php");

            disclamerView.setVisibility(View.VISIBLE);
            disclamerWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {

                    new CountDownTimer(100, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                        }
                    }.start();
                }
            });
        }

        Button disclamerBtn = (Button) findViewById(R.id.disclamerBtn);
        disclamerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acceptance is committed synchronously, so the overlay does not come back on the
                // next launch.
                dislamerAccept = true;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("dislamerAccept", dislamerAccept);
                editor.commit();
                disclamerView.setVisibility(View.INVISIBLE);
            }
        });

        disclamerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap anywhere on the overlay counts as acceptance, exactly like the button.
                dislamerAccept = true;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("dislamerAccept", dislamerAccept);
                editor.commit();
                disclamerView.setVisibility(View.INVISIBLE);
            }
        });

        executor = ContextCompat.getMainExecutor(this);
        // Built once per creation. Its callbacks run on the main executor, and a successful match
        // replays the stored credentials.
        biometricPrompt = new BiometricPrompt(LoginActivity.this,
                executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode,
                                              CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Covers cancellation and the negative "Use account password" button as well as
                // hardware errors; the prompt closes and only a toast is shown.
                Toast.makeText(getApplicationContext(),
                        "Authentication error: " + errString, Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onAuthenticationSucceeded(
                    BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // fingerLogin sends the stored username and decrypted password through the same
                // allLogin path as a typed login.
                fingerLogin();
                Toast.makeText(getApplicationContext(), getString(R.string.biometric_success), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAuthenticationFailed() {
                // A biometric that was read but not recognised; the prompt stays open for another
                // try.
                super.onAuthenticationFailed();
                Toast.makeText(getApplicationContext(), "Authentication failed",
                        Toast.LENGTH_SHORT)
                        .show();
            }
        });

        // The negative button text is required because device-credential fallback is not enabled
        // on this prompt.
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Biometric login for Franchise Insights")
                .setSubtitle("Log in using your biometric credential")
                .setNegativeButtonText("Use account password")
                .build();

        fingerPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The prompt is reachable only through the icon, whose visibility was set above.
                biometricPrompt.authenticate(promptInfo);
            }
        });


        // Step 1: Check for the minimum version
        // Step 2: Obtain instances of KeyguardManager and FingerprintManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && touchIdSwitch) {
            // Managers are fetched only when the user has biometric login switched on.
            keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
            fingerprintManager = (FingerprintManager)getSystemService(Context.FINGERPRINT_SERVICE);
        }


        // Asks Firebase Messaging for the registration token. The result arrives later, so a login
        // pressed before then sends a null token.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // A failed token request leaves the field and the stored value as they
                        // were.
                        if (!task.isSuccessful()) {

                            return;
                        }

                        // Get new FCM registration token
                        token = task.getResult();
                        SharedPreferences.Editor editor = prefs.edit();
                        // The token is kept both in the field used by logins and in preferences.
                        editor.putString("token", token);
                        editor.commit();

                    }
                });


        Button submitBtn = (Button) findViewById(R.id.submitBtn);
        Button submitBtn2 = (Button) findViewById(R.id.submitBtn2);
        Button loginBtn = (Button) findViewById(R.id.loginBtn);

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The blocker covers the screen while the code is checked; each outcome below
                // decides when it comes down.
                blocker.setVisibility(View.VISIBLE);
                EditText textInputField = (EditText)findViewById(R.id.invitationText);
                String inputStr = textInputField.getText().toString();


                Log.i("test","code="+inputStr);

                // Sends the typed code unchanged; an empty field is also sent to the server.
                Login.sendVerification(getApplicationContext(), inputStr, new Login.LoginCallback() {
                    @Override
                    public void perform(Boolean success, JSONObject results) {
                        // No answer (no network): the view is left as it was.
                        if (results == null) {
                            blocker.setVisibility(View.INVISIBLE);
                            return;
                        }
                        Log.i("test","results="+results.toString());


                        try {

                            String status = results.getString("status");

                            if (status.equals("success")) {

                                // The user object supplies the names and email that the next stage
                                // needs. firstName must be set before CreatUser, because its
                                // greeting reads it.
                                JSONObject user = results.getJSONObject("user");
                                Log.i("test","user="+user);

                                String accountID = user.getString("user_account_id");
                                firstName = user.getString("first_name");
                                lastName = user.getString("last_name");
                                userName = user.getString("email");
                                // CreatUser hides the blocker and switches to the create-account
                                // panel before the new values are saved.
                                CreatUser();



                                // Only createAccount is set here. inviated stays false until a
                                // password is chosen, so a restart before then shows the
                                // invitation panel again. has_phone is written back with the value
                                // already loaded.
                                createAccount = true;
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("firstName", firstName);
                                editor.putString("lastName", lastName);
                                editor.putString("username", userName);
                                editor.putBoolean("has_phone", has_phone);
                                editor.putBoolean("createAccount", createAccount);
                                editor.putString("userAccountID", accountID);

                                editor.commit();



                            } else {

                                // On any non-success status the blocker is lowered before the
                                // dialog is shown.
                                blocker.setVisibility(View.INVISIBLE);
                                // get message from server
                                if(results.has("message")){
                                    String message = results.getString("message");

                                    new AlertDialog.Builder(LoginActivity.this)
                                            .setTitle("Invitation Code Error!")
                                            .setMessage(message)
                                            .setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                }
                                            }).show();

                                }else {
                                    new AlertDialog.Builder(LoginActivity.this)
                                            .setTitle("Invitation Code Error!")
                                            .setMessage("The invitation code you entered is invalid. Please check it and try again or request a new code from the menu above.")
                                            .setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                }
                                            }).show();
                                }



                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
                // Log invitation submit
                HashMap<String, String> contextData = new HashMap<String, String>();
                fragmentSiteCatAction("invitation submit clicked", contextData);
            }
        });

        submitBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                blocker.setVisibility(View.VISIBLE);
                EditText password = (EditText)findViewById(R.id.password);
                EditText password2 = (EditText)findViewById(R.id.password2);
                String passwordStr = password.getText().toString();
                String passwordStr2 = password2.getText().toString();

                // The two entries must match exactly. This path has no length check; the
                // six-character minimum exists only on the login button.
                if(passwordStr.equals(passwordStr2)) {


                    // The account is created for the email saved by the invitation step, which
                    // onCreate also restores from preferences.
                    Login.accountCreate(getApplicationContext(), userName, passwordStr, new Login.LoginCallback() {


                        @Override
                        public void perform(Boolean success, JSONObject results) {
                            if (results == null) {
                                blocker.setVisibility(View.INVISIBLE);
                                return;
                            }

                            try{

                                Logger("result="+results.toString());

                                String status = results.getString("status");
                                if (status.equals("success")) {

                                    // Marks the password stage as done, then logs in at once with
                                    // the new password so the user does not have to type it again.
                                    inviated = true;
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean("inviated", inviated);

                                    editor.commit();



                                    allLogin(userName,passwordStr,token);




                                } else {

                                    blocker.setVisibility(View.INVISIBLE);

                                    // The messages are joined one per line, username errors first.
                                    // Username ["taken"] and password ["too short", "needs a
                                    // digit"] give "taken\ntoo short\nneeds a digit".
                                    String errorMessage = "";

                                    // A failure reply without an errors object only lowers the
                                    // blocker, and no dialog is shown.
                                    if(results.has("errors")){
                                        JSONObject errors = results.getJSONObject("errors");

                                        if(errors.has("username")) {
                                            JSONArray usenameError = errors.getJSONArray("username");

                                            for (int i = 0; i < usenameError.length(); i++) {
                                                String thisEr = usenameError.get(i).toString();
                                                if(errorMessage.length() == 0){
                                                    errorMessage = thisEr;
                                                }else {
                                                    errorMessage = errorMessage + "\n" + thisEr;
                                                }
                                            }

                                        }
                                        if(errors.has("password")) {
                                            JSONArray passwordErrors = errors.getJSONArray("password");

                                            for (int i = 0; i < passwordErrors.length(); i++) {
                                                String thisEr = passwordErrors.get(i).toString();
                                                if(errorMessage.length() == 0){
                                                    errorMessage = thisEr;
                                                }else {
                                                    errorMessage = errorMessage + "\n" + thisEr;
                                                }
                                            }

                                        }


                                        new AlertDialog.Builder(LoginActivity.this)
                                                .setTitle("Password Error!")
                                                .setMessage(errorMessage)
                                                .setCancelable(false)
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {

                                                    }
                                                }).show();
                                    }
                                }



                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    });

                }else{

                    // A mismatch is caught before any request is made, and the blocker that was
                    // just raised is lowered again.
                    blocker.setVisibility(View.INVISIBLE);

                    new AlertDialog.Builder(LoginActivity.this)
                            .setTitle("Password Error!")
                            .setMessage("Your passwords do not match. Please change and try again.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }).show();

                }

                // Log password
                HashMap<String, String> contextData = new HashMap<String, String>();
                fragmentSiteCatAction("password submit clicked", contextData);

            }



        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                blocker.setVisibility(View.VISIBLE);

                EditText passwordBox = (EditText)findViewById(R.id.loginPassword);
                String password = passwordBox.getText().toString();
                // Passwords shorter than six characters are refused locally; "abc12" (length 5)
                // never reaches the server.
                if(password.length() < 6){
                    blocker.setVisibility(View.INVISIBLE);
                    new AlertDialog.Builder(LoginActivity.this)
                            .setTitle("Password Error!")
                            .setMessage("Your passwords must be at least 6 characters long.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }).show();
                }else {



                    // The username is read back from the field that onCreate prefilled, so any
                    // edit the user made is what gets sent and saved.
                    userName = userNameText.getText().toString();



                    allLogin(userName, password, token);

                    // Log login
                    HashMap<String, String> contextData = new HashMap<String, String>();
                    fragmentSiteCatAction("login clicked", contextData);
                }
            }
        });

        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The menu icon, the backdrop and the cancel button all call the same toggle, so
                // any of them closes an open menu.
                menuBtn();

            }
        });
        menuBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuBtn();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuBtn();
            }
        });

        menuBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                menuBtn2();

            }
        });
        menuBack2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                menuBtn2();
            }
        });
        cancelBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                menuBtn2();
            }
        });
        resendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendView.setVisibility(View.VISIBLE);
                // Shows the resend panel and toggles menuView2, which closes the second menu when
                // the button was tapped from inside it.
                menuBtn2();
            }
        });
        resendBtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches straight to the login panel without changing any stored stage flag.
                loginView.setVisibility(View.VISIBLE);
                accountCreateView.setVisibility(View.INVISIBLE);
                invitationView.setVisibility(View.INVISIBLE);
                menuBtn2();
            }
        });
        cancelBtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                resendView.setVisibility(View.INVISIBLE);
            }
        });
        resendSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String resendEmailText =  resendEmail.getText().toString();

                Log.i("test","resendEmailText="+resendEmailText);

                // Only an empty address is refused; the format is left for the server to judge.
                if(resendEmailText.length() < 1){
                    new AlertDialog.Builder(LoginActivity.this)
                            .setTitle("Email Error!")
                            .setMessage("Please enter your email address.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }).show();
                }else {

                    // No blocker is raised for this request, and a null reply leaves the screen
                    // unchanged.
                    Login.resendCode(LoginActivity.this, resendEmailText, new Login.LoginCallback() {
                        @Override
                        public void perform(Boolean success, JSONObject results) {
                            if (results != null) {

                                try {
                                    Log.i("resendCode","result="+results.toString());
                                    String status = results.getString("status");

                                    if (status.equals("success")) {

                                        new AlertDialog.Builder(LoginActivity.this)
                                                .setTitle("Resending Code!")
                                                .setMessage("A new invitation code will be sent, as soon as we verify your email address. Thank you.")
                                                .setCancelable(false)
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // In both outcomes, dismissing the dialog also
                                                        // closes the resend panel.
                                                        resendView.setVisibility(View.INVISIBLE);
                                                    }
                                                }).show();

                                    } else {


                                        new AlertDialog.Builder(LoginActivity.this)
                                                .setTitle("Resending Code Error!")
                                                .setMessage("There was an error in sending your request for a new invitation code.")
                                                .setCancelable(false)
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        resendView.setVisibility(View.INVISIBLE);
                                                    }
                                                }).show();

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                        }
                    });

                }

                // Log resend code
                HashMap<String, String> contextData = new HashMap<String, String>();
                fragmentSiteCatAction("resend code clicked", contextData);


            }
        });

        forgotPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Forgotpassword();
            }
        });
        invitationCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invitationView.setVisibility(View.VISIBLE);
                loginView.setVisibility(View.INVISIBLE);
                accountCreateView.setVisibility(View.INVISIBLE);
                menuBtn();
            }
        });

        closeForgotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForgotpasswordClose();
            }
        });

        forgotSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                TextView forgotEmail = (TextView)findViewById(R.id.forgotEmail);
                // The address is sent as typed, with no local check that it is empty.
                final String email = forgotEmail.getText().toString();

                // Log forgot password submit click
                HashMap<String, String> contextData = new HashMap<String, String>();
                fragmentSiteCatAction("forgot password clicked", contextData);

                // The forgot-password flow uses the same resend request as the invitation code. A
                // success leads to InvitationCode, so the user goes through code entry and
                // password creation again.
                Login.resendCode(LoginActivity.this, email, new Login.LoginCallback() {
                    @Override
                    public void perform(Boolean success, JSONObject results) {
                        if (results == null) {
                            return;
                        }
                        try{
                            String status = results.getString("status");
                            if(status.equals("success")){

                                new AlertDialog.Builder(LoginActivity.this)
                                        .setTitle("Forgot Password!")
                                        .setMessage("A new verification code has been sent. Once you enter it, you can change your password.")
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // The reset to the invitation stage happens only
                                                // after the user dismisses the dialog.
                                                InvitationCode();
                                            }
                                        }).show();

                            }else{

                                // A failure reply without a message throws JSONException here,
                                // which the catch only prints, so no dialog appears.
                                String message = results.getString("message");

                                blocker.setVisibility(View.INVISIBLE);

                                new AlertDialog.Builder(LoginActivity.this)
                                        .setTitle("Login Error!")
                                        .setMessage(message)
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                            }
                                        }).show();

                            }

                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                });



            }
        });

        forgotPasswordMainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Forgotpassword();
            }
        });

        resendInvitationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("test","Clicked");
                resendView.setVisibility(View.VISIBLE);
            }
        });

        noAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens an external page through ACTION_VIEW; this activity stays in place
                // underneath.
                String url = "https://www.app.example/client-login/";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);


            }
        });


    }

    /**
     * Relies on userName and userPassword as loaded in onCreate. The icon that leads here is shown
     * only when both are non-empty.
     */
    public void fingerLogin(){

        allLogin(userName,userPassword,token);

        // Log login
        HashMap<String, String> contextData = new HashMap<String, String>();
        fragmentSiteCatAction("fingerprint clicked", contextData);
    }

    /**
     * The parameters shadow the fields of the same names: the values passed in are what get sent
     * and saved, while the fields keep their earlier contents.
     */
    public void allLogin(String userName, String password, String token){

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Log.i("Login Func","login requested");
        // Log login
        HashMap<String, String> contextData = new HashMap<String, String>();
        fragmentSiteCatAction("login clicked", contextData);

        // Reports the device type as "tablet" or "phone" according to isTablet's diagonal
        // estimate.
        Login.login(LoginActivity.this, userName, password, token, isTablet() ? "tablet" : "phone", new Login.LoginCallback() {
            @Override
            public void perform(Boolean success, JSONObject results) {
                if (results != null) {

                    try {
                        Logger("Login="+results.toString());
                        String status = results.getString("status");

                        if (status.equals("success")) {

                            Logger("Login="+results.toString());

                            // A success status without a session_id skips all of this, and only
                            // the blocker is lowered below.
                            if(results.has("session_id")) {


                                JSONArray userArray = results.getJSONArray("user");

                                // Only the first entry of the user array is read; an empty array
                                // throws JSONException, which the catch handles by lowering the
                                // blocker.
                                JSONObject user = userArray.getJSONObject(0);


                                firstName = user.getString("first_name");
                                lastName = user.getString("last_name");
                                has_phone = user.getBoolean("has_phone");
                                String session_ID = results.getString("session_id");

                                final JSONArray fboIdList = user.getJSONArray("fbo_id_list");

                                leadSources = user.getString("lead_sources");
                                Logger("leadSources="+leadSources);
                                String accountID = user.getString("user_account_id");

                                // Defaults the selection to the first franchise when none was
                                // saved before; an empty fbo_id_list throws here in the same way.
                                if(lastFboID.equals("")) {

                                    JSONObject thisFranFirst = fboIdList.getJSONObject(0);

                                    lastFboID = thisFranFirst.getString("fbo_id");
                                    twilioNum = thisFranFirst.getString("twilio_phone_number");
                                    lastSiteID = thisFranFirst.getString("site_id");
                                }

                                inviated = true;
                                createAccount = true;
                                SharedPreferences.Editor editor = prefs.edit();

                                editor.putBoolean("inviated", inviated);
                                editor.putBoolean("createAccount", createAccount);
                                editor.putString("sessionID", session_ID);
                                editor.putString("username", userName);
                                editor.putString("firstName", firstName);
                                editor.putBoolean("has_phone", has_phone);
                                editor.putString("lastName", lastName);
                                // A fresh copy is sealed on every successful login. If encryption
                                // fails, "" is stored, so the next start finds no password and
                                // hides the fingerprint icon.
                                editor.putString("userPassword", encryptPassword(password));
                                editor.putString("twilioNum", twilioNum);
                                editor.putString("lastFboID", lastFboID);
                                editor.putString("lastSiteID", lastSiteID);
                                editor.putString("fboIDList", fboIdList.toString());
                                editor.putString("leadSources", leadSources);
                                editor.putString("userAccountID", accountID);
                                // commit writes synchronously, so the whole profile is on disk
                                // before MainActivity is started.
                                editor.commit();

                                Intent mIntent = new Intent(LoginActivity.this, MainActivity.class);
                                mIntent.putExtra("pushType",pushType);
                                mIntent.putExtra("pushData",pushData);
                                mIntent.putExtra("pushTitle",pushTitle);
                                mIntent.putExtra("sessionID",session_ID);
                                LoginActivity.this.startActivity(mIntent);
                                // Finishing removes the login screen, so Back from MainActivity
                                // does not return here.
                                finish();

                            }
                            // Also runs after a successful hand-off; it lowers the overlay on an
                            // activity that is already finishing.
                            blocker.setVisibility(View.INVISIBLE);

                        } else {

                            blocker.setVisibility(View.INVISIBLE);

                            // Any non-success status gets the same mismatch message, whatever the
                            // server reported.
                            new AlertDialog.Builder(LoginActivity.this)
                                    .setTitle("Login Error!")
                                    .setMessage("Your username and password do not match our records. Please try again.")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    }).show();

                        }
                    } catch (JSONException e) {
                        blocker.setVisibility(View.INVISIBLE);
                        e.printStackTrace();
                    }

                }else{
                    blocker.setVisibility(View.INVISIBLE);
                }

            }
        });
    }

    /**
     * The password is kept for fingerprint sign-in encrypted (AES/GCM, "iv:ciphertext" in Base64)
     * with a key that the Android Keystore holds under KEY_NAME, made on first use. iv is null to
     * encrypt, which lets the Keystore pick a fresh one.
     */
    private Cipher passwordCipher(int mode, byte[] iv) throws GeneralSecurityException, IOException {
        // Loading with a null parameter opens the Android Keystore provider itself. The key stays
        // inside the Keystore, and only the ciphertext lives in preferences.
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // The key is generated on the first encrypt or decrypt, for both purposes, in GCM mode
        // with no padding, as GCM requires.
        if (!keyStore.containsAlias(KEY_NAME)) {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());
            keyGenerator.generateKey();
        }
        cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // With no IV given, the Keystore chooses a random one, which encryptPassword then reads
        // back with getIV.
        if (iv == null) {
            cipher.init(mode, keyStore.getKey(KEY_NAME, null));
        } else {
            // Decryption must use the IV saved alongside the ciphertext and the same 128-bit tag
            // length that the key's default encryption produces.
            cipher.init(mode, keyStore.getKey(KEY_NAME, null), new GCMParameterSpec(128, iv));
        }
        return cipher;
    }

    public String encryptPassword(String password) {
        try {
            Cipher encrypt = passwordCipher(Cipher.ENCRYPT_MODE, null);
            byte[] sealed = encrypt.doFinal(password.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps line breaks out of the text, and ':' never appears in Base64 output,
            // so decryptPassword can split the two halves on it.
            return Base64.encodeToString(encrypt.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(sealed, Base64.NO_WRAP);
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            // Any Keystore or cipher failure becomes "", which the caller stores as is.
            return "";
        }
    }

    /** "" when nothing is stored or it can't be read. */
    public String decryptPassword(String stored) {
        // Anything other than exactly two halves, including the empty string, is treated as
        // nothing stored.
        String[] parts = stored.split(":");
        if (parts.length != 2) {
            return "";
        }
        try {
            // A wrong key or altered data fails the GCM tag check, and bad Base64 throws
            // IllegalArgumentException; both end in "".
            Cipher decrypt = passwordCipher(Cipher.DECRYPT_MODE, Base64.decode(parts[0], Base64.NO_WRAP));
            return new String(decrypt.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return "";
        }
    }

    public void menuBtn2(){
        // Flips the second menu between visible and invisible, keeping menuOpen2 in step with it.
        if(menuOpen2){
            menuView2.setVisibility(View.INVISIBLE);
            menuOpen2 = false;
        }else{
            menuView2.setVisibility(View.VISIBLE);
            menuOpen2 = true;
        }
    }

    public void menuBtn(){
        // Same toggle for the first menu and its flag.
        if(menuOpen){
            menuView.setVisibility(View.INVISIBLE);
            menuOpen = false;
        }else{
            menuView.setVisibility(View.VISIBLE);
            menuOpen = true;
        }
    }

    /**
     * Every message goes to the "test" log tag at info level.
     */
    public void Logger(String str){Log.i("test",str);}

    public void Forgotpassword(){
        // Closes the first menu and resets its flag, hides all three stage panels, then slides the
        // forgot-password panel in.
        menuView.setVisibility(View.INVISIBLE);
        menuOpen = false;

        invitationView.setVisibility(View.INVISIBLE);
        loginView.setVisibility(View.INVISIBLE);
        accountCreateView.setVisibility(View.INVISIBLE);

        forgotPasswordView.setVisibility(View.VISIBLE);

        forgotPasswordView.startAnimation(slide_up);

    }

    public void ForgotpasswordClose(){

        // The animation plays first. The view changes are posted 300 ms later, so the panel slides
        // out before it is hidden and the login panel returns.
        forgotPasswordView.startAnimation(slide_down);

        accountCreateView.postDelayed(new Runnable() {
            @Override
            public void run() {
                forgotPasswordView.setVisibility(View.INVISIBLE);
                invitationView.setVisibility(View.INVISIBLE);
                loginView.setVisibility(View.VISIBLE);
                accountCreateView.setVisibility(View.INVISIBLE);
            }
        }, 300);


    }

    public void InvitationCode(){
        // Closes the menu and the forgot-password panel, then shows the invitation panel.
        menuView.setVisibility(View.INVISIBLE);
        menuOpen = false;

        forgotPasswordView.setVisibility(View.INVISIBLE);

        invitationView.setVisibility(View.VISIBLE);
        loginView.setVisibility(View.INVISIBLE);
        accountCreateView.setVisibility(View.INVISIBLE);

        // Sends the user back to the first stage. Names and both flags are cleared in memory and
        // in preferences, while the stored password, account id and franchise fields are left as
        // they are.
        inviated = false;
        createAccount = false;
        firstName = "";
        lastName = "";
        userName = "";

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("firstName", firstName);
        editor.putString("lastName", lastName);
        editor.putString("username", userName);
        editor.putBoolean("createAccount", createAccount);
        editor.putBoolean("inviated", inviated);
        editor.commit();

    }

    public void CreatUser(){
        // Lowers the blocker left by the invitation request and shows the create-account panel,
        // greeting the user by the first name just received.
        blocker.setVisibility(View.INVISIBLE);
        accountCreateView.setVisibility(View.VISIBLE);
        invitationView.setVisibility(View.INVISIBLE);
        loginView.setVisibility(View.INVISIBLE);

        String body1 = getResources().getString(R.string.createAccountBody1);
        String body2 = getResources().getString(R.string.createAccountBody2);
        createBody.setText(body1+" "+firstName+"! "+body2);

        HashMap<String, String> contextData = new HashMap<String, String>();
        Logger("Page="+prefix+"  Create Account");
        contextData.put("eVar26", prefix+" Create Account");
        contextData.put("eVar27", " Create Account");
        String name =prefix+" Create Account";

        fragmentSiteCat(name, contextData);

    }

    public void fragmentSiteCat(String pageName, HashMap<String, String> contextData){

        // The page name is sent to Firebase Analytics both as the screen name and as the screen
        // class.
        mFirebaseAnalytics.setCurrentScreen(this, pageName, pageName);

    }

    public void fragmentSiteCatAction(String actionName, HashMap<String, String> contextData){
    }

    public boolean isTablet() {
        // Estimates the diagonal in inches from pixel counts and physical density. 1080x1920 at
        // 420 dpi gives 2.57 by 4.57 inches and about 5.24 inches, so a phone; 1600x2560 at 320
        // dpi gives 5 by 8 and about 9.43, so a tablet.
        try {
            // Compute screen size
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float screenWidth = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
            Logger("Device Size="+size);
            // Tablet devices have a screen diagonal of at least 6.6 inches
            return size >= 6.6;
        }catch(Throwable t) {

            // Any failure while measuring reports a phone.
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {

        Log.i("test","requestCode="+requestCode+"/permissions="+permission.toString()+"/grantResults="+grantResults.toString());

        for(int i =0; i < permission.length; i++){
            Log.i("test","permissions="+permission[i].toString());
        }

        // Only the first result for request code 1 is checked. A grant records 1 in FranCostPref,
        // and a denial writes nothing.
        if ( requestCode == PERMISSION_REQUEST_CODE
                && (grantResults.length > 0)
                && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

            SharedPreferences prefs = this.getSharedPreferences(
                    "FranCostPref", this.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            locationPermission = 1;

            editor.putInt("locationPermission",locationPermission);

            editor.commit();

        }
    }

    /**
     * Asks the server whether this build is still accepted, and reveals the update panel when the
     * nested results.status equals "failed".
     */
    public void checkVersion(){


        Version.getVersion(this, new Version.VersionClassCallback() {
            @Override
            public void perform(Boolean success, JSONObject results) {
                // With no reply, or when the keys are missing (the JSONException is only printed),
                // the update panel stays hidden.
                if (results == null) {
                    return;
                }
                try {
                    Log.i("test","Version Results="+results.toString());

                    JSONObject version = results.getJSONObject("results");
                    Log.i("test","Version versionCheck="+version);

                    String valid = version.getString("status");

                    if(valid.equals("failed")){
                        VersionView.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });



    }
}
