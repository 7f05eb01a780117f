/*
 * Walks LoginActivity through invitation, account creation, sign-in, fingerprint sign-in,
 * resending an invitation and resetting a password. Helpers open the activity, type into fields,
 * read the dialog a click raises and catch the start of MainActivity. open() accepts the
 * disclaimer first. returningUser() writes the shared preferences before open(), so the activity
 * starts in its sign-in state with the username filled. Outcomes are read from view visibility,
 * dialog text, the MainActivity intent's sessionID extra, or outbox(), which reads what the server
 * recorded as sent.
 */
package com.galnefen.franchiseinsights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.galnefen.franchiseinsights.Classes.Config;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.StubServer;

/** LoginActivity's views as a new or returning user drives them, against the stand-in server. */
public class LoginTest extends AppTest {

    /** LoginActivity from the launcher with the privacy disclaimer accepted, version check answered. */
    static LoginActivity open() {
        LoginActivity login = launch();
        login.findViewById(R.id.disclamerBtn).performClick();
        waitFor(() -> true);
        return login;
    }

    static void type(LoginActivity login, int id, String text) {
        ((TextView) login.findViewById(id)).setText(text);
    }

    /** Clicks, then waits for a dialog and returns its message. */
    static String dialogAfterClick(LoginActivity login, int id) {
        // The dialog shown before the click is kept, so the wait ends only on a different dialog
        // object, even when the new message matches the old one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        login.findViewById(id).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Waits for the activity to start MainActivity. */
    static Intent mainStarted(LoginActivity login) {
        Intent[] next = new Intent[1];
        // past the location permission requests of an earlier MainActivity
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static void returningUser() {
        // commit writes synchronously, so the next launch already reads these values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("inviated", true).putBoolean("createAccount", true)
                .putString("username", EMAIL).commit();
    }

    @Test
    public void oldVersionShowsUpdateViewThatOpensStore() {
        Context context = RuntimeEnvironment.getApplication();
        // The installed versionName is set to 0.9.5 before launch, so the version check shows the
        // update view.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "0.9.5";
        LoginActivity login = open();
        waitFor(() -> shown(login.findViewById(R.id.VersionView)));
        login.findViewById(R.id.updateBtn).performClick();
        // The update button opens the store URL from Config with ACTION_VIEW.
        Intent store = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Config.STORE_URL, store.getDataString());
    }

    @Test
    public void invitationCodeOpensCreateAccount() {
        LoginActivity login = open();
        type(login, R.id.invitationText, "INVITE42");
        login.findViewById(R.id.submitBtn).performClick();
        waitFor(() -> shown(login.findViewById(R.id.createAccountView)));
        assertFalse(shown(login.findViewById(R.id.invitationView)));
        // The create-account body greets the invited person, whose name comes back with the code.
        assertTrue(((TextView) login.findViewById(R.id.body2)).getText().toString().contains("Sam!"));
    }

    @Test
    public void wrongOrEmptyInvitationCodeShowsError() {
        LoginActivity login = open();
        type(login, R.id.invitationText, "NOPE1");
        // An unknown code is echoed back in the message, while an empty code gets a different
        // message. Afterwards the blocker is hidden and the create-account view never appears.
        assertTrue(dialogAfterClick(login, R.id.submitBtn).contains("NOPE1 was not found"));
        type(login, R.id.invitationText, "");
        assertTrue(dialogAfterClick(login, R.id.submitBtn).startsWith("The invitation code you entered is invalid"));
        assertFalse(shown(login.findViewById(R.id.blocker)));
        assertFalse(shown(login.findViewById(R.id.createAccountView)));
    }

    @Test
    public void withoutNetworkInvitationAndSignInStayUsable() {
        // With the server stopped, a submitted code leaves the invitation view in place and lifts
        // the blocker. A returning user's sign-in also lifts it.
        StubServer.stop();
        LoginActivity login = open();
        type(login, R.id.invitationText, "INVITE42");
        login.findViewById(R.id.submitBtn).performClick();
        waitFor(() -> !shown(login.findViewById(R.id.blocker)));
        assertTrue(shown(login.findViewById(R.id.invitationView)));

        returningUser();
        LoginActivity again = open();
        type(again, R.id.loginPassword, PASSWORD);
        again.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> !shown(again.findViewById(R.id.blocker)));
    }

