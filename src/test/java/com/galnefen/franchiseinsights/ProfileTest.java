/*
 * Tests a prospect's profile. openProfile reaches it through the list by sorting, typing a first
 * name into the search box and tapping the first row. loaded treats the profile as ready once it
 * is on top and its loading blocker is gone. The tests cover the shown details, the checks modal a
 * new profile opens by itself, the history and notes tabs and the bottom menu. They also check how
 * do-not-call, not-found and can-call-no prospects answer taps on text and phone with a dialog,
 * which alertOf raises, dismisses and reads.
 */
package com.galnefen.franchiseinsights;

import static com.galnefen.franchiseinsights.ProspectsTest.dialog;
import static com.galnefen.franchiseinsights.ProspectsTest.openList;
import static com.galnefen.franchiseinsights.ProspectsTest.reload;
import static com.galnefen.franchiseinsights.ProspectsTest.row;
import static com.galnefen.franchiseinsights.ProspectsTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.franchiseinsights.Fragments.EmailFragment;
import com.galnefen.franchiseinsights.Fragments.NotesFragment;
import com.galnefen.franchiseinsights.Fragments.PhoneFragment;
import com.galnefen.franchiseinsights.Fragments.ProspectsProfileFragment;
import com.galnefen.franchiseinsights.Fragments.TextMessageFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** A prospect's profile, opened from the list. */
public class ProfileTest extends AppTest {
    /**
     * Sorts the list (the search finds only loaded rows), searches it for the first name, opens
     * that row's profile and waits until it is filled.
     */
    static MainActivity openProfile(int sortId, String firstName) {
        MainActivity main = openList(signIn());
        // reload waits for a new adapter, so the search and the row tap below act on the sorted
        // rows and not on the first load.
        reload(main, () -> main.findViewById(sortId).performClick());
        ((EditText) main.findViewById(R.id.editText)).setText(firstName);
        // Once the search has narrowed the rows, the wanted prospect is expected at position 0.
        row(main, 0, R.id.top).performClick();
        waitFor(ProfileTest::loaded);
        // Replies still pending after the profile has loaded are let through before the caller
        // asserts.
        answersArrive();
        return main;
    }

