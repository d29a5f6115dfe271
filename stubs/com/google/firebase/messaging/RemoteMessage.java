// Stand-in for Firebase's RemoteMessage: not served at the version these files use. A message that a
// test or a run hands to FirebaseMessagingService.deliver; getNotification() is null for a data-only
// message.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String from, Map<String, String> data, String notificationBody) {
        this.from = from;
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = (notificationBody == null) ? null : new Notification(notificationBody);
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getFrom() {
        return from;
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * Holds only a body; Firebase's Notification also has getTitle and others.
     */
    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
