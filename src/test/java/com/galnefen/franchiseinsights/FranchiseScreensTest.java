/*
 * Drives the per-account screens opened from Settings' first account row (state availability, lead
 * cap, contact), plus the dashboard's sources and help screens, each test starting from a
 * signed-in MainActivity. account() opens Settings only if it is not already in the fragment
 * manager, taps a button on the first account row and returns the view of the fragment with the
 * given tag. availability() and the lead-cap tests build on it. Each save test keeps the same
 * order: change the screen, tap update, check the dialog, let answers arrive, go back, reopen the
 * screen and check what was saved. The closed-early tests click and close before answers come
 * back, then check that Settings is resumed.
 */
package com.galnefen.franchiseinsights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

/**
 * Per franchise account from Settings' account row: Availability, Lead cap, Contact;
 * from the dashboard: Sources (the account button) and Help.
 */
public class FranchiseScreensTest extends DashboardScreenTest {
    /** From the dashboard or Settings: the first account row's button and the screen it opens. */
    static View account(MainActivity main, int button, String tag) {
        // Settings is opened only when no fragment has its tag, so a call made after onBackPressed
        // reuses the Settings screen that is back on top instead of tapping its button again.
        if (main.getFragmentManager().findFragmentByTag("SettingsFragment") == null) {
            tap(main.findViewById(R.id.settingBtn));
        }
        RecyclerView accounts = rows(screen(main, "SettingsFragment").getView(), R.id.myAccountList);
        // Row 0 is the first account. The tag passed in must name the fragment that this button
        // opens, because that is the screen whose view is returned.
        tap(accounts.getChildAt(0).findViewById(button));
        return screen(main, tag).getView();
    }

    static RecyclerView availability(MainActivity main) {
        RecyclerView states = rows(account(main, R.id.availabilityBtn, "AvailabilityFragment"), R.id.statesList);
        // Cells are only indexed once the adapter holds all 51 states. Every position used here
        // (AL 0, AZ 2, CA 4, TX 43) falls below 51.
        waitFor(() -> states.getAdapter().getItemCount() == 51);
        return states;
    }

    /** The text colour of a state's cell: what tells fixed, unchosen and chosen states apart. */
    static int look(RecyclerView states, int position) {
        return ((TextView) item(states, position).findViewById(R.id.stateText)).getCurrentTextColor();
    }

    /** Positions in the seed's list of states. */
    static final int AL = 0, AZ = 2, CA = 4, TX = 43;

    @Test
    public void availabilityShowsTheStatesAndSavesTheChosenOnes() {
        MainActivity main = signIn();
        RecyclerView states = availability(main);
        int fixed = main.getColor(R.color.avaliableNot), off = main.getColor(R.color.avaliableOff);
        // In the seed, TX starts fixed and CA unchosen. Tapping CA and AZ turns them to
        // avaliableOn before the save.
        assertEquals(fixed, look(states, TX));
        assertEquals(off, look(states, CA));
        tap(item(states, CA));
        tap(item(states, AZ));
        assertEquals(main.getColor(R.color.avaliableOn), look(states, CA));
        tap(main.findViewById(R.id.updateBtn));
        assertEquals("Updataed!", dialogTitle());

        // Answers arrive before leaving, so the saved states are what the reopened screen loads.
        // There, CA and AZ show as fixed while AL, never tapped, stays off.
        answersArrive();
        main.onBackPressed();
        // Reassigned because reopening builds a new fragment whose list is a new RecyclerView.
        states = availability(main);
        assertEquals(fixed, look(states, CA));
        assertEquals(fixed, look(states, AZ));
        assertEquals(off, look(states, AL));
    }

    @Test
    public void selectOpensAndClosesItsPanelAndNoneDropsTheChosenStates() {
        MainActivity main = signIn();
        RecyclerView states = availability(main);
        View panel = main.findViewById(R.id.selectView);
        // menuBtn toggles the select panel: the first tap shows it and the second hides it.
        tap(main.findViewById(R.id.menuBtn));
        assertTrue(shown(panel));
        tap(main.findViewById(R.id.menuBtn));
        assertFalse(shown(panel));

        tap(item(states, CA));
        tap(main.findViewById(R.id.menuBtn));
        // None both hides the panel and clears CA's chosen colour. The colour change is awaited
        // rather than asserted at once.
        tap(main.findViewById(R.id.noneBtn));
        assertFalse(shown(panel));
        waitFor(() -> look(states, CA) == main.getColor(R.color.avaliableOff));
        // Only AZ is chosen at save time, so after reopening AZ is fixed and CA is still off.
        tap(item(states, AZ));
        tap(main.findViewById(R.id.updateBtn));
        assertEquals("Updataed!", dialogTitle());

        answersArrive();
        main.onBackPressed();
        RecyclerView again = availability(main);
        assertEquals(main.getColor(R.color.avaliableNot), look(again, AZ));
        assertEquals(main.getColor(R.color.avaliableOff), look(again, CA));
    }

