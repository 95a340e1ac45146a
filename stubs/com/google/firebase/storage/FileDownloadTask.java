// Local stand-in for Firebase Storage: not the real library. The finished result of getFile.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    FileDownloadTask(Task<TaskSnapshot> task) {
        super(task);
    }

    /**
     * Unlike Firebase's, this snapshot carries no byte counts.
     */
    public static class TaskSnapshot {
    }
}
