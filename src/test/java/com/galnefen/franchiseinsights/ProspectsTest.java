/*
 * Tests the prospect list of the current franchise. openList opens it from the dashboard and waits
 * for rows and state choices. reload runs an action, waits for the adapter to be replaced and
 * returns the "first last" names held by the new adapter. The tests cover sort buttons, text
 * search, paging on scroll, the active/archived, timeframe, state and source filters, and the
 * lead-source popup with its history archiving. They also cover row buttons that open profile,
 * call, text and email, archiving and unarchiving, closing the list before replies arrive, and a
 * refused load. Most checks compare names, so they rely on the seeded order and counts.
 */
package com.galnefen.franchiseinsights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.franchiseinsights.Adapters.ProspectAdapter;
import com.galnefen.franchiseinsights.Classes.ActivityClass;
import com.galnefen.franchiseinsights.Fragments.EmailFragment;
import com.galnefen.franchiseinsights.Fragments.LegendFragment;
import com.galnefen.franchiseinsights.Fragments.PhoneFragment;
import com.galnefen.franchiseinsights.Fragments.ProspectsProfileFragment;
import com.galnefen.franchiseinsights.Fragments.TextMessageFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.function.Function;

/** The prospect list of the current franchise and the actions of its rows. */
public class ProspectsTest extends AppTest {
    /** Opens the list from the dashboard and waits for its rows and filter choices. */
    static MainActivity openList(MainActivity main) {
        main.findViewById(R.id.prospectBtn).performClick();
        // Rows and state choices are waited for separately, because they arrive apart;
        // listClosedBeforeItsRowsOrItsFilterChoicesArrive closes between the two.
        waitFor(() -> list(main) != null && list(main).getAdapter() != null
                && ((Spinner) main.findViewById(R.id.statesSpinner)).getCount() > 0);
        return main;
    }

