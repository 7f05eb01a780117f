package com.galnefen.franchiseinsights;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galnefen.franchiseinsights.Fragments.ProspectsProfileFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The screens a prospect's profile opens (texts, emails, notes, call), driven as a user would. */
public abstract class ProspectScreens extends AppTest {
    MainActivity main;

    /** Signs in, lets the dashboard's loading blocker go (1 s) and accepts its disclaimer. */
    void signedIn() {
        main = signIn();
        later(1000);
        main.findViewById(R.id.disclaimerButton).performClick();
    }

    /** Runs the main looper's clock on, as time passing on a device. */
    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    Fragment top() {
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    View find(int id) {
        return top().getView().findViewById(id);
    }

    String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    void type(int id, String text) {
        ((TextView) find(id)).setText(text);
    }

    /** Taps the view and waits until another screen is on top. */
    Fragment tap(View view) {
        Fragment before = top();
        view.performClick();
        waitFor(() -> top() != before && top().getView() != null);
        answersArrive();
        return top();
    }

    /** Opens a prospect's profile as a prospect-list row does, and waits until it has loaded. */
    ProspectsProfileFragment profile(String prospectID) {
        push(main, prospectID);
        return loaded();
    }

    /** Opens a prospect's profile, up to the request for its details. */
    static void push(MainActivity main, String prospectID) {
        ProspectsProfileFragment profile = new ProspectsProfileFragment();
        Bundle args = new Bundle();
        args.putString("userAccountID", main.userAccountID);
        args.putString("prospectID", prospectID);
        profile.setArguments(args);
        main.getFragmentManager().beginTransaction().replace(R.id.fragment_container, profile, "ProspectsProfileFragment")
                .addToBackStack("ProspectsProfileFragment").commitAllowingStateLoss();
        main.getFragmentManager().executePendingTransactions();
    }

    /** The profile on top, once its details have loaded. */
    ProspectsProfileFragment loaded() {
        waitFor(() -> top() instanceof ProspectsProfileFragment && top().getView() != null
                && !shown(find(R.id.loadingBlocker)));
        return (ProspectsProfileFragment) top();
    }

    /** Opens a prospect's profile and picks an item of its bottom menu. */
    Fragment menu(String prospectID, int item) {
        profile(prospectID);
        Fragment before = top();
        ((BottomNavigationView) find(R.id.bottom_navigation)).setSelectedItemId(item);
        waitFor(() -> top() != before && top().getView() != null);
        return top();
    }

    /** The dialog on screen, waiting for it to appear. */
    static AlertDialog dialog() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    /** Taps the dialog's OK. */
    static void ok(AlertDialog dialog) {
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }
}
