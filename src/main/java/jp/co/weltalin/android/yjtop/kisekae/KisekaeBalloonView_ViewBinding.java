/*
 * Binds the balloon layout's required child views and a text color into a KisekaeBalloonView and
 * attaches two click listeners that forward to its onBalloonClick and onCloseClick methods. All
 * lookups happen eagerly in the constructor, so a missing view fails at bind time, with the
 * description string naming the field or method. unbind reverses the field assignments, detaches
 * both listeners, and may run only once.
 */
package jp.co.weltalin.android.yjtop.kisekae;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import compat.ContextColors;

import jp.co.weltalin.android.yjtop.R;

import viewbinding.ClickListener;
import viewbinding.ViewFinder;

public class KisekaeBalloonView_ViewBinding implements Unbinder {
    /**
     * Held until unbind and set to null there; that null is how a second unbind call is detected.
     */
    private KisekaeBalloonView target;
    private View balloonView;
    private View closeView;

    public KisekaeBalloonView_ViewBinding(KisekaeBalloonView target, View source) {
        this.target = target;

        View view;
        view = ViewFinder.findRequiredView(source, R.id.balloon, "field 'mBalloonView' and method 'onBalloonClick'");
        target.mBalloonView = view;
        // Kept in this binding as well as on the target, so unbind can still detach the listener
        // after the target's field has been cleared.
        balloonView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBalloonClick();
            }
        });
        target.mImageView = ViewFinder.findRequiredViewAsType(source, 2131296987, "field 'mImageView'", ImageView.class);
        target.mTextView = ViewFinder.findRequiredViewAsType(source, R.id.text, "field 'mTextView'", TextView.class);
        view = ViewFinder.findRequiredView(source, 2131296986, "method 'onCloseClick'");
        closeView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCloseClick();
            }
        });

        // A color value rather than a view, so unbind has nothing to clear for it.
        target.mTextColor = ContextColors.getColor(source.getContext(), 2131099900);
    }

    @Override
    public void unbind() {
        KisekaeBalloonView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBalloonView = null;
        target.mImageView = null;
        target.mTextView = null;

        balloonView.setOnClickListener(null);
        balloonView = null;
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
