/*
 * Manages an app-private directory under the context's files directory, with a model subdirectory
 * beneath it, and copies files out of the APK assets into it. The path getters create their
 * directory on demand and return an absolute path ending in a slash, or an empty string when the
 * context is null or creation fails, so callers must check for empty. copyAssetFiles builds each
 * destination by appending to dstdir, so it expects a directory path with a trailing slash, such
 * as getResourcepath returns. The copy methods report 0 or -1 instead of throwing.
 */
package jp.co.weltalin.android.yjvoice;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalData {

    private static final String YJVOICE_DIR = "yjvoice";
    private static final String MODEL_DIR = "model";
    private static final String TAG = "YJVOICE:LocalData";

    /**
     * ローカル情報格納用ディレクトリパスを取得
     * @param context コンテキスト
     * @return 絶対パス
     */
    public static String getLocalpath(Context context) {

        String path = "";

        // A null context yields an empty path instead of an exception.
        if (context != null) {
            path = context.getFilesDir().getAbsolutePath() + '/' + YJVOICE_DIR + '/';

            File dir = new File(path);
            if (!dir.exists()) {
                // mkdir creates only the last path segment, which is enough because getFilesDir
                // returns an existing directory; on failure the empty path is how callers learn of
                // the error.
                if (!dir.mkdir()) {
                    path = "";
                    String msg = "error: failed in mkdir. path:" + dir;
                }
            }
        }

        return path;
    }

    /**
     * リソースデータ格納用ディレクトリパスを取得
     * @param context コンテキスト
     * @return 絶対パス
     */
    public static String getResourcepath(Context context) {

        String path = "";
        String lpath;

        // The local directory must exist first, because mkdir below creates only the model
        // segment; the assignment inside the condition calls getLocalpath once and reuses its
        // result.
        if (context != null && (lpath = getLocalpath(context)) != null && !lpath.isEmpty())
        {
            // lpath already ends in '/', so for example <files>/yjvoice/ becomes
            // <files>/yjvoice/model/.
            path = lpath + MODEL_DIR + '/';

            File dir = new File(path);
            if (!dir.exists()) {
                if (!dir.mkdir()) {
                    path = "";
                    String msg = "error: failed in mkdir. path:" + dir;
                }
            }
        }

        return path;
    }

    public static boolean fileExists(String path) {
        if (path == null || path.isEmpty()){
            return false;
        }
        File file = new File(path);
        return file.exists();
    }

    /**
     * asset内のファイルを指定パスへコピー
     * @return 正常時 0、エラー時 -1
     */
    public static int copyAssetFile(Context context, String srcfilepath, String dstfilepath) {

        try {
            AssetManager assetManager = context.getResources().getAssets();
            // try-with-resources closes both streams even when a read or write throws; a missing
            // asset or a destination that cannot be opened ends up in the catch as an IOException.
            try (InputStream iStream = assetManager.open(srcfilepath);
                 OutputStream oStream = new FileOutputStream(dstfilepath)) {

                byte[] buffer = new byte[1024 * 100];
                int size = 0;
                // The loop ends when read returns -1 at end of stream. Each pass writes only the
                // size bytes just read, so a short final chunk is not padded.
                while (0 < (size = iStream.read(buffer))) {
                    oStream.write(buffer, 0, size);
                }
            }

        } catch ( IOException | NullPointerException ex ){
            return -1;
        }
        return 0;
    }

    public static int copyAssetFiles(Context context, String srcdir, String dstdir) {
        try {
            int res;
            AssetManager assetManager = context.getResources().getAssets();
            String[] files = assetManager.list(srcdir);
            // An asset directory with no entries is reported as an error, not as an empty copy.
            if (files.length <= 0) {
                return -1;
            } else {
                for (String name : files) {
                    // The source is joined with '/', while the destination is appended directly.
                    // With dstdir "/x/model/" and entry "a.bin", the copy goes from srcdir/a.bin
                    // to /x/model/a.bin.
                    String src = srcdir + "/" + name;
                    String dst = dstdir + name;
                    res = copyAssetFile(context, src, dst);
                    // The first failed copy aborts the rest, and the files already copied stay in
                    // place.
                    if (res != 0) {
                        return -1;

                    }
                }
            }
        } catch ( IOException | NullPointerException ex ){
            return -1;
        }
        return 0;
    }

    public static boolean deleteFile(String filepath) {

        if (filepath == null || filepath.isEmpty()) {
            return false;
        }

        File file = new File(filepath);
        // delete returns false both for a missing file and for one it could not remove, and it
        // does not remove a non-empty directory.
        return file.delete();
    }

    public static boolean deleteFiles(String dirpath) {

        if (dirpath == null || dirpath.isEmpty()) {
            return false;
        }

        File file = new File(dirpath);
        String[] files = file.list();
        // list returns null when dirpath is not a readable directory, which is reported as false.
        if (files == null) {
            return false;
        }
        // Only direct entries are deleted, and their results are ignored, so true means the
        // listing succeeded, not that every file was removed. Names are appended directly, so
        // dirpath must end with a separator.
        for (String name : files) {
            String file_path = dirpath + name;
            LocalData.deleteFile(file_path);
        }

        return true;
    }

}
