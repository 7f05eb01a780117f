/*
 * Tests the notification list opened from the dashboard. Each test signs in, waits until the badge
 * reads six, opens the list from one of two dashboard buttons and taps a row. A lead, text or
 * email row must bring up the matching profile, text thread or email screen and lower the badge to
 * five. The lead test also goes back and checks that the read row has left the list. The last test
 * swaps in a two-item adapter and checks that a row view bound again to another position still
 * shows its icon and date.
 */
package com.galnefen.franchiseinsights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.franchiseinsights.Adapters.NotificationAdapter;
import com.galnefen.franchiseinsights.Objects.Notification;

import org.junit.Test;

import java.util.Arrays;

/**
 * Notifications from the dashboard's alert and notification buttons; a tap opens what the
 * notification is about and marks it read.
 */
public class NotificationTest extends DashboardScreenTest {
    /**
     * The unread count before anything is read. Each notification opened lowers it by one, so the
     * tests then wait for "5".
     */
    static final String BADGE = "6";

    /** Signs in, waits for the badge and opens the list from the given dashboard button. */
    static RecyclerView notifications(MainActivity main, int button) {
        waitFor(() -> BADGE.equals(text(main.findViewById(R.id.badge), R.id.badgeCount)));
        return openList(main, button, "NotificationFragment", R.id.notificationList);
    }

    @Test
    public void leadNotificationOpensTheProfileAndIsMarkedRead() {
        MainActivity main = signIn();
        RecyclerView list = notifications(main, R.id.alertBtn);
        assertEquals(6, list.getAdapter().getItemCount());
        // Only the row's top area is tapped, because that is what opens the notification's
        // subject.
        tap(row(list, "New lead from Olivia Bennett").findViewById(R.id.top));

        View profile = screen(main, "ProspectsProfileFragment").getView();
        waitFor(() -> text(profile, R.id.name).equals("Olivia Bennett"));
        waitFor(() -> text(main.findViewById(R.id.badge), R.id.badgeCount).equals("5"));
        waitFor(() -> !main.isLoading);
        answersArrive();
        main.onBackPressed();
        // The list is looked up again after going back, because the notification screen builds a
        // new view and the earlier RecyclerView may no longer be on screen.
        list = rows(screen(main, "NotificationFragment").getView(), R.id.notificationList);
        // Six rows before and five now: the read notification leaves the list as the badge drops
        // by one.
        assertEquals(5, list.getAdapter().getItemCount());
        assertFalse(holds(list, "New lead from Olivia Bennett"));
    }

    @Test
    public void textNotificationOpensTheTextThread() {
        MainActivity main = signIn();
        RecyclerView list = notifications(main, R.id.notificationBtn);
        tap(row(list, "New text from Liam Walsh").findViewById(R.id.top));

        View thread = screen(main, "TextMessageFragment").getView();
        assertEquals("Liam Walsh", text(thread, R.id.nameText));
        waitFor(() -> holds(thread.findViewById(R.id.messageList), "Is financing available?"));
        waitFor(() -> text(main.findViewById(R.id.badge), R.id.badgeCount).equals("5"));
    }

    @Test
    public void emailNotificationOpensTheEmail() {
        MainActivity main = signIn();
        RecyclerView list = notifications(main, R.id.notificationBtn);
        tap(row(list, "New email from Olivia Bennett").findViewById(R.id.top));

        View email = screen(main, "EmailReadFragment").getView();
        waitFor(() -> text(email, R.id.bodyText).equals("Thank you! What are the startup costs?"));
        waitFor(() -> text(main.findViewById(R.id.badge), R.id.badgeCount).equals("5"));
    }

    @Test
    public void aRowUsedAgainShowsTheIconAndDateOfItsNotification() {
        MainActivity main = signIn();
        RecyclerView list = notifications(main, R.id.notificationBtn);
        Notification call = new Notification();
        call.setType("CALL");
        call.setMessage("Missed call from Olivia Bennett");
        call.setDate("");
        // The call notification is placed first and the list's first real notification second, so
        // the view that showed the call row is later rebound to an item that has a date.
        list.setAdapter(new NotificationAdapter(main, Arrays.asList(call, ((NotificationAdapter) list.getAdapter()).getItem(0))));
        // The view bound at position 0 is rebound to position 1. Icon and date must be visible for
        // the second item whatever the call row set on them.
        View row = recycled(list, 0, 1);
        assertTrue(shown(row.findViewById(R.id.icon)));
        assertTrue(shown(row.findViewById(R.id.date)));
    }
}
