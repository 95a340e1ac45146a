// Local stand-in for Firebase Storage: not the real library. Names the stored file an upload made.
package com.google.firebase.storage;

public class StorageMetadata {

    /**
     * Only the reference here; Firebase's metadata also has name, size and type.
     */
    private final StorageReference reference;

    StorageMetadata(StorageReference reference) {
        this.reference = reference;
    }

    public StorageReference getReference() {
        return reference;
    }
}
