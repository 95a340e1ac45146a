// Local stand-in for Firebase Storage: not the real library. The finished result of putBytes or
// putFile.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask(Task<TaskSnapshot> task) {
        super(task);
    }

    public static class TaskSnapshot {

        private final StorageReference reference;

        TaskSnapshot(StorageReference reference) {
            this.reference = reference;
        }

        /**
         * Only metadata here; Firebase's snapshot also has byte counts.
         */
        public StorageMetadata getMetadata() {
            return new StorageMetadata(reference);
        }
    }
}
