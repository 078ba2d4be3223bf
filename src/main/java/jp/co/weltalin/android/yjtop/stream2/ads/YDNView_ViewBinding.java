/*
 * Binds the view fields of the YDNView ad layout to the views under a root and clears them on
 * unbind. No listeners are attached, so unbind only has to null the fields. The constructor sets
 * 13 fields and unbind clears each of the same 13.
 */
package jp.co.weltalin.android.yjtop.stream2.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.google.android.material.card.MaterialCardView;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.ui.VisitedTextView;

import l1.d_2;

public class YDNView_ViewBinding implements Unbinder {
    private YDNView target;

    public YDNView_ViewBinding(YDNView target, View source) {
        this.target = target;

        target.mTitle = d_2.f(source, R.id.ydn_native_ad_title, "field 'mTitle'", VisitedTextView.class);
        target.mDetails = d_2.f(source, R.id.ydn_native_ad_details, "field 'mDetails'", TextView.class);
        target.mImarkText = d_2.f(source, R.id.ydn_native_ad_imark_text, "field 'mImarkText'", TextView.class);
        target.mImage = d_2.f(source, R.id.ydn_native_ad_image, "field 'mImage'", ImageView.class);
        // The two border fields are kept as plain View, with no narrower type.
        target.mYDNBorder = d_2.e(source, R.id.ydn_top_border, "field 'mYDNBorder'");
        target.mYDNBottomBorder = d_2.e(source, R.id.ydn_bottom_border, "field 'mYDNBottomBorder'");
        // The dynamic product fields from here on use a different d_2 lookup method from the
        // title, details, image text and image fields above.
        target.mYdnDynamicPrice = d_2.d(source, R.id.ydn_dynamic_product_price, "field 'mYdnDynamicPrice'", VisitedTextView.class);
        target.mYdnDynamicRatingStars = d_2.d(source, R.id.ydn_dynamic_product_rating, "field 'mYdnDynamicRatingStars'", RatingBar.class);
        // Plain findViewById returns null when the id is absent under source, so
        // mYdnDynamicRatingLayout can be null and code that uses it has to check for that.
        target.mYdnDynamicRatingLayout = source.findViewById(R.id.ydn_dynamic_product_rating_layout);
        target.mYdnDynamicRatingText = d_2.d(source, R.id.ydn_dynamic_product_rating_text, "field 'mYdnDynamicRatingText'", VisitedTextView.class);
        target.mYdnDynamicBadgeText = d_2.d(source, R.id.ydn_dynamic_product_badge, "field 'mYdnDynamicBadgeText'", YDNBadgeView.class);
        target.mImageLayout = d_2.d(source, R.id.ydn_native_ad_image_layout, "field 'mImageLayout'", MaterialCardView.class);
        target.mContentsLayout = d_2.d(source, R.id.ydn_native_ad_contents_layout, "field 'mContentsLayout'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        YDNView target = this.target;
        // A second unbind throws instead of silently running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields lets the ad views be released while the YDNView object itself is
        // still referenced.
        target.mTitle = null;
        target.mDetails = null;
        target.mImarkText = null;
        target.mImage = null;
        target.mYDNBorder = null;
        target.mYDNBottomBorder = null;
        target.mYdnDynamicPrice = null;
        target.mYdnDynamicRatingStars = null;
        target.mYdnDynamicRatingLayout = null;
        target.mYdnDynamicRatingText = null;
        target.mYdnDynamicBadgeText = null;
        target.mImageLayout = null;
        target.mContentsLayout = null;
    }
}
