/*
 * Shows a non-cancelable progress dialog until OptimizeTask broadcasts ACTION_OPTIMIZED. The
 * receiver is registered from onCreate to onDestroy. When the broadcast arrives it sets done, and
 * finish() runs at once unless the state is saved; otherwise the next onStart runs it. finish()
 * gives the host a fresh memory reading and closes the dialog.
 */
package jp.co.weltalin.android.yjtop.smarttool;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import jp.co.weltalin.android.yjtop.R;

/**
 * The progress shown while {@link OptimizeTask} frees memory; when it is done (or, if the screen was
 * left meanwhile, when it shows again) the dialog closes and the host screen shows the new reading.
 */
public class MemoryOptimizeDialogFragment extends DialogFragment {

    private boolean done;

    private final BroadcastReceiver doneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            done = true;
            // While the state is saved the closing waits, and onStart picks it up through done.
            if (!isStateSaved()) {
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not exported, so only broadcasts sent within the app, such as OptimizeTask's
        // package-scoped one, reach it.
        ContextCompat.registerReceiver(requireContext(), doneReceiver,
                new IntentFilter(OptimizeTask.ACTION_OPTIMIZED), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The user cannot back out; only the broadcast ends the dialog.
        setCancelable(false);
        ProgressDialog dialog = new ProgressDialog(requireContext());
        dialog.setMessage(getString(R.string.smart_tool_optimizing));
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (done) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the fragment.
        requireContext().unregisterReceiver(doneReceiver);
    }

    private void finish() {
        // A host that is not a SmartToolHost gets no reading, but the dialog still closes. The
        // reading is null when the system gives no total.
        if (getActivity() instanceof SmartToolHost) {
            ((SmartToolHost) getActivity()).updateMemoryStatus(MemoryMonitor.readMemoryInfo());
        }
        dismissAllowingStateLoss();
    }
}
