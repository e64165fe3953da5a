package com.google.android.gms.games;

/**
 * Stand-in for Play Games' events client; the code only holds it.
 */
public class EventsClient {
    EventsClient() {
    }
}
