package jp.co.weltalin.android.yjtop.smarttool;

import android.app.ActivityManager;

import jp.co.weltalin.android.yjtop.R;

/**
 * One reading of the device memory (the system's available and total memory). The level grades
 * the free share: 1 plenty (50% or more), 2 normal (20% or more), 3 low; the memory views switch to
 * their warning look above 2.
 */
public class MemoryStatus {

    private final long availableBytes;
    private final long totalBytes;

    public MemoryStatus(ActivityManager.MemoryInfo info) {
        availableBytes = info.availMem;
        totalBytes = info.totalMem;
    }

    /** The free share in percent, e.g. 1.5 GB of 4 GB gives 37. */
    public int getFreePercent() {
        return (int) (availableBytes * 100 / totalBytes);
    }

    /** The available memory in MB. */
    public int getAvailableMemory() {
        return (int) (availableBytes / (1024 * 1024));
    }

    public int getLevel() {
        int free = getFreePercent();
        return free >= 50 ? 1 : (free >= 20 ? 2 : 3);
    }

    /** The status message of the smart tool screen. */
    public int getMessageResId() {
        int level = getLevel();
        return level == 1 ? R.string.smarttool_memory_status_good
                : (level == 2 ? R.string.smarttool_memory_status_normal : R.string.smarttool_memory_status_low);
    }

    /** The short label of the tool strip's smart tool tile. */
    public int getTextResId() {
        return getMessageResId();
    }
}
