package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Firebase Cloud Messaging: one instance (l()) that keeps its auto-init flag (z) and
 * the topics subscribed (D).
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private boolean autoInit;
    private final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging l() {
        return instance;
    }

    public void z(boolean enabled) {
        autoInit = enabled;
    }

    public void D(String topic) {
        topics.add(topic);
    }
}
