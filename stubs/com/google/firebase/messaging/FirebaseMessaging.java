// Stand-in for Firebase's messaging (com.google.firebase.messaging.FirebaseMessaging): not served at
// the version these files use. The topics that the app subscribes to are kept here for the app's
// process, not on a server; a message sent to a topic (from "/topics/" + topic) reaches the app
// (FirebaseMessagingService.deliver) only while it is subscribed to that topic.
package com.google.firebase.messaging;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = ConcurrentHashMap.newKeySet();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Takes any name; Firebase throws on an invalid topic name.
     */
    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    public boolean reaches(String from) {
        return from != null && from.startsWith("/topics/") && topics.contains(from.substring("/topics/".length()));
    }
}
