/*
 * Drives a prospect's email screens: the inbox list, reading a conversation with its earlier
 * chain, replying, composing a new message, and screens closed before their answers arrive. Each
 * test signs in and opens a prospect's email menu by its id, 2001 having one unread conversation
 * and 2002 none. The local helpers wait until the inbox rows are laid out or the read screen's
 * body is filled, since both come from answers that arrive later. A send ends with a "Success!"
 * dialog whose OK replaces the screen, and sendAndConfirm waits for that replacement before the
 * checks go on.
 */
package com.galnefen.franchiseinsights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.franchiseinsights.Fragments.EmailComposeFragment;
import com.galnefen.franchiseinsights.Fragments.EmailFragment;
import com.galnefen.franchiseinsights.Fragments.EmailReadFragment;
import com.galnefen.franchiseinsights.Fragments.EmailReplyFragment;
import com.galnefen.franchiseinsights.Fragments.ProspectsProfileFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

/** A prospect's email conversations, reading one, replying, writing a new one. */
public class EmailTest extends ProspectScreens {
    /** The inbox of Olivia (2001): one conversation, whose newest email she sent and is unread. */
    RecyclerView inbox() {
        // The screen reached through the email menu item of prospect 2001 must be the inbox.
        assertTrue(menu("2001", R.id.emailBtn) instanceof EmailFragment);
        return inboxList();
    }

