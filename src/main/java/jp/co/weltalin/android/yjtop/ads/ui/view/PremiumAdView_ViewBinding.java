/*
 * Wires PremiumAdView to its layout: the constructor looks up the image, the PR tag and the icon
 * container by id, and stores them in the view's fields. Taps on the image and the PR tag are
 * routed to onClickImage and onClickPrImage. unbind undoes this and may run only once per binding.
 */
package jp.co.weltalin.android.yjtop.ads.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.home.view.AspectImageView;

public class PremiumAdView_ViewBinding implements Unbinder {
    private PremiumAdView target;

    private View imageClickView;
    private View prImageClickView;

    public PremiumAdView_ViewBinding(PremiumAdView target, View source) {
        this.target = target;

        // findRequiredView throws if the layout lacks the id, so a layout without these views
        // fails at bind time rather than on first use.
        View imageView = Utils.findRequiredView(source, R.id.premiumAdImage, "field 'mImage' and method 'onClickImage'");
        target.mImage = Utils.castView(imageView, R.id.premiumAdImage, "field 'mImage'", AspectImageView.class);
        // The clicked view is kept so unbind can detach its listener after the view field itself
        // is cleared.
        imageClickView = imageView;
        imageView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickImage();
            }
        });

        View prImageView = Utils.findRequiredView(source, R.id.premiumAdTag, "field 'mPrImage' and method 'onClickPrImage'");
        target.mPrImage = Utils.castView(prImageView, R.id.premiumAdTag, "field 'mPrImage'", ImageView.class);
        prImageClickView = prImageView;
        prImageView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickPrImage();
            }
        });

        target.mIIcon = Utils.findRequiredViewAsType(source, R.id.premiumAdIIcon, "field 'mIIcon'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        PremiumAdView target = this.target;
        // A second unbind finds the target already cleared and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mImage = null;
        target.mPrImage = null;
        target.mIIcon = null;

        imageClickView.setOnClickListener(null);
        imageClickView = null;

        prImageClickView.setOnClickListener(null);
        prImageClickView = null;
    }
}
