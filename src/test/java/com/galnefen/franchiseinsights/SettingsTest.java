/*
 * Opens Settings on a signed-in MainActivity and checks both the screen and where each choice
 * went. Account rows come from the getaccount answer, and Touch ID goes to the default
 * SharedPreferences read by prefs(). The notifications choice and the phone number go to the
 * server and are read back through stubAccount(). settings() taps the dashboard's button, so
 * signIn() must come first.
 */
package com.galnefen.franchiseinsights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.franchiseinsights.Adapters.AccountAdapter;
import com.galnefen.franchiseinsights.Objects.Account;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Settings from the dashboard: accounts, Touch ID and notifications switches, add phone. */
public class SettingsTest extends DashboardScreenTest {
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static View settings(MainActivity main) {
        tap(main.findViewById(R.id.settingBtn));
        return screen(main, "SettingsFragment").getView();
    }

    @Test
    public void settingsListTheAccountsOfTheDashboardsFranchise() {
        MainActivity main = signIn();
        RecyclerView accounts = rows(settings(main), R.id.myAccountList);
        // getaccount answers one row per site id of the franchise, so the dashboard's
        // single-source franchise gives exactly one row.
        assertEquals(1, accounts.getAdapter().getItemCount());
        assertEquals("Maple Leaf Tutoring - Austin", text(accounts.getChildAt(0), R.id.franName));
    }

    @Test
    public void settingsClosedBeforeTheAccountsArrive() {
        MainActivity main = signIn();
        main.findViewById(R.id.settingBtn).performClick();
        closeBeforeAnswers(main);
        assertEquals(0, main.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aFranchiseOnTwoSourcesHasAnAccountRowForEach() {
        // The device last showed the franchise listed on sources 6 and 7.
        prefs().edit().putString("lastFboID", "104").putString("lastSiteID", "6,7").commit();
        // The preferences are written before signIn so the dashboard opens on franchise 104.
        // getaccount then splits that franchise's site list at the commas, so "6,7" gives two rows
        // with the same fbo_id and name.
        MainActivity main = signIn();
        RecyclerView accounts = rows(settings(main), R.id.myAccountList);
        assertEquals(2, accounts.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            assertEquals("Bright Nest Home Care", text(item(accounts, i), R.id.franName));
        }
        // The rows differ only by site_id, so the contact button must use its own row's site (7)
        // to reach this number.
        tap(item(accounts, 1).findViewById(R.id.contactBtn));
        View contact = screen(main, "ContactFragment").getView();
        assertEquals(main.getString(R.string.contact_phone_fcom), text(contact, R.id.phoneText));
    }

    @Test
    public void anAccountRowUsedAgainShowsTheButtonsOfItsAccount() {
        MainActivity main = signIn();
        RecyclerView accounts = rows(settings(main), R.id.myAccountList);
        Account hidden = new Account();
        hidden.setFranName("Harbor Fitness Studios");
        hidden.setSiteID("5");
        hidden.setShowBusinessInfo(false);
        accounts.setAdapter(new AccountAdapter(main, Arrays.asList(hidden, ((AccountAdapter) accounts.getAdapter()).getItem(0))));
        // One row view is bound first to the hidden-info account at position 0, then to the real
        // account at position 1. It must show the availability and lead cap buttons again at
        // WRAP_CONTENT height, not keep the earlier account's hidden state.
        View row = recycled(accounts, 0, 1);
        for (int id : new int[]{R.id.availabilityBtn, R.id.leadCapBtn}) {
            assertTrue(shown(row.findViewById(id)));
            assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, row.findViewById(id).getLayoutParams().height);
        }
    }

    @Test
    public void touchIdChoiceIsStoredAndNotificationsChoiceReachesTheServer() throws Exception {
        MainActivity main = signIn();
        View settings = settings(main);
        CompoundButton touch = settings.findViewById(R.id.touchSwitch);
        CompoundButton notifications = settings.findViewById(R.id.notificationSwitch);
        assertTrue(touch.isChecked() && notifications.isChecked());
        tap(touch);
        tap(notifications);
        // The Touch ID choice is stored locally at once. The notifications choice reaches the
        // server through an asynchronous request, so the test waits for it.
        assertFalse(prefs().getBoolean("touchIdSwitch", true));
        assertFalse(main.touchIdSwitch);
        waitFor(() -> stubAccount().contains("\"notifications\":false"));

        answersArrive();
        main.onBackPressed();
        settings = settings(main);
        assertFalse(((CompoundButton) settings.findViewById(R.id.touchSwitch)).isChecked());
        assertFalse(((CompoundButton) settings.findViewById(R.id.notificationSwitch)).isChecked());
    }

    /** The seed account as the stand-in server holds it. */
    static String stubAccount() {
        try {
            String all = stub("accounts");
            int at = all.indexOf(EMAIL);
            return all.substring(at, all.indexOf('}', at));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void addPhoneSavesTheNumberAndTheRowGoesAway() {
        MainActivity main = signIn();
        assertTrue(shown(settings(main).findViewById(R.id.addNumber)));
        tap(main.findViewById(R.id.addNumber));
        View add = screen(main, "AddPhoneFragment").getView();
        ((TextView) add.findViewById(R.id.phoneText)).setText("(512) 555-0199");
        tap(add.findViewById(R.id.saveBtn));

        View settings = screen(main, "SettingsFragment").getView();
        assertFalse(shown(settings.findViewById(R.id.addNumber)));
        assertTrue(prefs().getBoolean("has_phone", false));
        // addphone keeps only the digits, turning "(512) 555-0199" into the ten digits 5125550199,
        // and stores them on the account.
        assertTrue(stubAccount().contains("\"phone\":\"5125550199\""));
    }

    @Test
    public void addPhoneRefusesAnEmptyOrShortNumber() {
        MainActivity main = signIn();
        settings(main);
        tap(main.findViewById(R.id.addNumber));
        View add = screen(main, "AddPhoneFragment").getView();
        tap(add.findViewById(R.id.saveBtn));
        assertEquals("Phone Error", dialogTitle());

        ((TextView) add.findViewById(R.id.phoneText)).setText("555-0199");
        tap(add.findViewById(R.id.saveBtn));
        // The second refusal arrives in a new dialog after the request, so the test waits for the
        // title to change. "555-0199" has only 7 digits, which is why addphone fails with this
        // message.
        waitFor(() -> !"Phone Error".equals(dialogTitle()));
        assertEquals("Please enter a 10-digit phone number.", dialogMessage());
        assertFalse(prefs().getBoolean("has_phone", false));
    }
}
