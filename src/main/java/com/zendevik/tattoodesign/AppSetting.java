/*
 * Holds app-wide static settings and builds the app's folder, named tattoodesign, under the public
 * DCIM directory.
 */
package com.zendevik.tattoodesign;

import android.os.Environment;

import java.io.File;

public class AppSetting {

    public static String[] status_allow = {"show", "recent"};
    public static int progress_bar_color = 266094109;
    public static String PUSH_TYPE = null;

    public static String SharePrefName = "tattoodesign";

    public static boolean DEBUG = false;

    public File getMediaStorageDir() {
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "tattoodesign");
        // mkdirs also creates missing parent folders; the path is returned whether or not the
        // folder now exists.
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        return mediaStorageDir;
    }

}
