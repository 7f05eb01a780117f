/*
 * Opens a prospect's text thread from the profile menus and reads it through the ListView
 * adapter's ChatBubble items, oldest first. Texts from elsewhere go straight to the server through
 * OutletsClass.sendText, so the open thread shows them only after its 3-second refetch. send()
 * compares against the count taken before sending, so the thread must already be loaded.
 */
package com.galnefen.franchiseinsights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.franchiseinsights.Classes.OutletsClass;
import com.galnefen.franchiseinsights.Fragments.ProspectsProfileFragment;
import com.galnefen.franchiseinsights.Fragments.TextMessageFragment;
import com.galnefen.franchiseinsights.Objects.ChatBubble;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A prospect's text thread, sending a text, the STOP banner. */
public class TextMessageTest extends ProspectScreens {
    ListView thread() {
        return (ListView) find(R.id.messageList);
    }

    int bubbles() {
        return thread().getAdapter().getCount();
    }

    ChatBubble bubble(int i) {
        return (ChatBubble) thread().getAdapter().getItem(i);
    }

    /** Sends a text by tapping Send and waits until the thread has grown by one. */
    void send(String body) {
        int before = bubbles();
        type(R.id.messageText, body);
        find(R.id.sendBtn).performClick();
        // The send is asynchronous, and exactly one new bubble marks it done.
        waitFor(() -> bubbles() == before + 1);
    }

    @Test
    public void sendingATextAddsItToTheThread() {
        signedIn();
        assertTrue(menu("2001", R.id.textBtn) instanceof TextMessageFragment);
        assertEquals("Olivia Bennett", text(R.id.nameText));
        // Prospect 2001 starts with two texts. The server lists them oldest first, so bubble 1 is
        // the prospect's reply and is not marked as the user's.
        waitFor(() -> bubbles() == 2);
        assertEquals("Tomorrow after 3pm works for me.", bubble(1).getContent());
        assertFalse(bubble(1).myMessage());
        assertFalse(shown(find(R.id.stopText)));

        send("See you at 3:30.");
        assertEquals("See you at 3:30.", bubble(2).getContent());
        assertTrue(bubble(2).myMessage());
        assertEquals("", text(R.id.messageText));
    }

    @Test
    public void threadIsFetchedAgainEvery3Seconds() {
        signedIn();
        menu("2001", R.id.textBtn);
        waitFor(() -> bubbles() == 2);
        // texts sent to the prospect from elsewhere (another device of the account)
        for (int n = 3; n <= 4; n++) {
            boolean[] sent = {false};
            // The server refuses the text unless 5125550111 matches the prospect's phone digits
            // and twilioNum is one of the account's numbers. It only adds a history entry, which
            // the open thread does not see yet.
            OutletsClass.sendText(main, main.sessionId, main.userAccountID, "5125550111", main.twilioNum, "Reminder " + n, "2001",
                    (ok, result) -> sent[0] = ok);
            waitFor(() -> sent[0]);
            // Before the refetch the count is still the old one (2 for n = 3). later(3000) must
            // bring the refetch that adds the new text. count copies n because the lambda needs an
            // effectively final value.
            assertEquals(n - 1, bubbles());
            later(3000);
            int count = n;
            waitFor(() -> bubbles() == count);
        }
        assertEquals("Reminder 4", bubble(3).getContent());
    }

    @Test
    public void longThreadShowsItsNewestText() {
        signedIn();
        for (int n = 0; n < 12; n++) {
            boolean[] sent = {false};
            OutletsClass.sendText(main, main.sessionId, main.userAccountID, "5125550111", main.twilioNum,
                    "Checking in again about the franchise overview, number " + n, "2001", (ok, result) -> sent[0] = ok);
            waitFor(() -> sent[0]);
        }
        menu("2001", R.id.textBtn);
        // The 2 seed texts plus 12 sent make 14, so the last position is 13. A first visible
        // position above 0 shows the list scrolled to its end.
        waitFor(() -> bubbles() == 14);
        waitFor(() -> thread().getLastVisiblePosition() == 13);
        assertTrue(thread().getFirstVisiblePosition() > 0);
    }

    @Test
    public void threadClosedBeforeItsAnswersArrive() {
        signedIn();
        profile("2001");
        ((BottomNavigationView) find(R.id.bottom_navigation)).setSelectedItemId(R.id.textBtn);
        // Runs the tab's fragment transaction now so the text screen's views exist before typing.
        main.getFragmentManager().executePendingTransactions();
        type(R.id.messageText, "See you at 3:30.");
        find(R.id.sendBtn).performClick();
        closeBeforeAnswers(main);
        assertTrue(top() instanceof ProspectsProfileFragment);
    }

    @Test
    public void emptyTextIsNotSent() {
        signedIn();
        menu("2001", R.id.textBtn);
        waitFor(() -> bubbles() == 2);
        find(R.id.sendBtn).performClick();
        assertEquals("Please enter a message before sending.", ShadowToast.getTextOfLatestToast());
        // an empty text reaching the server would come back refused, with the error dialog
        send("Hello");
        // 3 is the 2 seed texts plus Hello, so the empty attempt added none.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(3, bubbles());
    }

    /** Priya (2003) replied STOP: her thread opens from a text in her history, under the banner. */
    @Test
    public void prospectWhoRepliedStopShowsBannerAndCannotBeTexted() {
        signedIn();
        profile("2003");
        RecyclerView history = (RecyclerView) find(R.id.historyList);
        waitFor(() -> history.getChildCount() > 1);
        // newest first: the email, then the STOP reply
        assertTrue(tap(history.getChildAt(1).findViewById(R.id.top)) instanceof TextMessageFragment);
        waitFor(() -> bubbles() == 2);
        // The server counts her as rescinded because her last reply is a STOP word with no later
        // START word, and the banner reflects that.
        assertEquals("STOP", bubble(1).getContent());
        assertTrue(shown(find(R.id.stopText)));

        type(R.id.messageText, "Are you sure?");
        find(R.id.sendBtn).performClick();
        // sendtext refuses a rescinded prospect, so the app shows its error dialog and the thread
        // keeps its 2 bubbles.
        assertEquals("An Error Occurred", title(dialog()));
        assertEquals(2, bubbles());
    }
}