    static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.prospectList);
    }

    /** "First Last" of every loaded row. */
    static List<String> names(MainActivity main) {
        ProspectAdapter adapter = (ProspectAdapter) list(main).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Names come from the adapter's items, not from views, so rows not laid out yet are
            // counted too.
            names.add(adapter.getItem(i).getFirstName() + " " + adapter.getItem(i).getLastName());
        }
        return names;
    }

    /** Runs an action that reloads the list and waits for the new rows. */
    static List<String> reload(MainActivity main, Runnable action) {
        // Readiness is judged by adapter identity: each load is expected to set a new adapter. An
        // action that refilled the same adapter would never satisfy the wait below.
        Object before = list(main).getAdapter();
        action.run();
        waitFor(() -> list(main).getAdapter() != before);
        return names(main);
    }

    static View row(MainActivity main, int position, int id) {
        // View holders exist only for bound positions, so it first waits until the position has
        // been laid out.
        waitFor(() -> list(main).findViewHolderForAdapterPosition(position) != null);
        return list(main).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static void choose(MainActivity main, int spinnerId, String item) {
        Spinner spinner = main.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are matched with equals against the spinner's own values. With no match the
            // selection is left unchanged and nothing fails here.
            if (spinner.getItemAtPosition(i).equals(item)) {
                // A local copy, because the lambda below needs an effectively final value.
                int position = i;
                spinner.setSelection(position);
                waitFor(() -> spinner.getSelectedItemPosition() == position);
            }
        }
    }

    static Fragment screen(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static AlertDialog dialog() {
        // It returns the latest dialog the shadow recorded; ok resets that record, so a later call
        // cannot pick up a closed dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        // Resetting after the dialog closes keeps the next dialog() from returning this one.
        ShadowAlertDialog.reset();
    }

    static void assertSorted(List<String> names, Function<String, String> key) {
        List<String> sorted = new ArrayList<>(names);
        // Sorting is by the lower-cased key, so a case-insensitive order in the list passes. The
        // last-name check below uses the second word as key.
        sorted.sort(Comparator.comparing(name -> key.apply(name).toLowerCase()));
        assertEquals(sorted, names);
    }

    @Test
    public void listLoadsSortsSearchesAndPages() {
        MainActivity main = openList(signIn());
        List<String> newest = names(main);
        // A first page holds 30 rows, newest first.
        assertEquals(30, newest.size());
        assertEquals("Olivia Bennett", newest.get(0));

        List<String> oldest = reload(main, () -> main.findViewById(R.id.oldestBtn).performClick());
        assertEquals("Priya Shah", oldest.get(0));
        List<String> updated = reload(main, () -> main.findViewById(R.id.lastupdateBtn).performClick());
        // Last-update order only has to differ from newest order; its exact order is not checked.
        assertNotEquals(newest, updated);
        assertSorted(reload(main, () -> main.findViewById(R.id.firstNameBtn).performClick()), name -> name);
        assertSorted(reload(main, () -> main.findViewById(R.id.lastNameBtn).performClick()), name -> name.split(" ")[1]);
        // Sorting by newest again gives exactly the first load, so the sorts do not change which
        // rows are loaded.
        assertEquals(newest, reload(main, () -> main.findViewById(R.id.newestBtn).performClick()));

        // the end of a full page asks for the next one, which is appended
        list(main).smoothScrollToPosition(29);
        // Scrolling to row 29, the last of a full page, fetches the next page. Four more rows make
        // 34, and the first 30 stay as they were.
        waitFor(() -> list(main).getAdapter().getItemCount() == 34);
        assertEquals(newest, names(main).subList(0, 30));

        ((EditText) main.findViewById(R.id.editText)).setText("ol");
        assertEquals(List.of("Olivia Bennett"), names(main));
    }

    @Test
    public void filterAppliesActiveArchivedTimeframeAndStateAndKeepsThemForSorts() {
        MainActivity main = openList(signIn());
        main.findViewById(R.id.filterBtn).performClick();
        choose(main, R.id.statesSpinner, "New Mexico");
        List<String> nm = reload(main, () -> main.findViewById(R.id.applyBtn).performClick());
        // The state filter leaves 9 rows, excluding the first row of the unfiltered list.
        assertEquals(9, nm.size());
        assertTrue(nm.contains("Priya Shah"));
        assertFalse(nm.contains("Olivia Bennett"));
        // the chosen state stays for the next request
        waitFor(() -> true);
        assertEquals("New Mexico", ((Spinner) main.findViewById(R.id.statesSpinner)).getSelectedItem());
        List<String> byName = reload(main, () -> main.findViewById(R.id.firstNameBtn).performClick());
        // Sorting again keeps the state filter: still 9 rows.
        assertEquals(9, byName.size());

        main.findViewById(R.id.filterBtn).performClick();
        choose(main, R.id.statesSpinner, "All States");
        main.findViewById(R.id.archivedButton).performClick();
        choose(main, R.id.timeframeSpinner, "Last 30 Days");
        // Archived rows from any state within 30 days leave exactly one row.
        assertEquals(List.of("Hector Adams"), reload(main, () -> main.findViewById(R.id.applyBtn).performClick()));

        choose(main, R.id.timeframeSpinner, "Last 7 Days");
        // A narrower timeframe finds nothing. The error dialog shows, the previous single row
        // stays, and the blocker ends INVISIBLE rather than GONE.
        main.findViewById(R.id.applyBtn).performClick();
        AlertDialog empty = dialog();
        assertEquals("Your search criteria did not result any results.", shadowOf(empty).getMessage().toString());
        ok(empty);
        assertEquals(List.of("Hector Adams"), names(main));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.loadingBlocker).getVisibility());
    }

    @Test
    public void sourceFilterOfAFranchiseWithTwoSites() {
        // Stored preferences select a franchise with two sites, given as a comma-separated site
        // list. For it the source spinner is shown with 3 entries, and entry 2 narrows the list to
        // one row.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("lastFboID", "104").putString("lastSiteID", "6,7").commit();
        MainActivity main = openList(signIn());
        assertEquals(List.of("Chloe Turner", "Noah Price"), names(main));
        Spinner sources = main.findViewById(R.id.sourcesSpinner);
        assertTrue(shown(sources));
        assertEquals(3, sources.getCount());
        main.findViewById(R.id.filterBtn).performClick();
        sources.setSelection(2);
        waitFor(() -> sources.getSelectedItemPosition() == 2);
        assertEquals(List.of("Noah Price"), reload(main, () -> main.findViewById(R.id.applyBtn).performClick()));
    }

    @Test
    public void leadSourcePopupListsAndArchivesHistoryAndLegendOpens() {
        MainActivity main = openList(signIn());
        // The second page is loaded first, then the list is scrolled back so row 0 is bound and
        // can be tapped.
        list(main).smoothScrollToPosition(29);
        waitFor(() -> list(main).getAdapter().getItemCount() == 34);
        list(main).scrollToPosition(0);
        row(main, 0, R.id.sourcesImg).performClick();
        assertTrue(shown(main.findViewById(R.id.leadPopup)));
        assertEquals("Olivia Bennett", ((TextView) main.findViewById(R.id.prospectName)).getText().toString());
        assertTrue(shown(main.findViewById(R.id.fgIcon)));
        assertFalse(shown(main.findViewById(R.id.foIcon)));
        RecyclerView history = main.findViewById(R.id.prospectHistoryList);
        // The popup's history list shows three rows before archiving.
        assertEquals(3, history.getAdapter().getItemCount());

        // leaving the popup reloads the list; the history it showed is archived at the server
        List<String> after = reload(main, () -> main.findViewById(R.id.background).performClick());
        // A set of the names has the same size as the list, so the reload replaced the rows rather
        // than adding a second copy.
        assertEquals(after.size(), new HashSet<>(after).size());
        // Archiving finishes at the server on its own time. The loop keeps closing and reopening
        // the popup until the history shows one row.
        waitFor(() -> {
            reload(main, () -> main.findViewById(R.id.background).performClick());
            row(main, 0, R.id.sourcesImg).performClick();
            return history.getAdapter().getItemCount() == 1;
        });
        waitFor(() -> history.findViewHolderForAdapterPosition(0) != null);
        // Once the history is archived, the lone row reads "No Activity".
        assertEquals("No Activity", ((TextView) history.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name)).getText().toString());
        // The second background also closes the popup, and reload confirms a fresh adapter.
        reload(main, () -> main.findViewById(R.id.background2).performClick());

        main.findViewById(R.id.prospectInfoBtn).performClick();
        waitFor(() -> screen(main) instanceof LegendFragment);
    }

    @Test
    public void archivingHistoryHandsOnTheServersAnswer() {
        MainActivity main = signIn();
        JSONObject[] answer = new JSONObject[1];
        // Called directly with an empty history list. The callback stores its data in an array
        // slot, because a lambda cannot assign a local variable.
        ActivityClass.archiveHistory(main, main.sessionId, main.userAccountID, new ArrayList<>(), (ok, data) -> answer[0] = data);
        waitFor(() -> answer[0] != null);
        assertEquals("success", answer[0].optString("status"));
    }

    @Test
    public void rowOpensProfileCallTextAndEmail() {
        MainActivity main = openList(signIn());
        list(main).smoothScrollToPosition(29);
        waitFor(() -> list(main).getAdapter().getItemCount() == 34);
        list(main).scrollToPosition(0);
        Object[][] actions = {{R.id.top, ProspectsProfileFragment.class}, {R.id.callRowBtn, PhoneFragment.class},
                {R.id.textRowBtn, TextMessageFragment.class}, {R.id.emailRowBtn, EmailFragment.class}};
        for (Object[] action : actions) {
            row(main, 0, (Integer) action[0]).performClick();
            waitFor(() -> ((Class<?>) action[1]).isInstance(screen(main)));
            assertEquals("Olivia Bennett", screen(main).getArguments().getString("name"));
            answersArrive();
            // After each screen it pops back to the list. The count returns to 30 from the 34
            // loaded before, so the list reloads its first page rather than keeping the extra
            // rows.
            main.getFragmentManager().popBackStack();
            waitFor(() -> list(main) != null && list(main).getAdapter() != null);
            assertEquals(30, names(main).size());
        }
    }

    /** Closes the list with its close button, at once. */
    static void close(MainActivity main) {
        screen(main).getView().findViewById(R.id.closeBtn).performClick();
        // Pending transactions are run at once, so the list is gone before any reply can reach it.
        main.getFragmentManager().executePendingTransactions();
    }

    @Test
    public void listClosedBeforeItsRowsOrItsFilterChoicesArrive() {
        MainActivity main = signIn();
        main.findViewById(R.id.prospectBtn).performClick();
        // The list is closed before it has had any reply at all.
        main.getFragmentManager().executePendingTransactions();
        close(main);
        answersArrive();

        // one task at a time, to close as soon as the rows are in and the filter choices are asked for
        main.findViewById(R.id.prospectBtn).performClick();
        // Stepping one main-looper task at a time stops as soon as the adapter is set, while the
        // filter-choices request is still out.
        while (list(main) == null || list(main).getAdapter() == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        close(main);
        answersArrive();
        // Late replies must not bring the list back; the back stack stays empty.
        assertEquals(0, main.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aRefusedLoadShowsItsErrorAndThenFreesTheList() {
        MainActivity main = signIn();
        // a franchise the account no longer has
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("lastFboID", "999").commit();
        // The stored franchise id is refused on load, which shows an error dialog.
        main.findViewById(R.id.prospectBtn).performClick();
        AlertDialog error = dialog();
        assertEquals("An Error Occurred", shadowOf(error).getTitle().toString());
        ok(error);
        // After OK, the list's loading blocker no longer covers the screen.
        assertFalse(shown(screen(main).getView().findViewById(R.id.loadingBlocker)));
    }

    @Test
    public void archiveMovesARowToTheArchivedListAndUnarchiveBack() {
        MainActivity main = openList(signIn());
        row(main, 0, R.id.deleteRowBtn).performClick();
        AlertDialog archived = dialog();
        assertEquals("Prospect Archived", shadowOf(archived).getTitle().toString());
        ok(archived);
        // Archiving row 0 confirms with a dialog and removes that row at once, leaving 29.
        assertEquals(29, names(main).size());
        assertFalse(names(main).contains("Olivia Bennett"));

        main.findViewById(R.id.archivedButton).performClick();
        List<String> archive = reload(main, () -> main.findViewById(R.id.applyBtn).performClick());
        assertEquals("Olivia Bennett", archive.get(0));
        // Archived rows draw their button panel in the rightBtns2 color.
        assertEquals(main.getColor(R.color.rightBtns2), ((ColorDrawable) row(main, 0, R.id.rightBtns).getBackground()).getColor());
        // In the archived list the same button unarchives, and the row leaves that list.
        row(main, 0, R.id.deleteRowBtn).performClick();
        ok(dialog());
        assertFalse(names(main).contains("Olivia Bennett"));

        main.findViewById(R.id.activeButton).performClick();
        // Back in the active list the unarchived prospect is first again.
        assertEquals("Olivia Bennett", reload(main, () -> main.findViewById(R.id.applyBtn).performClick()).get(0));
    }

    @Test
    public void twoRowsArchivedBeforeTheRepliesAreBothRemoved() throws Exception {
        MainActivity main = openList(signIn());
        List<String> before = names(main);
        View first = row(main, 0, R.id.deleteRowBtn), second = row(main, 1, R.id.deleteRowBtn);
        first.performClick();
        // the first reply comes in before the second row is tapped, and is handled after the tap
        Thread.sleep(500);
        second.performClick();
        waitFor(() -> names(main).size() == 28);
        answersArrive();
        // Both tapped rows are gone: 28 remain, and they are the old rows 2 through 29 in order.
        assertEquals(before.subList(2, 30), names(main));
    }
}