    @Test
    public void selectAllSavesEveryStateAndThenTheEditorIsHidden() {
        MainActivity main = signIn();
        RecyclerView states = availability(main);
        tap(main.findViewById(R.id.menuBtn));
        // All turns every state chosen. Once every state is saved, the reopened screen shows a
        // message to contact the sales representative instead of the editor.
        tap(main.findViewById(R.id.allBtn));
        waitFor(() -> look(states, CA) == main.getColor(R.color.avaliableOn));
        tap(main.findViewById(R.id.updateBtn));
        assertEquals("Updataed!", dialogTitle());

        answersArrive();
        main.onBackPressed();
        // account() is called directly because only the title and the hidden update button and
        // list are checked, not the state cells.
        View screen = account(main, R.id.availabilityBtn, "AvailabilityFragment");
        waitFor(() -> text(screen, R.id.title).startsWith("Please contact your sales representative"));
        assertFalse(shown(screen.findViewById(R.id.updateBtn)));
        assertFalse(shown(screen.findViewById(R.id.statesList)));
    }

    @Test
    public void statesKeepTheirLookAndChoiceWhenScrolledAway() {
        MainActivity main = signIn();
        RecyclerView states = availability(main);
        int fixed = main.getColor(R.color.avaliableNot);
        // AL is chosen while it is on screen at the top, before scrolling takes it out of view.
        tap(item(states, AL));
        // The user scrolls down a little at a time: cells leaving the top come back further down.
        waitFor(() -> {
            // Scrolls 40 pixels per check until TX at position 43 has a bound view holder, so its
            // cell can be tapped.
            states.scrollBy(0, 40);
            return states.findViewHolderForAdapterPosition(TX) != null;
        });
        // Tapping a fixed state such as TX leaves it fixed rather than choosing it.
        tap(states.findViewHolderForAdapterPosition(TX).itemView);
        assertEquals(fixed, look(states, TX));
        // Scrolling back until AL is bound again checks that the recycled cell still shows AL as
        // chosen.
        waitFor(() -> {
            states.scrollBy(0, -40);
            return states.findViewHolderForAdapterPosition(AL) != null;
        });
        assertEquals(main.getColor(R.color.avaliableOn), look(states, AL));
        tap(main.findViewById(R.id.updateBtn));
        assertEquals("Updataed!", dialogTitle());

        answersArrive();
        main.onBackPressed();
        RecyclerView again = availability(main);
        // After the save, AL reads as fixed and AZ, never tapped, as off.
        assertEquals(fixed, look(again, AL));
        assertEquals(main.getColor(R.color.avaliableOff), look(again, AZ));
    }

    @Test
    public void leadCapShowsTheCapAndSendsAHigherRequest() {
        MainActivity main = signIn();
        View cap = account(main, R.id.leadCapBtn, "LeadcapFragment");
        // The seed's cap for this account is 40. The request is made only after that value has
        // loaded.
        waitFor(() -> text(cap, R.id.capNum).equals("40"));
        ((TextView) cap.findViewById(R.id.newCapText)).setText("45");
        // After a successful request the cap shows the requested 45 at once and the input is
        // emptied.
        tap(cap.findViewById(R.id.updateBtn));
        assertEquals("Cap Change Requested Sent!", dialogTitle());
        assertEquals("45", text(cap, R.id.capNum));
        assertEquals("", text(cap, R.id.newCapText));

        answersArrive();
        main.onBackPressed();
        View again = account(main, R.id.leadCapBtn, "LeadcapFragment");
        // The reopened screen loads 45 as the cap, so the request was stored.
        waitFor(() -> text(again, R.id.capNum).equals("45"));
    }

    @Test
    public void leadCapRefusesAnEmptyALowerAndAnUnacceptedCap() {
        MainActivity main = signIn();
        View cap = account(main, R.id.leadCapBtn, "LeadcapFragment");
        waitFor(() -> text(cap, R.id.capNum).equals("40"));
        // Three refusals in turn. An empty field and an equal value (40) get messages, while 10000
        // gets an error dialog, and the shown cap stays 40 through all three.
        tap(cap.findViewById(R.id.updateBtn));
        assertEquals("To change your cap, please enter a value higher than your current cap.", dialogMessage());
        ((TextView) cap.findViewById(R.id.newCapText)).setText("40");
        tap(cap.findViewById(R.id.updateBtn));
        assertEquals("New value must be greater to request a higher cap.", dialogMessage());
        ((TextView) cap.findViewById(R.id.newCapText)).setText("10000");
        tap(cap.findViewById(R.id.updateBtn));
        waitFor(() -> dialogTitle().equals("An Error Occurred"));
        assertEquals("40", text(cap, R.id.capNum));
    }

    /** Settings' first account row, once Settings is back on top with its rows. */
    static View accountRow(MainActivity main) {
        // Unlike account(), this taps nothing: it only returns the row so a test can click one of
        // its buttons itself.
        return rows(screen(main, "SettingsFragment").getView(), R.id.myAccountList).getChildAt(0);
    }