    @Test
    public void matchingPasswordsCreateAccountAndSignIn() {
        LoginActivity login = open();
        type(login, R.id.invitationText, "INVITE42");
        login.findViewById(R.id.submitBtn).performClick();
        waitFor(() -> shown(login.findViewById(R.id.createAccountView)));
        // Both fields match and "Fresh2024" has nine characters with letters and digits.
        type(login, R.id.password, "Fresh2024");
        type(login, R.id.password2, "Fresh2024");
        login.findViewById(R.id.submitBtn2).performClick();
        assertNotNull(mainStarted(login).getStringExtra("sessionID"));
    }

    @Test
    public void passwordErrorsShowInDialog() {
        LoginActivity login = open();
        type(login, R.id.invitationText, "INVITE42");
        login.findViewById(R.id.submitBtn).performClick();
        waitFor(() -> shown(login.findViewById(R.id.createAccountView)));
        type(login, R.id.password, "Fresh2024");
        type(login, R.id.password2, "Fresh2025");
        // Mismatch is reported first. "short" then has five characters and no digit, so both rules
        // fail and their messages come in one dialog joined by a newline.
        assertTrue(dialogAfterClick(login, R.id.submitBtn2).startsWith("Your passwords do not match"));
        type(login, R.id.password, "short");
        type(login, R.id.password2, "short");
        assertEquals("The password must be at least 8 characters long.\n"
                + "The password must contain at least one letter and one number.",
                dialogAfterClick(login, R.id.submitBtn2));
    }

    @Test
    public void signInRejectsShortOrWrongPassword() {
        returningUser();
        LoginActivity login = open();
        assertEquals(EMAIL, ((TextView) login.findViewById(R.id.username)).getText().toString());
        type(login, R.id.loginPassword, "abc");
        // "abc" has three characters, under the sign-in minimum of six, which is lower than the
        // eight that account creation demands.
        assertEquals("Your passwords must be at least 6 characters long.", dialogAfterClick(login, R.id.loginBtn));
        type(login, R.id.loginPassword, "Wrong123");
        // A wrong password gets the title "Login Error!", and the blocker is hidden again
        // afterwards.
        dialogAfterClick(login, R.id.loginBtn);
        assertEquals("Login Error!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(shown(login.findViewById(R.id.blocker)));
    }

    @Test
    public void fingerprintSignsInWithStoredCredentials() {
        signIn();
        String stored = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("userPassword", "");
        // Sign-in left a stored password that is not empty and does not contain the plain
        // PASSWORD.
        assertFalse(stored, stored.isEmpty() || stored.contains(PASSWORD));
        LoginActivity login = open();
        assertTrue(shown(login.findViewById(R.id.fingerprint)));
        login.findViewById(R.id.fingerprint).performClick();
        // The click brings up a biometric prompt, and a successful authentication starts
        // MainActivity with a session id.
        waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertNotNull(mainStarted(login).getStringExtra("sessionID"));
    }

    @Test
    public void resendInvitationCode() throws Exception {
        LoginActivity login = open();
        login.findViewById(R.id.resendInvitationText).performClick();
        assertTrue(shown(login.findViewById(R.id.resendView)));
        // An empty address is refused with a message. A typed one is accepted, and the server's
        // outbox then lists it.
        assertEquals("Please enter your email address.", dialogAfterClick(login, R.id.resendSubmitBtn));
        type(login, R.id.resendEmail, "new.owner@example.com");
        assertTrue(dialogAfterClick(login, R.id.resendSubmitBtn).startsWith("A new invitation code will be sent"));
        assertTrue(outbox().contains("new.owner@example.com"));
    }

    @Test
    public void forgotPasswordSendsCodeAndReturnsToInvitation() throws Exception {
        returningUser();
        LoginActivity login = open();
        login.findViewById(R.id.forgotPasswordMainBtn).performClick();
        assertTrue(shown(login.findViewById(R.id.forgotPasswordView)));
        type(login, R.id.forgotEmail, EMAIL);
        assertTrue(dialogAfterClick(login, R.id.forgotSunbmitBtn).startsWith("A new verification code has been sent"));
        // Pressing the confirmation's positive button returns to the invitation view and hides the
        // forgot-password view.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertTrue(shown(login.findViewById(R.id.invitationView)));
        assertFalse(shown(login.findViewById(R.id.forgotPasswordView)));
        assertTrue(outbox().contains(EMAIL));
    }

    /** The codes the stand-in server "emailed" (its GET /stub/outbox). */
    static String outbox() throws Exception {
        // Replaces "/api/" in the API base, so a base ending in /api/ becomes the same base ending
        // in /stub/outbox. The stream is closed by try-with-resources.
        URL url = new URL(Config.API.replace("/api/", "/stub/outbox"));
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
