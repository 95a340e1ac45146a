// Local stand-in for Firebase Realtime Database: not the real library. The local tree never
// cancels a listener, so no error is ever delivered.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
