/*
 * Helps share an image file: a path becomes a File, and the decoded image is copied into the
 * device gallery so that another app can get a content URI for it.
 */
package com.zendevik.tattoodesign.helper;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class FileDirHelper {

    public File getFile(String path) {
        return new File(path);
    }

    /**
     * A content URI of a new gallery entry holding the image, to hand it to another app: a file
     * URI given to another app throws FileUriExposedException on Android 7 and newer. The entry
     * is stored as a JPEG.
     */
    public Uri getContentUri(Context context, File file) {
        // An unreadable file makes decodeFile return null, and a failed insert makes insertImage
        // return null; either case ends in a NullPointerException from Uri.parse. Each call adds
        // one more gallery entry.
        return Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(),
                BitmapFactory.decodeFile(file.getAbsolutePath()), "", null));
    }

    public boolean isExternalStorageAvaiable() {
        // Only MEDIA_MOUNTED counts, so a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
