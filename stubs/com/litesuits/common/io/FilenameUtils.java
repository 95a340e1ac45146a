// Local stand-in for litesuits-common's FilenameUtils: not the real library; hands on to
// commons-io's FilenameUtils.
package com.litesuits.common.io;

public class FilenameUtils {

    private FilenameUtils() {
    }

    public static String getName(String filename) {
        return org.apache.commons.io.FilenameUtils.getName(filename);
    }
}
