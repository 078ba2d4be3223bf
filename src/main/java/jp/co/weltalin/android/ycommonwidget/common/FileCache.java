/*
 * Stores byte arrays as files named by an encoded key under an optional subdirectory of the app's
 * cache directory, and reads, checks, dates and deletes them. Paths come from getFilePath, which
 * encodes the key and appends it to getBaseDir. The Context is held in a static field set by the
 * constructor, so an instance must be created before any static method is used, and every instance
 * shares that setting.
 */
package jp.co.weltalin.android.ycommonwidget.common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;

/**
 * キャッシュに使用するクラスです。
 */
public class FileCache {
    /**
     * Read by getBaseDir; it stays null until a FileCache is constructed.
     */
    private static Context appContext;
    private static boolean useCacheDir = false;
    
    /**
     * コンストラクタ
     */
    public FileCache(Context context) {
        appContext = context;
        useCacheDir = true;
    }
    /**
     * キャッシュがあるかを確かめます。
     *
     * @param key キー
     * @param subdir キャッシュのサブディレクトリ名
     * @return 存在=true
     */
    public static boolean exists2(String key, String subdir) {
        String path = getFilePath(key, subdir);
        File file = new File(path);        
        return file.exists();
    }
    /**
     * save
     *
     * @param key キー
     * @param subdir キャッシュのサブディレクトリ名
     * @param value バイト配列
     * @return true
     */
    public static boolean save(String key, String subdir, byte[] value) {
        try {
            String filename = getFilePath(key, subdir);
            // 保存先フォルダのパスを取り出す
            String path = filename.substring(0, filename.lastIndexOf("/"));
            File folder = new File(path);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File file = new File(filename);
            FileOutputStream stream = new FileOutputStream(file);
            try {
                stream.write(value);
                stream.flush();
            } finally {
                stream.close();
            }
        } catch (Exception e) {
            // Failures are only printed, so save returns true whether or not the bytes reached
            // disk.
            e.printStackTrace();
        }
        return true;
    }
    /**
     * deleteRecursive
     *
     * @param fileOrDirectory ファイルor ディレクトリ
     * @return true=正常
     */
    private boolean deleteRecursive(String fileOrDirectory) {
        File fileOrDirectory2 = new File(fileOrDirectory);
        // list() yields null for a plain file, so files skip the loop and are deleted directly;
        // directories have their entries deleted depth-first, stopping at the first failure.
        String[] fileList = fileOrDirectory2.list();
        if (fileList != null) {
            for (int i = 0; i < fileList.length; i++) {
                if (!deleteRecursive(fileOrDirectory2 + "/" + fileList[i])) {
                    return false;
                }
            }
        }
        return fileOrDirectory2.delete();
    }
    /**
     * load
     *
     * @param key キー
     * @param subdir キャッシュのサブディレクトリ名
     * @return バイト配列(存在しない場合・失敗時はnull)
     */
    public static byte[] load(String key, String subdir) {
        InputStream in;
        try {
            String path = getFilePath(key, subdir);
            File file = new File(path);
            if(file.exists()) {
                in = new FileInputStream(file);
                // readAll closes the stream; a missing file or a read error gives null.
                return StreamUtil.readAll(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * clear
     *
     * @param subdir キャッシュのサブディレクトリ名
     * @return true=正常
     */
    public final boolean clear(String subdir) {
        // The directory itself is removed too, and with a null subdir the path is the whole base
        // directory.
        return deleteRecursive(getBaseDir(subdir));
    }
    /**
     * ベースディレクトリの取得
     *
     * @param subdir キャッシュのサブディレクトリ名
     * @return ディレクトリパス
     */
    private static String getBaseDir(String subdir) {
        String baseDir = null;
        // After construction this is true, so the app cache directory is used.
        if (useCacheDir) {
            baseDir = appContext.getCacheDir().getAbsolutePath() + "/";            
        } else {
            baseDir = appContext.getFilesDir().getPath() + "/";
        }
        
        if (subdir != null) {
            baseDir += subdir + "/";
        }
        return baseDir;
    }
    /**
     * 最終更新日時
     *
     * @param key キー
     * @param subdir キャッシュのサブディレクトリ名
     * @return 最終更新日時
     */
    public static Date getLastModified(String key, String subdir) {
        String filename = getFilePath(key, subdir);
        File file = new File(filename);
        // File.lastModified gives 0 for a missing file, so that case yields the epoch rather than
        // null.
        return new Date(file.lastModified());
    }
    /**
     * 内部で使用する保存先パスを取得します
     *
     * @param key : キー
     * @param subdir : サブディレクトリ
     * @return パス
     */
    private static String getFilePath(String key, String subdir)
    {
        String filename;
        try {
            filename = CacheKeyEncoder.encode(key);
        } catch (Exception e) {
            e.printStackTrace();
            // A key the encoder rejects gives a null path.
            return null;
        }
        return getBaseDir(subdir) + filename;
    }
}
