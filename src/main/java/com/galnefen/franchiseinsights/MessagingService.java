package com.galnefen.franchiseinsights;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives push messages. A message's data keys type, data (the JSON payload) and title are kept
 * in the default preferences as pushType, pushData and pushTitle, where LoginActivity and
 * MainActivity read them on start to open the lead, text or email.
 */
public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pushType", data.get("type"));
        editor.putString("pushData", data.get("data"));
        editor.putString("pushTitle", data.get("title"));
        editor.commit();
    }
}
