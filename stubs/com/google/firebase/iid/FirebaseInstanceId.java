/*
 * Stand-in for the Firebase messaging client's FirebaseInstanceId (the real one needs Google Play
 * services and the messaging servers). The token is made once, at random, for this install's
 * process and kept until it ends.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
