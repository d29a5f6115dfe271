// Stand-in for Firebase's instance id (com.google.firebase.iid.FirebaseInstanceId): not served at
// the version these files use. The token is made here, a random UUID kept for the app's process,
// not issued by a server.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null here; Firebase's gives null until a token is ready.
     */
    public synchronized String getToken() {
        if (token == null)
            token = UUID.randomUUID().toString();
        return token;
    }
}
