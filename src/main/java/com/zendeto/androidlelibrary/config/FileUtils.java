/*
 * Deletes files and whole directory trees, logging failures instead of throwing. deleteFile
 * reports whether the file is gone; deleteRecursive returns nothing.
 */
package com.zendeto.androidlelibrary.config;

import com.bugfender.sdk.MyBugfender;

import java.io.File;

public final class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    private FileUtils() {
    }

    /**
     * Deletes a file. A non-empty extension deletes only a file whose name ends with it.
     *
     * @return true when the file no longer exists.
     */
    public static boolean deleteFile(File file, String extension) {
        try {
            if (file == null || !file.exists()) {
                return true;
            }
            // A file that exists but lacks the extension is kept and reported false, so "a.txt"
            // with ".jpg" gives false; a null or empty extension lets any file be deleted.
            if (extension != null && !extension.isEmpty() && !file.getName().endsWith(extension)) {
                return false;
            }
            return file.delete();
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return false;
    }

    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null || !fileOrDirectory.exists()) {
            return;
        }
        // Children go first, since File.delete fails on a directory that is not empty.
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        if (!fileOrDirectory.delete()) {
            MyBugfender.Log.d(TAG, "Not deleted: " + fileOrDirectory.getAbsolutePath());
        }
    }
}
