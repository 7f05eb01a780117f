/*
 * Drives the dashboard's activity feed through the shared helpers: each test signs the seed
 * account in, opens the feed's list, taps a row, then checks the screen that comes on top. The
 * first test also counts Volley dispatcher threads before and after, so request queues left
 * running would end in a timeout. The last test resets the server after sign-in, so the feed's
 * request meets an unknown session and the expired-session dialog must lead back to LoginActivity.
 */
package com.galnefen.franchiseinsights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;

/** The activity feed from the dashboard. */
public class ActivityFeedTest extends DashboardScreenTest {
    @Test
    public void feedListsRecentActivityAndAnEmailRowOpensTheThread() {
        MainActivity main = signIn();
        // Counted after sign-in, so threads already running from sign-in's own requests form the
        // baseline that the final wait compares against.
        long threads = requestThreads();
        RecyclerView feed = openList(main, R.id.activityBtn, "ActivityFragment", R.id.activityList);
        View newest = feed.getChildAt(0);
        assertEquals("Olivia Bennett", text(newest, R.id.name));
        // Only the start is compared, because the row's message goes on past the opening
        // parenthesis.
        assertTrue(text(newest, R.id.message).startsWith("Thank you! What are the startup costs? ("));

        // Tapping the newest row, an email, must open the read screen for its thread.
        tap(newest.findViewById(R.id.top));
        View email = screen(main, "EmailReadFragment").getView();
        waitFor(() -> text(email, R.id.bodyText).equals("Thank you! What are the startup costs?"));
        assertEquals("RE: Welcome to Maple Leaf Tutoring", text(email, R.id.subjectText));
        // each request's queue stops once it has its answer
        waitFor(() -> requestThreads() <= threads);
    }

    /** Volley's dispatcher threads that are running. */
    static long requestThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().startsWith("com.android.volley.")).count();
    }

    @Test
    public void aCallRowOpensTheProspectAboveTheProspectList() {
        MainActivity main = signIn();
        RecyclerView feed = openList(main, R.id.activityBtn, "ActivityFragment", R.id.activityList);
        tap(row(feed, "Left a voicemail").findViewById(R.id.top));

        Fragment profile = screen(main, "ProspectsProfileFragment");
        waitFor(() -> text(profile.getView(), R.id.name).equals("Marcus Hill"));
        FragmentManager fm = main.getFragmentManager();
        // The entry just below the profile on the back stack must be the prospect list, so going
        // back from the profile lands there and not on the feed.
        assertEquals("ProspectsFragment", fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getName());
    }

    @Test
    public void feedOfAnExpiredSessionSendsTheUserToSignIn() {
        MainActivity main = signIn();
        // Resetting puts the server back at its seed, where the session signIn obtained is
        // unknown.
        StubServer.reset();
        tap(main.findViewById(R.id.activityBtn));
        assertEquals("Session Expired!", dialogTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] next = new Intent[1];
        // The array carries the intent out of the lambda; started skips the location permission
        // intents, and the wait repeats until an activity intent appears.
        waitFor(() -> (next[0] = started(main)) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
