/*
 * ButterKnife-style binding that finds the close and positive buttons in the given view. It routes
 * their clicks to the target's onCloseClick and onPositiveClick through debouncing listeners.
 */
package jp.co.weltalin.android.yjtop.push;

import android.view.View;

import butterknife.Unbinder;

import jp.co.weltalin.android.yjtop.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NewsflashOptinDialogView_ViewBinding<T extends NewsflashOptinDialogView> implements Unbinder {

    protected T target;

    private View closeButton;
    private View positiveButton;

    public NewsflashOptinDialogView_ViewBinding(final T target, View view) {
        this.target = target;

        // A required lookup fails binding when the id is absent; the description string names the
        // method in that failure.
        closeButton = Utils.findRequiredView(view, R.id.newsflash_optin_button_close, "method 'onCloseClick'");
        closeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseClick();
            }
        });
        positiveButton = Utils.findRequiredView(view, R.id.newsflash_optin_button_positive, "method 'onPositiveClick'");
        positiveButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPositiveClick();
            }
        });
    }

    @Override
    public void unbind() {
        // unbind may run only once: target is cleared at the end, so a second call throws.
        // Removing the listeners stops the buttons from holding the target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        closeButton.setOnClickListener(null);
        closeButton = null;
        positiveButton.setOnClickListener(null);
        positiveButton = null;
        target = null;
    }
}
