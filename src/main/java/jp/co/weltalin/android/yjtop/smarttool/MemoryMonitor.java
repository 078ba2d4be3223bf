package jp.co.weltalin.android.yjtop.smarttool;

import android.app.ActivityManager;
import android.content.Context;

import jp.co.weltalin.android.yjtop.YJAApplication;

/**
 * Reads the device memory from the system's {@link ActivityManager}; {@link #update()} hands the
 * reading to the listener.
 */
public class MemoryMonitor extends MemoryObserver {

    private final Context context;

    public MemoryMonitor(Context context) {
        this.context = context.getApplicationContext();
    }

    public void update() {
        notifyStatus(readMemoryInfo(context));
    }

    /** The application's reading; null when the system gives no total. */
    public static MemoryStatus readMemoryInfo() {
        return readMemoryInfo(YJAApplication.getAppContext());
    }

    static MemoryStatus readMemoryInfo(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info.totalMem > 0 ? new MemoryStatus(info) : null;
    }
}