    static boolean loaded() {
        MainActivity main = MainActivity.getInstance();
        // The null check keeps the wait from throwing while the profile's view is not built yet.
        // Only GONE counts as loaded; an INVISIBLE blocker does not.
        return screen(main) instanceof ProspectsProfileFragment && main.findViewById(R.id.loadingBlocker) != null
                && main.findViewById(R.id.loadingBlocker).getVisibility() == View.GONE;
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static int rows(MainActivity main, int id) {
        return ((RecyclerView) main.findViewById(id)).getAdapter().getItemCount();
    }

    /** Taps a view and expects the dialog it shows, with the profile still open. */
    static String alertOf(MainActivity main, int id) {
        // Clearing the shadow's dialog record means dialog() below can only return the dialog this
        // tap raises.
        ShadowAlertDialog.reset();
        main.findViewById(id).performClick();
        AlertDialog alert = dialog();
        // The tap must raise a dialog without leaving the profile, unlike the same buttons on a
        // normal prospect.
        assertTrue(screen(main) instanceof ProspectsProfileFragment);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting for the dialog to close lets the next alertOf start with nothing showing.
        waitFor(() -> !alert.isShowing());
        // The message is read after dismissal and may be empty, as the not-found test expects.
        return shadowOf(alert).getMessage().toString();
    }

    @Test
    public void profileShowsDetailsChecksHistoryNotesAndBottomMenu() {
        MainActivity main = openProfile(R.id.lastupdateBtn, "Olivia");
        assertEquals("Olivia Bennett", text(main, R.id.name));
        assertEquals("(512) 555-0111", text(main, R.id.phoneNumber));
        assertEquals("olivia.bennett@example.net", text(main, R.id.email));
        assertEquals("$100,000 - $149,999", text(main, R.id.investment));
        assertEquals("TX", text(main, R.id.locationText));
        assertEquals("Franchise Gator", text(main, R.id.leadSource));
        assertTrue(shown(main.findViewById(R.id.contactPhone)));

        // a new profile opens its checks by itself
        assertTrue(shown(main.findViewById(R.id.checksModal)));
        // For this prospect seven check rows are shown and the four below are hidden.
        for (int id : new int[]{R.id.geoLayout, R.id.investmentLayout, R.id.validPhoneLayout, R.id.emailValidLayout,
                R.id.phoneCertLayout, R.id.notesLayout, R.id.consentLayout}) {
            assertTrue(shown(main.findViewById(id)));
        }
        for (int id : new int[]{R.id.emailCertLayout, R.id.videoViewedLayout, R.id.webViewedLayout, R.id.dnc_redLayout}) {
            assertFalse(shown(main.findViewById(id)));
        }
        main.findViewById(R.id.closeModalbtn).performClick();
        assertFalse(shown(main.findViewById(R.id.checksModal)));

        assertEquals(5, rows(main, R.id.historyList));
        // newest first: a row that showed her email, used again for her lead, opens nothing
        recycled(main.findViewById(R.id.historyList), 0, 4).findViewById(R.id.top).performClick();
        // The always-true wait gives the tap's work a turn to run before asserting that no other
        // screen came up.
        waitFor(() -> true);
        assertTrue(screen(main) instanceof ProspectsProfileFragment);
        main.findViewById(R.id.notesBtn).performClick();
        assertTrue(shown(main.findViewById(R.id.notesList)));
        assertFalse(shown(main.findViewById(R.id.historyList)));
        assertEquals(1, rows(main, R.id.notesList));
        main.findViewById(R.id.historyBtn).performClick();
        assertTrue(shown(main.findViewById(R.id.historyList)));

        // Each bottom-menu item id is paired with the fragment class it must open, and every one
        // must carry the prospect's name in its arguments.
        Object[][] menu = {{R.id.emailBtn, EmailFragment.class}, {R.id.noteBtn, NotesFragment.class},
                {R.id.textBtn, TextMessageFragment.class}, {R.id.phoneBtn, PhoneFragment.class}};
        for (Object[] item : menu) {
            main.findViewById((Integer) item[0]).performClick();
            waitFor(() -> ((Class<?>) item[1]).isInstance(screen(main)));
            assertEquals("Olivia Bennett", screen(main).getArguments().getString("name"));
            answersArrive();
            // After each item it pops back and waits for the profile to load again, so every menu
            // item is tried from a loaded profile.
            main.getFragmentManager().popBackStack();
            waitFor(ProfileTest::loaded);
        }
        // seen once, the profile is no longer new
        assertFalse(shown(main.findViewById(R.id.checksModal)));
    }

    @Test
    public void doNotCallRedFlagShowsTheAlertInsteadOfTextAndPhone() {
        MainActivity main = openProfile(R.id.lastupdateBtn, "Marcus");
        assertTrue(shown(main.findViewById(R.id.dncRed)));
        assertTrue(shown(main.findViewById(R.id.dnc_redLayout)));
        // A do-not-call flag also draws the phone number in the red color resource.
        assertEquals(main.getColor(R.color.red), ((TextView) main.findViewById(R.id.phoneNumber)).getCurrentTextColor());
        assertFalse(shown(main.findViewById(R.id.checksModal)));
        // This profile is not new, so its checks modal stays shut until the check view is tapped;
        // tapping backLayer closes it.
        main.findViewById(R.id.checkView).performClick();
        assertTrue(shown(main.findViewById(R.id.checksModal)));
        main.findViewById(R.id.backLayer).performClick();

        String red = alertOf(main, R.id.textImg);
        assertTrue(red.contains("(512) 555-0112"));
        // Text icon, phone icon and the menu's text button all show the same message, and it
        // includes the flagged number.
        assertEquals(red, alertOf(main, R.id.phoneImg));
        assertEquals(red, alertOf(main, R.id.textBtn));
        assertEquals("On Do Not Call List!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void profileNotFoundKeepsTextAndPhoneShutAndALeftProfileIgnoresItsAnswer() {
        MainActivity main = signIn();
        // An id with no match is pushed directly, without the list, so the details request fails
        // and an error dialog shows.
        ProspectScreens.push(main, "9999");
        waitFor(ProfileTest::loaded);
        AlertDialog error = dialog();
        assertEquals("An Error Occurred", shadowOf(error).getTitle().toString());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the error, text and phone still answer with a dialog, but it has an empty message.
        assertEquals("", alertOf(main, R.id.textImg));
        assertEquals("", alertOf(main, R.id.phoneImg));

        main.getFragmentManager().popBackStackImmediate();
        // A real profile is pushed and popped before its details reply arrives. Once answersArrive
        // lets that reply land, nothing may be pushed again and the back stack must stay empty.
        ProspectScreens.push(main, "2001");
        main.getFragmentManager().popBackStackImmediate();
        answersArrive();
        assertEquals(0, main.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void canCallNoShowsItsMessageInsteadOfTextAndPhone() {
        // The oldest-first sort puts this prospect among the loaded rows before the search.
        MainActivity main = openProfile(R.id.oldestBtn, "Priya");
        String message = alertOf(main, R.id.phoneImg);
        // Phone icon, text icon and phone menu item all show one message that opens with the
        // inquiry's age in days.
        assertTrue(message.startsWith("The last inquiry from Priya Shah is 120 days old."));
        assertEquals(message, alertOf(main, R.id.textImg));
        assertEquals(message, alertOf(main, R.id.phoneBtn));
    }
}