    @Test
    public void availabilityClosedBeforeItsAnswersArrive() {
        MainActivity main = signIn();
        tap(main.findViewById(R.id.settingBtn));
        // A plain performClick, after which closeBeforeAnswers runs before the screen's answers
        // have come back.
        accountRow(main).findViewById(R.id.availabilityBtn).performClick();
        closeBeforeAnswers(main);

        // Reopening afterwards still loads the full list of 51 states, and a chosen state can then
        // be sent.
        RecyclerView states = availability(main);
        tap(item(states, CA));
        main.findViewById(R.id.updateBtn).performClick();
        closeBeforeAnswers(main);
        // Settings must be the resumed screen after both early closes.
        assertTrue(screen(main, "SettingsFragment").isResumed());
    }

    @Test
    public void leadCapClosedBeforeItsAnswersArrive() {
        MainActivity main = signIn();
        View cap = account(main, R.id.leadCapBtn, "LeadcapFragment");
        waitFor(() -> text(cap, R.id.capNum).equals("40"));
        ((TextView) cap.findViewById(R.id.newCapText)).setText("45");
        cap.findViewById(R.id.updateBtn).performClick();
        closeBeforeAnswers(main);

        // the session has expired meanwhile
        main.sessionId = "expired";
        // The lead cap screen is reopened after the activity's sessionId was replaced, then closed
        // before its answers arrive.
        accountRow(main).findViewById(R.id.leadCapBtn).performClick();
        closeBeforeAnswers(main);
        assertTrue(screen(main, "SettingsFragment").isResumed());
    }

    @Test
    public void leadCapRefusesACapTooLargeForANumber() {
        MainActivity main = signIn();
        View cap = account(main, R.id.leadCapBtn, "LeadcapFragment");
        waitFor(() -> text(cap, R.id.capNum).equals("40"));
        ((TextView) cap.findViewById(R.id.newCapText)).setText("3000000000");
        // 3000000000 exceeds the int maximum 2147483647, so it gets the same message as an empty
        // field, not the "must be greater" one.
        tap(cap.findViewById(R.id.updateBtn));
        assertEquals("To change your cap, please enter a value higher than your current cap.", dialogMessage());
    }

    @Test
    public void contactShowsTheRepresentativeAndOpensTheDialerOrMail() {
        MainActivity main = signIn();
        View contact = account(main, R.id.contactBtn, "ContactFragment");
        assertEquals("Maple Leaf Tutoring - Austin", text(contact, R.id.franName));
        // Phone and email come from string resources and must equal the shown text exactly.
        String phone = main.getString(R.string.contact_phone_fg), email = main.getString(R.string.contact_email_fg);
        assertEquals(phone, text(contact, R.id.phoneText));
        assertEquals(email, text(contact, R.id.emailText));

        tap(contact.findViewById(R.id.phoneText));
        // Tapping the phone starts ACTION_DIAL with "tel:" plus the number, and tapping the email
        // starts ACTION_SENDTO with "mailto:" plus the address.
        Intent dial = started(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + phone, dial.getDataString());
        tap(contact.findViewById(R.id.emailText));
        Intent mail = started(main);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + email, mail.getDataString());
    }

    @Test
    public void sourcesListProspectsAndCapOfEachFranchiseOfTheSource() {
        MainActivity main = signIn();
        RecyclerView sources = openList(main, R.id.accountBtn, "SoursesFragment", R.id.franList);
        // One row per franchise of the source, each showing prospects "of" cap, e.g. 12 of 40 for
        // Austin.
        waitFor(() -> sources.getChildCount() == 2);
        assertEquals("12 of 40", text(row(sources, "Maple Leaf Tutoring - Austin"), R.id.count));
        assertEquals("1 of 25", text(row(sources, "Maple Leaf Tutoring - Dallas"), R.id.count));

        // closed again before its answer arrives
        tap(screen(main, "SoursesFragment").getView().findViewById(R.id.closeBtn));
        // Each executePendingTransactions makes the open, then the close, take effect at once. The
        // answer that arrives afterwards must not put anything back: the back stack ends empty.
        main.findViewById(R.id.accountBtn).performClick();
        main.getFragmentManager().executePendingTransactions();
        main.getFragmentManager().findFragmentByTag("SoursesFragment").getView().findViewById(R.id.closeBtn).performClick();
        main.getFragmentManager().executePendingTransactions();
        answersArrive();
        assertEquals(0, main.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void helpOpensFromTheDashboardAndCloses() {
        MainActivity main = signIn();
        tap(main.findViewById(R.id.helpBtn));
        View help = screen(main, "Help2Fragment").getView();
        assertTrue(holds(help, "Prospects opens your leads"));
        // Answers arrive before the close, and closing then leaves the back stack empty.
        answersArrive();
        tap(help.findViewById(R.id.closeBtn));
        assertEquals(0, main.getFragmentManager().getBackStackEntryCount());
    }
}
