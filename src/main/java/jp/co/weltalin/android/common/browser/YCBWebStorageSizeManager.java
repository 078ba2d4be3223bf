package jp.co.weltalin.android.common.browser;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

/**
 * Decides how much disk the WebView's application cache may use: a quarter of the storage
 * limit, the limit being the smaller of half the free space and an eighth of the file system,
 * and never less than what the cache already holds.
 */
public class YCBWebStorageSizeManager {

    /** Size of the file system and its free space. */
    public interface DiskInfo {
        long getFreeSpaceSizeBytes();

        long getTotalSizeBytes();
    }

    /** Size of the application cache already on disk. */
    public interface AppCacheInfo {
        long getAppCacheSizeBytes();
    }

    public static class StatFsDiskInfo implements DiskInfo {
        private final StatFs mFs;

        public StatFsDiskInfo(String path) {
            mFs = new StatFs(path);
        }

        @Override
        public long getFreeSpaceSizeBytes() {
            return mFs.getAvailableBytes();
        }

        @Override
        public long getTotalSizeBytes() {
            return mFs.getTotalBytes();
        }
    }

    public static class WebKitAppCacheInfo implements AppCacheInfo {
        private static final String APPCACHE_FILE = "ApplicationCache.db";
        private final String mAppCachePath;

        public WebKitAppCacheInfo(String path) {
            mAppCachePath = path;
        }

        @Override
        public long getAppCacheSizeBytes() {
            File file = new File(mAppCachePath + File.separator + APPCACHE_FILE);
            return file.length();
        }
    }

    private final long mGlobalLimit;
    private final long mAppCacheMaxSize;

    public YCBWebStorageSizeManager(Context context, DiskInfo diskInfo, AppCacheInfo appCacheInfo) {
        mGlobalLimit = Math.min(diskInfo.getFreeSpaceSizeBytes() / 2, diskInfo.getTotalSizeBytes() / 8);
        mAppCacheMaxSize = Math.max(mGlobalLimit / 4, appCacheInfo.getAppCacheSizeBytes());
    }

    public long getAppCacheMaxSize() {
        return mAppCacheMaxSize;
    }

    public long getGlobalLimit() {
        return mGlobalLimit;
    }
}
