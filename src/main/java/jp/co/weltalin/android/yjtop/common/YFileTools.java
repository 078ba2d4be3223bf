package jp.co.weltalin.android.yjtop.common;

import java.io.File;

import jp.co.weltalin.android.yjtop.YJAApplication;

/**
 * The old image cache's files: the folder under the app's cache, and its upkeep.
 */
public final class YFileTools {

    private YFileTools() {
    }

    /** The image cache folder (made when missing), ending with a separator. */
    public static String getImageCacheDir() {
        final File dir = new File(YJAApplication.getAppContext().getCacheDir(), "image");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    public static void makeDirs(String path) {
        new File(path).mkdirs();
    }

    /** Deletes the folder and everything in it. */
    public static void deleteDir(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        final File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** True when the file exists and was written less than maxAgeMillis ago. */
    public static boolean isValidCache(File file, long maxAgeMillis) {
        final long age = System.currentTimeMillis() - file.lastModified();
        return file.exists() && age >= 0 && age < maxAgeMillis;
    }
}
