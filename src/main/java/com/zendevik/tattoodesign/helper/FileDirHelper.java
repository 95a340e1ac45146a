package com.zendevik.tattoodesign.helper;

import android.os.Environment;

import java.io.File;

public class FileDirHelper {

    public File getFile(String path) {
        return new File(path);
    }

    public boolean isExternalStorageAvaiable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
