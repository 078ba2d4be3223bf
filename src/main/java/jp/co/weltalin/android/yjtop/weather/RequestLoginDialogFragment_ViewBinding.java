/*
 * Wires the login request dialog's positive and close buttons to the fragment's click handlers. It
 * sets no fragment fields, and unbind detaches both listeners and may be called only once.
 */
package jp.co.weltalin.android.yjtop.weather;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

public final class RequestLoginDialogFragment_ViewBinding implements Unbinder {
    private RequestLoginDialogFragment target;

    private View positiveView;
    private View closeView;

    public RequestLoginDialogFragment_ViewBinding(final RequestLoginDialogFragment target, View source) {
        this.target = target;

        View view;
        // A missing button_positive id throws during construction, so no binding object is
        // returned.
        view = Utils.findRequiredView(source, R.id.button_positive, "method 'onPositiveClick'");
        positiveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onPositiveClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_request_login_close, "method 'onCloseClick'");
        closeView = view;
        // Clicks are debounced, so a fast double tap runs onCloseClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onCloseClick();
            }
        });
    }

    @Override
    public void unbind() {
        // The guard rejects a second unbind, because both view fields are already null by then.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        // Clearing the listeners releases the captured fragment reference held by each anonymous
        // class.
        positiveView.setOnClickListener(null);
        positiveView = null;
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
