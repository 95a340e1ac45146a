// Local stand-in for Firebase Authentication: not the real library; no sign-in server, one local
// user is always signed in.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final FirebaseUser currentUser = new FirebaseUser();

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
