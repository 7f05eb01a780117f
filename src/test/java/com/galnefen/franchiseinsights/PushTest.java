package com.galnefen.franchiseinsights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.galnefen.franchiseinsights.Fragments.EmailReadFragment;
import com.galnefen.franchiseinsights.Fragments.ProspectsProfileFragment;
import com.galnefen.franchiseinsights.Fragments.TextMessageFragment;
import com.galnefen.franchiseinsights.Objects.ChatBubble;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Push deep links: the app's MessagingService keeps a message, and the next start (sign-in ->
 * MainActivity) opens what it points at. Payloads are shaped as NotificationAdapter reads them,
 * for seed prospect 2001 (Olivia Bennett, franchise 101 on site 4).
 */
public class PushTest extends AppTest {
    static final String OLIVIA = "\"prospect_id\":\"2001\",\"user_account_id\":\"501\",\"history_id\":\"1001\","
            + "\"first_name\":\"Olivia\",\"last_name\":\"Bennett\",\"site_id\":\"4\",\"fbo_id\":\"101\"";

    /** Hands a data message to the app's service as FCM does. */
    static void receive(String type, String data) {
        MessagingService service = Robolectric.setupService(MessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("type", type).addData("data", data).addData("title", "New " + type).build());
    }

    /** Signs in and waits until the start has opened a screen of the given class. */
    static <T extends Fragment> T startOpens(Class<T> screen) {
        MainActivity main = signIn();
        Fragment[] shown = new Fragment[1];
        waitFor(() -> screen.isInstance(shown[0] = main.getFragmentManager().findFragmentById(R.id.fragment_container))
                && shown[0].getView() != null);
        return screen.cast(shown[0]);
    }

    @Test
    public void leadPushOpensProfileOnceOnNextStart() {
        receive("lead", "{" + OLIVIA + "}");
        ProspectsProfileFragment profile = startOpens(ProspectsProfileFragment.class);
        TextView name = profile.getView().findViewById(R.id.name);
        waitFor(() -> name.getText().toString().equals("Olivia Bennett"));

        // The link was followed: a later start shows the dashboard.
        MainActivity main = signIn();
        waitFor(() -> true);
        assertNull(main.getFragmentManager().findFragmentById(R.id.fragment_container));
    }

    @Test
    public void textPushOpensThreadAfterPhoneLookup() {
        receive("incomingText", "{" + OLIVIA + "}");
        TextMessageFragment thread = startOpens(TextMessageFragment.class);
        assertEquals("Olivia Bennett", ((TextView) thread.getView().findViewById(R.id.nameText)).getText().toString());
        ListView messages = thread.getView().findViewById(R.id.messageList);
        waitFor(() -> messages.getCount() > 0);
        ChatBubble last = (ChatBubble) messages.getItemAtPosition(messages.getCount() - 1);
        assertEquals("Tomorrow after 3pm works for me.", last.getContent());
    }

    @Test
    public void emailPushOpensTheConversation() {
        // 1005: the id the stand-in gives Olivia's seed conversation.
        receive("incomingEmail", "{" + OLIVIA + ",\"conversation_id\":\"1005\"}");
        EmailReadFragment email = startOpens(EmailReadFragment.class);
        TextView body = email.getView().findViewById(R.id.bodyText);
        waitFor(() -> body.getText().toString().equals("Thank you! What are the startup costs?"));
        assertEquals("RE: Welcome to Maple Leaf Tutoring",
                ((TextView) email.getView().findViewById(R.id.subjectText)).getText().toString());
    }

    @Test
    public void unknownTypeOrBrokenPayloadLeavesDashboard() {
        receive("promo", "{" + OLIVIA + "}");
        MainActivity main = signIn();
        waitFor(() -> true);
        assertNull(main.getFragmentManager().findFragmentById(R.id.fragment_container));

        receive("lead", "{\"prospect_id\":\"2001\"");
        main = signIn();
        waitFor(() -> true);
        assertNull(main.getFragmentManager().findFragmentById(R.id.fragment_container));
    }
}
