/*
 * Helpers for files in the app's private files directory. findFile and isFileMissing append ".txt"
 * to the given name, while renameFile uses its names exactly as given.
 */
package com.util.files;

import android.content.Context;

import java.io.File;

public class FileHelper {
    public static String toTxtFileName(String fileName) {
        return fileName + ".txt";
    }

    public static boolean isFileMissing(Context context, String fileName) {
        return findFile(context, fileName) == null;
    }

    public static boolean renameFile(Context context, String fromFileName, String toFileName) {
        boolean result = false;
        File fileFrom = new File(context.getFilesDir() + File.separator + fromFileName);
        File fileTo = new File(context.getFilesDir() + File.separator + toFileName);
        // Without a source file no rename is tried and false is returned, and renameTo also gives
        // false when it fails.
        if (fileFrom.exists()) {
            result = fileFrom.renameTo(fileTo);
        }
        return result;
    }

    public static boolean deleteFile(File file) {
        // A null file counts as already deleted and yields true, but a file that does not exist
        // yields false.
        if (file == null) {
            return true;
        } else {
            if (file.exists()) {
                return file.delete();
            } else {
                return false;
            }
        }
    }

    public static File findFile(Context context, String fileName) {
        // For "notes" this resolves notes.txt inside the files directory.
        File file = context.getFileStreamPath(toTxtFileName(fileName));
        if (!file.exists()) {
            return null;
        }
        return file;
    }
}