    RecyclerView inboxList() {
        RecyclerView list = (RecyclerView) find(R.id.emailList);
        // Waits until every adapter item has a laid-out row, so that reading by child index covers
        // each position.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    String row(RecyclerView list, int i, int id) {
        // Reads by child index, which matches the adapter position only while all rows are laid
        // out, as inboxList waits for.
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    /** Opens the inbox's first conversation and waits for its chain. */
    void read(RecyclerView list) {
        assertTrue(tap(list.getChildAt(0).findViewById(R.id.top)) instanceof EmailReadFragment);
        // An empty body means the conversation's answer has not arrived yet.
        waitFor(() -> !text(R.id.bodyText).isEmpty());
    }

    /** Taps an email screen's Send and the OK of its "Success!" dialog. */
    void sendAndConfirm(int sendButton) {
        // Kept to compare against: the wait ends only when the top screen has a different view
        // that exists.
        View before = top().getView();
        find(sendButton).performClick();
        assertEquals("Success!", title(dialog()));
        ok(dialog());
        waitFor(() -> top().getView() != before && top().getView() != null);
    }

    @Test
    public void inboxCountsUnreadAndOpeningAConversationReadsItsChain() {
        signedIn();
        RecyclerView list = inbox();
        // The count in parentheses is the number of unread conversations; once read it drops to
        // plain Inbox, checked at the end.
        assertEquals("Inbox (1)", text(R.id.inboxText));
        assertEquals("RE: Welcome to Maple Leaf Tutoring", row(list, 0, R.id.subjectText));
        assertTrue(shown(list.getChildAt(0).findViewById(R.id.newDot)));

        read(list);
        assertEquals("Thank you! What are the startup costs?", text(R.id.bodyText));
        assertEquals("Olivia Bennett", text(R.id.fromText));
        assertEquals("Dana Reyes", text(R.id.toText));
        LinearLayout history = (LinearLayout) find(R.id.emailHistory);
        // the earlier email of the chain: its header block, then its body
        assertEquals(2, history.getChildCount());
        // Child 0 is the earlier email's header block and child 1 its body.
        assertEquals("Hi Olivia, attached is our franchise overview.", ((TextView) history.getChildAt(1)).getText().toString());

        // Lets the read screen's remaining answers arrive before closing, so they reach the screen
        // that asked for them.
        answersArrive();
        find(R.id.closeBtn).performClick();
        waitFor(() -> top() instanceof EmailFragment && top().getView() != null);
        inboxList();
        // Back on the inbox, the count disappears because the conversation has been read.
        waitFor(() -> text(R.id.inboxText).equals("Inbox"));
    }

    @Test
    public void replyJoinsTheChain() {
        signedIn();
        read(inbox());
        assertTrue(tap(find(R.id.replyBtn)) instanceof EmailReplyFragment);
        assertEquals("Olivia Bennett", text(R.id.toText));
        // The subject is filled in after the screen opens, hence the wait instead of a direct
        // assert.
        waitFor(() -> text(R.id.subjectText).equals("RE: Welcome to Maple Leaf Tutoring"));
        type(R.id.messageText, "About $120,000 all in.");

        sendAndConfirm(R.id.sendBtn);
        assertTrue(top() instanceof EmailReadFragment);
        // The reply becomes the newest email of the chain, shown as sent from the account's own
        // name.
        waitFor(() -> text(R.id.bodyText).equals("About $120,000 all in."));
        assertEquals("Dana Reyes", text(R.id.fromText));
        // two earlier emails now, with a dotted line between them
        assertEquals(5, ((LinearLayout) find(R.id.emailHistory)).getChildCount());
    }

    @Test
    public void composeSendsANewConversation() {
        signedIn();
        inbox();
        assertTrue(tap(find(R.id.createEmailBtn)) instanceof EmailComposeFragment);
        assertEquals("Olivia Bennett", text(R.id.toText));
        assertEquals("Dana Reyes", text(R.id.fromText));
        type(R.id.subjectText, "Discovery day");
        type(R.id.messageText, "Would you like to join our discovery day on the 12th?");

        sendAndConfirm(R.id.sendEmailBtn);
        assertTrue(top() instanceof EmailFragment);
        RecyclerView list = inboxList();
        // The new conversation joins the existing one, making two rows with the new one first.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Discovery day", row(list, 0, R.id.subjectText));
        // a row that showed Olivia's unread email, used again for the sent one, is not bold
        Typeface face = ((TextView) recycled(list, 1, 0).findViewById(R.id.subjectText)).getTypeface();
        // A null typeface counts as normal, since a TextView may hold none.
        assertTrue(face == null || face.getStyle() == Typeface.NORMAL);
    }

    @Test
    public void composeWithoutBodyShowsErrorAndSendsNothing() {
        signedIn();
        inbox();
        tap(find(R.id.createEmailBtn));
        type(R.id.subjectText, "Discovery day");
        // Send with a subject but an empty body.
        find(R.id.sendEmailBtn).performClick();
        assertEquals("Error Sending Email", title(dialog()));
        ok(dialog());
        // After OK the compose screen stays on top, so the user can add the body.
        assertTrue(top() instanceof EmailComposeFragment);

        answersArrive();
        find(R.id.closeBtn).performClick();
        waitFor(() -> top() instanceof EmailFragment && top().getView() != null);
        // Still one conversation, so nothing was sent.
        assertEquals(1, inboxList().getChildCount());
    }

    @Test
    public void emailScreensClosedBeforeTheirAnswersArrive() {
        signedIn();
        profile("2001");
        ((BottomNavigationView) find(R.id.bottom_navigation)).setSelectedItemId(R.id.emailBtn);
        // Closed before the inbox's answer arrives; that answer then reaches a screen that is
        // gone, and the profile must still be on top.
        closeBeforeAnswers(main);
        assertTrue(top() instanceof ProspectsProfileFragment);

        // A plain click instead of tap, so closeBeforeAnswers runs before any answer for the read
        // screen arrives.
        inbox().getChildAt(0).findViewById(R.id.top).performClick();
        closeBeforeAnswers(main);
        assertTrue(top() instanceof EmailFragment);

        read(inboxList());
        find(R.id.replyBtn).performClick();
        // Runs the pending transaction so the reply screen's fields exist before typing into them.
        main.getFragmentManager().executePendingTransactions();
        type(R.id.subjectText, "RE: Welcome to Maple Leaf Tutoring");
        type(R.id.messageText, "About $120,000 all in.");
        find(R.id.sendBtn).performClick();
        closeBeforeAnswers(main);
        // Closing the reply before its send answer arrives leaves the read screen on top.
        assertTrue(top() instanceof EmailReadFragment);
    }

    @Test
    public void prospectWithoutEmailsShowsEmptyInbox() {
        signedIn();
        menu("2002", R.id.emailBtn);
        // The empty text shows once the answer with no emails arrives.
        waitFor(() -> shown(find(R.id.emptyText)));
        assertEquals("Inbox", text(R.id.inboxText));
        assertFalse(((RecyclerView) find(R.id.emailList)).getChildCount() > 0);
    }
}
