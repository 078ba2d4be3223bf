/*
 * Forwards lifecycle events to a LaunchTrigger: ON_RESUME calls onAppResume and ON_PAUSE calls
 * onAppPause, and other events are ignored.
 */
package jp.co.weltalin.android.haas;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class LaunchTrigger_LifecycleAdapter implements GeneratedAdapter {
    final LaunchTrigger mReceiver;

    LaunchTrigger_LifecycleAdapter(LaunchTrigger receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger callCounter) {
        boolean hasLogger = callCounter != null;
        if (onAny) {
            // No handler here listens to every event, so the onAny pass returns before the events
            // are checked.
            return;
        }

        if (event == Lifecycle.Event.ON_RESUME) {
            // Without a logger the call always runs; with one, approveCall decides whether it
            // runs.
            if (!hasLogger || callCounter.approveCall("onAppResume", 1)) {
                mReceiver.onAppResume();
            }
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || callCounter.approveCall("onAppPause", 1)) {
                mReceiver.onAppPause();
            }
        }
    }
}
