/*
 * Keeps decoded bitmaps in a process-wide LRU cache bounded in bytes, guarded by synchronizing on
 * the cache object. It also manages the on-disk image cache directory from YFileTools. Memory
 * entries use keys built by key(). Disk clean-up runs on YJABackgroundHandler, either wiping and
 * recreating the directory or deleting files past a 7-day age. deleteFileCache removes a single
 * file named by the MD5 digest of its URL.
 */
package jp.co.weltalin.android.yjtop2.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import jp.co.weltalin.android.yjtop.common.YDigest;
import jp.co.weltalin.android.yjtop.common.YFileTools;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;

public class ImageCache {

    /**
     * Cache budget in bytes: one eighth of the heap limit (256 MB gives 32 MB), or 4 MB when the
     * runtime reports no limit. The static block must stay above sCache, whose initializer reads
     * this value.
     */
    private static int MAX_CACHE_SIZE;

    static {

        long maxMemory = Runtime.getRuntime().maxMemory();
        if( maxMemory == Long.MAX_VALUE ){
            MAX_CACHE_SIZE = 4 * 1024 * 1024; // 4MB
        } else {
            MAX_CACHE_SIZE = (int)(maxMemory/8);
        }
    }

    private static final BitmapLruCache sCache = new BitmapLruCache(MAX_CACHE_SIZE);

    /**
     * 画像キャッシュ追加
     *
     * @param key キャッシュキー
     * @param bitmap Bitmap
     */
    public static final void addCache(String key, Bitmap bitmap) {

        if( key == null || bitmap == null ) return;

        synchronized (sCache) {
            // A new key is stored. An existing key is replaced only by a different Bitmap
            // instance, while get on the same instance just marks it recently used.
            if (!sCache.snapshot().containsKey(key)) {
                sCache.put(key, bitmap);
            } else {
                if (sCache.get(key) != bitmap) {
                    sCache.put(key, bitmap);
                }
            }
        }
    }

    /** 画像キャッシュ取得. */
    public static final Bitmap getCache(String key){

        if( key == null ) return null;

        synchronized( sCache ){
            Bitmap bitmap = sCache.get( key );
            // A recycled bitmap can't be drawn, so it is treated as a miss and dropped from the
            // cache.
            if( bitmap != null && !bitmap.isRecycled() ){

                // キャッシュからデータがとれた場合
                return bitmap;
            } else {

                // データがなかった場合か、リサイクルされていた場合
                sCache.remove( key );   // 一応remove
            }
        }
        return null;
    }

    /** 画像キャッシュを全件クリア. */
    public static final void clearCache() {

        synchronized (sCache) {
            sCache.evictAll();
        }
    }

    /**
     * 画像キャッシュのストレージを全件クリア.
     */
    public static final void clearImageCacheStorage(){

        YJABackgroundHandler.execute(new Runnable() {
            @Override
            public void run() {

                String dir = YFileTools.getImageCacheDir();
                YFileTools.deleteDir(dir);
                YFileTools.makeDirs(dir);
            }
        });
    }

    /** 期限切れ画像キャッシュを削除. */
    public static final void removeExpireCache(){

        YJABackgroundHandler.execute(new Runnable() {
            @Override
            public void run() {

                removeExpireCacheInner( null );
            }
        });
    }

    /** 期限切れ画像キャッシュを削除. */
    static void removeExpireCacheInner( String dirname ){

        File dir = null;
        // A null name selects YFileTools.getImageCacheDir(); any other value is used as the
        // directory path.
        if( dirname == null ){
            final String filepath = YFileTools.getImageCacheDir();
            dir = new File( filepath );
        } else {
            dir = new File( dirname );
        }

        if( dir.exists() ){

            File[] files = dir.listFiles();
            for( File file : files ){

                if( !file.exists() || !file.isFile()){
                    continue;
                }

                // 期限切れの判定(7日)
                if( !YFileTools.isValidCache( file, 7 * 24 * 60 * 60 * 1000L) ){

                    // Files that fail the 7-day (604,800,000 ms) validity check are deleted unless
                    // they are not writable. Subdirectories and vanished entries are skipped.
                    if( !file.canWrite() ){
                        continue;
                    }

                    file.delete();
                }
            }
        }
    }

    static class BitmapLruCache extends LruCache<String, Bitmap> {

        public BitmapLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Entry size is the bitmap's byte count, row bytes times height, so the max size is a
            // byte limit; a 100x100 ARGB_8888 bitmap weighs 40,000.
            return value.getRowBytes() * value.getHeight();
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        }
    }

    public static String key(final String imageUrl, final int width, final int height) {

        return String.format("%s*%d*%d", imageUrl, width, height);
    }

    /**
     *
     * 画像のファイルキャッシュ削除
     *
     * @param urlString キャッシュ取得用URLの文字列
     */
    public static void deleteFileCache(String urlString) {

        URL url;
        try {
            // A malformed URL returns silently. Otherwise the file name is the MD5 digest of
            // url.toString() inside the image cache directory.
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            return;
        }

        String digest = YDigest.md5(url.toString());
        String filepath = YFileTools.getImageCacheDir();

        File file = new File(filepath, digest);
        file.delete();
    }
}
