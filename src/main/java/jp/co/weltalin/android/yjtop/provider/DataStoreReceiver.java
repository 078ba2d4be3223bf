/*
 * Fans out the three store broadcasts to listeners kept per section id. addListener registers one
 * receiver on the app context for the start, change and failed actions, then stores the listener;
 * onReceive reads the section id from the intent, takes that section's list under the same lock
 * and calls each listener outside it. ForegroundStoreChangeListener passes each callback to its
 * screen through runOnUiThread, but only while the screen is not finishing.
 */
package jp.co.weltalin.android.yjtop.provider;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;

/**
 * The old data jobs' store events per section: an update started, the store changed, the update
 * failed (the jobs broadcast them, `TaskJob`). Listeners are kept per section id; the receiver of
 * the broadcasts is registered once per process, on the first listener.
 */
public class DataStoreReceiver {

    public interface OnStoreChangeListener {

        void onStoreStartUpdate(int id);

        void onStoreChange(int id);

        /**
         * err is the EXTRA_FAILED_OBJECT extra cast to ErrorModel, and it is null when the
         * broadcast carries none.
         */
        void onStoreFailed(int id, ErrorModel err);
    }

    /** A listener of a screen: each event is handled on the screen's thread, none after it finishes. */
    public abstract static class ForegroundStoreChangeListener implements OnStoreChangeListener {

        private final Activity mActivity;

        public ForegroundStoreChangeListener(Activity activity) {
            mActivity = activity;
        }

        protected abstract void handleStoreStartUpdate(int id);

        protected abstract void handleStoreChange(int id);

        protected abstract void handleStoreFailed(int id, ErrorModel error);

        /**
         * isFinishing is checked when the event arrives; runOnUiThread then runs the handler at
         * once on the UI thread and queues it from any other thread.
         */
        private void post(Runnable runnable) {
            if (!mActivity.isFinishing()) {
                mActivity.runOnUiThread(runnable);
            }
        }

        @Override
        public void onStoreStartUpdate(final int id) {
            post(() -> handleStoreStartUpdate(id));
        }

        @Override
        public void onStoreChange(final int id) {
            post(() -> handleStoreChange(id));
        }

        @Override
        public void onStoreFailed(final int id, final ErrorModel err) {
            post(() -> handleStoreFailed(id, err));
        }
    }

    /**
     * Guarded by its own monitor. Each value is a CopyOnWriteArrayList, so onReceive can iterate a
     * list after leaving the lock while listeners are added or removed, and it sees the list as it
     * was when iteration began.
     */
    private static final SparseArray<List<OnStoreChangeListener>> sListeners = new SparseArray<>();

    /**
     * The app context the receiver was registered on; registerIfNot registers again only if
     * YJAApplication.getAppContext returns a different object.
     */
    private static Context sRegisteredContext;

    public static void addListener(int id, OnStoreChangeListener listener) {
        synchronized (sListeners) {
            // Called under the lock, so two first listeners racing on different threads cannot
            // register two receivers.
            registerIfNot();
            List<OnStoreChangeListener> listeners = sListeners.get(id);
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<>();
                sListeners.put(id, listeners);
            }
            // A listener already in the section's list (by equals) is not added again, so it is
            // called once per event.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void removeListener(int id, OnStoreChangeListener listener) {
        synchronized (sListeners) {
            // An emptied list stays in the array, and the receiver stays registered.
            final List<OnStoreChangeListener> listeners = sListeners.get(id);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    private static void registerIfNot() {
        final Context context = YJAApplication.getAppContext();
        if (sRegisteredContext == context) {
            return;
        }
        sRegisteredContext = context;
        final IntentFilter filter = new IntentFilter("jp.co.weltalin.android.yjtop.ACTION_START_UPDATE");
        filter.addAction("jp.co.weltalin.android.yjtop.ACTION_CHANGE");
        filter.addAction("jp.co.weltalin.android.yjtop.ACTION_FAILED");
        ContextCompat.registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // An intent without the extra yields -1, which matches no section unless a
                // listener was added under -1.
                final int id = intent.getIntExtra("EXTRA_SECTION_ID", -1);
                final List<OnStoreChangeListener> listeners;
                synchronized (sListeners) {
                    listeners = sListeners.get(id);
                }
                if (listeners == null) {
                    return;
                }
                // The filter admits only the three actions, so the else branch handles
                // ACTION_FAILED.
                for (OnStoreChangeListener listener : listeners) {
                    if ("jp.co.weltalin.android.yjtop.ACTION_START_UPDATE".equals(intent.getAction())) {
                        listener.onStoreStartUpdate(id);
                    } else if ("jp.co.weltalin.android.yjtop.ACTION_CHANGE".equals(intent.getAction())) {
                        listener.onStoreChange(id);
                    } else {
                        listener.onStoreFailed(id, (ErrorModel) intent.getSerializableExtra("EXTRA_FAILED_OBJECT"));
                    }
                }
            }
        }, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
}
