// Stand-in for Firebase's instance id (com.google.firebase.iid.FirebaseInstanceId): not served at
// the version these files use. The token is made here, a random UUID kept for the app's process,
// not issued by a server. a() is getInstance(), b() getToken().
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId a() {
        return INSTANCE;
    }

    public synchronized String b() {
        if (token == null)
            token = UUID.randomUUID().toString();
        return token;
    }
}
