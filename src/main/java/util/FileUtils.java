package util;

import java.io.File;

public final class FileUtils {

    private FileUtils() {}

    /** Deletes a file or a folder with everything in it. A null or missing file is left alone. */
    public static boolean deleteRecursive(File file) {
        if (file == null || !file.exists()) return false;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursive(child);
        }
        return file.delete();
    }
}
