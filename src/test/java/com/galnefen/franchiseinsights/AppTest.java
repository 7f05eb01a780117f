package com.galnefen.franchiseinsights;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

import java.security.Security;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * What the host does for the app under Robolectric: the stand-in API server (stubs/) back at its
 * seed, the default FirebaseApp that FirebaseInitProvider would create, the device's Android
 * Keystore, and the main looper run while Volley's answers arrive.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
    /** The seed account that already has a password. */
    static final String EMAIL = "owner@example.com";
    static final String PASSWORD = "Secret123";

    @Before
    public void startHost() {
        StubServer.reset();
        Context context = RuntimeEnvironment.getApplication();
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context);
        }
        // This sandbox's own classes: another one's can't read its KeyGenParameterSpec.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new KeystoreProvider());
        // A device names its networks; Robolectric's default ones have no type name.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    /** Lets the answers to requests still in flight arrive before the next test. */
    @After
    public void drainAnswers() {
        answersArrive();
    }

    /**
     * Runs the main looper for half a second, so that the answers to requests in flight reach the
     * screen that asked, while it is still there: before leaving a screen, as a user who reads it.
     */
    static void answersArrive() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Shows the screen just opened at once and taps its close button before the answers to its
     * requests arrive, then lets them arrive at the screen that is gone.
     */
    static void closeBeforeAnswers(MainActivity main) {
        FragmentManager fm = main.getFragmentManager();
        fm.executePendingTransactions();
        fm.findFragmentById(R.id.fragment_container).getView().findViewById(R.id.closeBtn).performClick();
        fm.executePendingTransactions();
        answersArrive();
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** LoginActivity as the launcher starts it. */
    static LoginActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(intent);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Signs the seed account in through LoginActivity's login view, as on a device where the
     * account was created before, and returns the MainActivity that sign-in starts.
     */
    static MainActivity signIn() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("inviated", true).putBoolean("createAccount", true)
                .putBoolean("dislamerAccept", true).putString("username", EMAIL).commit();
        LoginActivity login = launch();
        ((TextView) login.findViewById(R.id.loginPassword)).setText(PASSWORD);
        login.findViewById(R.id.loginBtn).performClick();
        Intent[] next = new Intent[1];
        // past the location permission requests of an earlier MainActivity
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null && next[0].getComponent() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        waitFor(() -> main.findViewById(R.id.fragment_container) != null);
        answersArrive();
        return main;
    }

    /** Whether a view is shown. */
    static boolean shown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** A new row of the list bound to these positions in turn, as the list binds a row it uses again. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static View recycled(RecyclerView list, int... positions) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        for (int position : positions) {
            adapter.bindViewHolder(holder, position);
        }
        return holder.itemView;
    }
}
