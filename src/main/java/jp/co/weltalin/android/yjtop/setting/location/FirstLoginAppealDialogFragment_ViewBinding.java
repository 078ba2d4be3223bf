/*
 * Connects FirstLoginAppealDialogFragment to its layout. ButterKnife.bind builds this object in
 * the fragment's onCreateView. The constructor looks up the text and image views and assigns them
 * into the fragment's fields. It also attaches debounced click listeners that forward to
 * onPositiveClick, onNegativeClick and onCloseClick. The returned Unbinder reverses all of this in
 * unbind.
 */
package jp.co.weltalin.android.yjtop.setting.location;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FirstLoginAppealDialogFragment_ViewBinding implements Unbinder {
    private FirstLoginAppealDialogFragment target;

    /**
     * The button views are held so that unbind can detach their listeners later.
     */
    private View positiveButton;

    private View negativeButton;

    private View closeButton;

    public FirstLoginAppealDialogFragment_ViewBinding(FirstLoginAppealDialogFragment target, View source) {
        this.target = target;

        View view;
        // A required lookup throws, naming the field or method in its message, when the ID is not
        // found in the source view.
        target.mTextView = Utils.findRequiredViewAsType(source, 2131296370, "field 'mTextView'", TextView.class);
        target.mImageView = Utils.findRequiredViewAsType(source, 2131296364, "field 'mImageView'", ImageView.class);
        view = Utils.findRequiredView(source, 2131296366, "method 'onPositiveClick'");
        positiveButton = view;
        // DebouncingOnClickListener collapses rapid repeated taps, so a double tap cannot run a
        // handler twice before the dismissal.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPositiveClick();
            }
        });
        view = Utils.findRequiredView(source, 2131296365, "method 'onNegativeClick'");
        negativeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNegativeClick();
            }
        });
        view = Utils.findRequiredView(source, 2131296363, "method 'onCloseClick'");
        closeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCloseClick();
            }
        });
    }

    @Override
    public void unbind() {
        FirstLoginAppealDialogFragment target = this.target;
        // target is nulled on the first call, so a second unbind throws instead of clearing twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTextView = null;
        target.mImageView = null;

        // Removing the listeners drops their references to the fragment, so the views no longer
        // reach it.
        positiveButton.setOnClickListener(null);
        positiveButton = null;
        negativeButton.setOnClickListener(null);
        negativeButton = null;
        closeButton.setOnClickListener(null);
        closeButton = null;
    }
}
