/*
 * Deletes a file, or a directory tree, bottom up.
 */
package com.brameza.xuepay.sdu.utils;

import java.io.File;

public class FileUtils {

    /** Deletes the file, or the directory with everything in it. */
    public static boolean deleteDir(File dir) {
        // listFiles returns null for a plain file, which then goes straight to delete.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        // Reports only whether this entry was deleted; a child that could not be deleted makes the
        // directory delete fail.
        return dir.delete();
    }
}
