/*
 * Checks the dashboard MainActivity shows after sign-in: its disclaimer, lead count, badge,
 * franchise spinner, and the lead source's title and colours, read straight from the activity's
 * views. Choosing a spinner entry reloads the count and stores the franchise id under lastFboID in
 * the default preferences, which a later sign-in or a rebuilt activity reads back. Other tests
 * cover a missing stored franchise, a stopped server, a second lead source picked through
 * lastFboID and lastSiteID, and a reset server whose Session Expired dialog returns to
 * LoginActivity.
 */
package com.galnefen.franchiseinsights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;

/** The dashboard after sign-in. */
public class DashboardTest extends AppTest {
    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * The cast assumes a plain ColorDrawable background; any other drawable throws
     * ClassCastException here.
     */
    static int background(MainActivity main, int id) {
        return ((ColorDrawable) main.findViewById(id).getBackground()).getColor();
    }

    static void choose(Spinner spinner, int position) {
        // setSelection only requests the change; waiting until the position reads back runs the
        // main looper so that the selection takes effect.
        spinner.setSelection(position);
        waitFor(() -> spinner.getSelectedItemPosition() == position);
    }

    @Test
    public void dashboardShowsDisclaimerCountBadgeAndSourceColours() {
        MainActivity main = signIn();
        // All three must hold in the same check, so the asserts below read views that are already
        // filled.
        waitFor(() -> text(main, R.id.disclaimerButton).equals("I Agree") && text(main, R.id.leadCount).equals("8")
                && shown(main.findViewById(R.id.badge)));
        assertTrue(text(main, R.id.disclaimerMessage).startsWith("The prospect information shown in this app is confidential."));
        assertEquals("Dana Reyes", text(main, R.id.disclaimerNames));
        assertEquals("Maple Leaf Tutoring - Austin, Maple Leaf Tutoring - Dallas, Harbor Fitness Studios, Bright Nest Home Care",
                text(main, R.id.disclaimerBusinesses));
        main.findViewById(R.id.disclaimerButton).performClick();
        assertFalse(shown(main.findViewById(R.id.disclamer)));

        // the franchises of lead source 4 only, under its name and colours
        Spinner franchises = main.findViewById(R.id.spinner);
        assertEquals(2, franchises.getCount());
        assertEquals("Maple Leaf Tutoring - Austin", franchises.getItemAtPosition(0));
        assertEquals("Maple Leaf Tutoring - Dallas", franchises.getItemAtPosition(1));
        assertEquals("Franchise Gator", text(main, R.id.franTitle));
        assertEquals(Color.parseColor("#0F4C7A"), background(main, R.id.header));
        assertEquals(Color.parseColor("#3A8FD0"), background(main, R.id.prospectCount));
        assertEquals(Color.parseColor("#F5A623"), background(main, R.id.prospectBtn));
        assertEquals(Color.parseColor("#FFFFFF"), ((TextView) main.findViewById(R.id.accountText)).getCurrentTextColor());
        assertEquals("6", text(main, R.id.badgeCount));

        choose(franchises, 1);
        waitFor(() -> text(main, R.id.leadCount).equals("1"));
        // Position 1 is the franchise with id 102, kept under lastFboID for the next start.
        assertEquals("102", PreferenceManager.getDefaultSharedPreferences(main).getString("lastFboID", ""));

        // signing in again starts on the chosen franchise
        MainActivity again = signIn();
        waitFor(() -> text(again, R.id.leadCount).equals("1"));
        // The new activity selects position 1 from the stored id instead of starting on the first
        // entry.
        assertEquals(1, ((Spinner) again.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals("102", PreferenceManager.getDefaultSharedPreferences(main).getString("lastFboID", ""));
    }

    @Test
    public void withoutStoredFranchiseOrSourcesTheFirstFranchiseLoads() {
        MainActivity main = signIn();
        // With the stored franchise, site ids and lead sources cleared, a fresh MainActivity built
        // from the same intent has nothing to restore, so the first franchise and its count of 8
        // load.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .remove("lastFboID").remove("lastSiteID").putString("leadSources", "").commit();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        answersArrive();
        assertEquals(2, ((Spinner) again.findViewById(R.id.spinner)).getCount());
        assertEquals("8", text(again, R.id.leadCount));
    }

    @Test
    public void aFailedLoadLeavesTheDashboardUsable() {
        MainActivity main = signIn();
        // Opening the feed first puts a screen on the back stack; with the server stopped, the
        // reload the spinner starts can only fail.
        main.findViewById(R.id.activityBtn).performClick();
        answersArrive();
        StubServer.stop();
        choose(main.findViewById(R.id.spinner), 1);
        // After the failure the blocker must hide, and back must still empty the stack.
        waitFor(() -> !shown(main.findViewById(R.id.blocker)));
        main.onBackPressed();
        waitFor(() -> main.getFragmentManager().getBackStackEntryCount() == 0);
    }

    @Test
    public void anotherLeadSourceGetsItsOwnFranchisesTitleAndColours() {
        // Set before sign-in so the dashboard starts on franchise 104 with sites 6,7, which belong
        // to another lead source than the default.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("lastFboID", "104").putString("lastSiteID", "6,7").commit();
        MainActivity main = signIn();
        waitFor(() -> text(main, R.id.leadCount).equals("1"));
        Spinner franchises = main.findViewById(R.id.spinner);
        assertEquals(1, franchises.getCount());
        assertEquals("Bright Nest Home Care", franchises.getItemAtPosition(0));
        assertEquals("Franchise.com Network", text(main, R.id.franTitle));
        assertEquals(Color.parseColor("#4A148C"), background(main, R.id.header));
        assertEquals(Color.parseColor("#00BCD4"), background(main, R.id.accountBtn));
        // This lead source hides the logo, leaving its space in the layout as INVISIBLE does.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.logo).getVisibility());
    }

    @Test
    public void unknownSessionShowsSessionExpiredAndOkReturnsToLogin() {
        MainActivity main = signIn();
        waitFor(() -> text(main, R.id.leadCount).equals("8"));
        // Back at its seed, the server no longer knows this session, so the reload the spinner
        // starts is answered as expired.
        StubServer.reset();
        choose(main.findViewById(R.id.spinner), 1);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Session Expired!", shadowOf(dialog).getTitle().toString());
        // The count keeps its earlier value of 8 while the expired dialog shows.
        assertEquals("8", text(main, R.id.leadCount));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(main::isFinishing);
        Intent next;
        // Permission-request intents carry no component, so the loop skips them until the intent
        // naming an activity.
        do { // past the location permission requests
            next = shadowOf(main).getNextStartedActivity();
        } while (next.getComponent() == null);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
