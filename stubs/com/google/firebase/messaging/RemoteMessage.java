/*
 * Stand-in for the Firebase messaging client's RemoteMessage: what the app reads of a pushed
 * message. The host builds it with the public constructors.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Notification notification;
    private final long sentTime;
    private final Map<String, String> data;

    public RemoteMessage(String from, Notification notification, long sentTime, Map<String, String> data) {
        this.from = from;
        this.notification = notification;
        this.sentTime = sentTime;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public Notification getNotification() {
        return notification;
    }

    public long getSentTime() {
        return sentTime;
    }

    /**
     * Returns the constructor's map, possibly null; Firebase's own getData returns an empty map
     * when a message carries no data.
     */
    public Map<String, String> getData() {
        return data;
    }

    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
