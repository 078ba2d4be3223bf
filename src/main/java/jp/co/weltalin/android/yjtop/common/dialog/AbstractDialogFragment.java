/*
 * Base for dialog fragments that report back to a listener: onAttach picks the target fragment, or
 * the host activity when no target is set, and requires it to implement DialogResultListener.
 * Cancel events are forwarded with a request code and the "params" bundle read from the arguments,
 * and the listener is dropped again on detach.
 */
package jp.co.weltalin.android.yjtop.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public abstract class AbstractDialogFragment extends DialogFragment {

    protected DialogResultListener listener;

    protected Bundle getParams() {
        Bundle args = getArguments();
        return args == null ? null : args.getBundle("params");
    }

    /**
     * Prefers an explicit "request_code" argument and falls back to the target request code; for
     * example, with no such key and a target set with code 3, the result is 3.
     */
    protected int getRequestCode() {
        Bundle args = getArguments();
        if (args != null && args.containsKey("request_code")) {
            return args.getInt("request_code");
        } else {
            return getTargetRequestCode();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Object fragment = getTargetFragment();
        if (fragment == null) {
            fragment = getActivity();
        }
        // Attaching to a host that lacks the listener interface throws at once.
        if (!(fragment instanceof DialogResultListener)) {
            throw new IllegalStateException();
        }

        this.listener = (DialogResultListener) fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel arriving after onDetach is ignored, because onDetach has nulled the listener.
        if (listener == null) {
            return;
        }
        listener.onDialogCancel(getRequestCode(), getParams());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface DialogResultListener {
        void onDialogResult(int requestCode, int which, Bundle params);

        void onDialogCancel(int requestCode, Bundle params);
    }
}
