// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging): a push's data and notification.
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = new HashMap<>(data);
        this.notification = notification;
    }

    public Map<String, String> getData() { return data; }

    static final String EXTRA_TITLE = "gcm.notification.title";
    static final String EXTRA_BODY = "gcm.notification.body";

    /** The intent that delivers this message to the app's messaging service (data as extras). */
    Intent toIntent() {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        for (Map.Entry<String, String> e : data.entrySet()) intent.putExtra(e.getKey(), e.getValue());
        if (notification != null) intent.putExtra(EXTRA_TITLE, notification.title).putExtra(EXTRA_BODY, notification.body);
        return intent;
    }

    /** The message an intent of toIntent() carries. */
    static RemoteMessage fromIntent(Intent intent) {
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent.getExtras();
        if (extras != null) for (String key : extras.keySet()) {
            // FCM's getData also leaves out keys starting with "google." or "gcm." and reserved
            // ones such as "from"; this stub drops only notification keys.
            if (!key.startsWith("gcm.notification.")) data.put(key, String.valueOf(extras.get(key)));
        }
        boolean hasNotification = intent.hasExtra(EXTRA_TITLE) || intent.hasExtra(EXTRA_BODY);
        return new RemoteMessage(data, hasNotification
                ? new Notification(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_BODY)) : null);
    }

    /** The notification payload, or null for a data-only push. */
    public Notification getNotification() { return notification; }

    /**
     * Holds title and body only; FCM's Notification also has icon, image URL and channel.
     */
    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() { return title; }
        public String getBody() { return body; }
    }
}
