// Local stand-in for Firebase Storage: not the real library; keeps the files in a
// "firebase-storage" folder under java.io.tmpdir (on Android that is the app's cache dir).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final File root = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");

    /**
     * Needs no initialized FirebaseApp here, where Firebase throws IllegalStateException without
     * one.
     */
    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(root, "");
    }
}
