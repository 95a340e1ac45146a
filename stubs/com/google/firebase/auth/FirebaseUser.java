// Local stand-in for Firebase Authentication: not the real library. The one local user, with
// fixed values and no phone number.
package com.google.firebase.auth;

public class FirebaseUser {

    FirebaseUser() {
    }

    public String getUid() {
        return "local-user";
    }

    public String getDisplayName() {
        return "Local User";
    }

    public String getEmail() {
        return "local-user@localhost";
    }

    public String getPhoneNumber() {
        return null;
    }
}
