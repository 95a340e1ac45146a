// Local stand-in for Firebase Storage: not the real library. A path to a file in the local
// storage folder; every operation runs at once and returns an already finished Task. Like the
// app's backend, an upload of <dir>/<name> also writes the thumbnail <dir>/thumb_<name> (here a
// copy of the same bytes, not resized), except for a name that already starts with thumb_.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private final File root;
    private final String path;

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String childPath = (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(root, childPath);
    }

    private File file() {
        return new File(root, path);
    }

    public UploadTask putBytes(byte[] bytes) {
        try {
            file().getParentFile().mkdirs();
            Files.write(file().toPath(), bytes);
            // the backend's step after an upload: the thumb_ copy beside the uploaded file
            if (!file().getName().startsWith("thumb_")) {
                Files.write(new File(file().getParentFile(), "thumb_" + file().getName()).toPath(), bytes);
            }
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(this)));
        } catch (IOException e) {
            // Failures come as a plain IOException here, where Firebase fails with a
            // StorageException.
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
    }

    /**
     * Takes file: uris only.
     */
    public UploadTask putFile(Uri uri) {
        try {
            return putBytes(Files.readAllBytes(new File(uri.getPath()).toPath()));
        } catch (IOException e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
    }

    public FileDownloadTask getFile(File destinationFile) {
        try {
            Files.copy(file().toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new FileDownloadTask(Tasks.forResult(new FileDownloadTask.TaskSnapshot()));
        } catch (IOException e) {
            return new FileDownloadTask(Tasks.<FileDownloadTask.TaskSnapshot>forException(e));
        }
    }

    /**
     * The file: uri of the stored file.
     */
    public Task<Uri> getDownloadUrl() {
        if (!file().isFile()) {
            return Tasks.forException(new FileNotFoundException(path));
        }
        return Tasks.forResult(Uri.fromFile(file()));
    }

    public Task<Void> delete() {
        // A missing file fails with FileNotFoundException here, where Firebase fails with a
        // StorageException whose code says the object was not found.
        if (!file().delete()) {
            return Tasks.forException(new FileNotFoundException(path));
        }
        return Tasks.forResult(null);
    }
}
