/*
 * Stand-in for Firebase Cloud Messaging's client. It hands out this installation's registration
 * token, later and off the calling thread as Firebase does, and keeps the topics subscribed to;
 * Google's servers are not reachable here.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /**
     * Drawn anew in each process, so it changes on every restart, whereas a Firebase token
     * persists across restarts.
     */
    private final String token = UUID.randomUUID().toString().replace("-", "");
    private final Set<String> topics = new TreeSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        final Task<String> task = new Task<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                task.complete(token, null);
            }
        }).start();
        return task;
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return new Task<>(null, null);
    }

    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return new Task<>(null, null);
    }

    /** The topics this installation receives, as the messaging server would hold them. */
    public synchronized Set<String> getTopics() {
        return new TreeSet<>(topics);
    }
}
