/*
 * Frees memory by asking the system, on a worker thread, to kill the background processes of other
 * packages. It then sends ACTION_OPTIMIZED on the main thread after a fixed delay. The delay is
 * counted from execute(), not from the end of the kill loop, so the broadcast does not wait for
 * it. MemoryOptimizeDialogFragment listens for that action.
 */
package jp.co.weltalin.android.yjtop.smarttool;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Frees memory: ends the background processes of the other apps, then, once the given time has
 * passed, tells the screen ({@link #ACTION_OPTIMIZED}, inside the app) that the new reading can be
 * shown.
 */
public class OptimizeTask {

    public static final String ACTION_OPTIMIZED = "jp.co.weltalin.android.yjtop.smarttool.ACTION_OPTIMIZED";

    private final Context context;
    private final long durationMillis;

    public OptimizeTask(Context context, long durationMillis) {
        // The application context is kept because the worker thread and the delayed post both hold
        // it after the calling screen may be gone.
        this.context = context.getApplicationContext();
        this.durationMillis = durationMillis;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                killBackgroundProcesses();
            }
        }, "OptimizeTask").start();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // setPackage limits delivery to this app, matching the receiver registered as not
                // exported.
                context.sendBroadcast(new Intent(ACTION_OPTIMIZED).setPackage(context.getPackageName()));
            }
        }, durationMillis);
    }

    private void killBackgroundProcesses() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // With no process list there is nothing to kill; the delayed broadcast still goes out.
        if (processes == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pkgList == null) {
                continue;
            }
            for (String packageName : process.pkgList) {
                // Skips this app's own package. A package listed in several processes is asked
                // once per process.
                if (!packageName.equals(context.getPackageName())) {
                    manager.killBackgroundProcesses(packageName);
                }
            }
        }
    }
}
