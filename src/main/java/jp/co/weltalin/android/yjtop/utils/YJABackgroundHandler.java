package jp.co.weltalin.android.yjtop.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The app's one background thread: runnables given to execute run there in order, and screens
 * make their own handlers on its looper.
 */
public final class YJABackgroundHandler {

    private static HandlerThread sThread;
    private static Handler sHandler;

    private YJABackgroundHandler() {
    }

    public static synchronized Looper getLooper() {
        if (sThread == null) {
            sThread = new HandlerThread("YJABackgroundHandler", android.os.Process.THREAD_PRIORITY_BACKGROUND);
            sThread.start();
            sHandler = new Handler(sThread.getLooper());
        }
        return sThread.getLooper();
    }

    public static void execute(Runnable runnable) {
        getLooper();
        sHandler.post(runnable);
    }
}
