/*
 * Assigns the four ad view fields of PremiumAdFragment from the inflated view by ID and clears
 * them again later. ButterKnife.bind in the fragment's onCreateView finds this class by the
 * target's class name plus _ViewBinding. It returns this object as the Unbinder that the fragment
 * calls in onDestroyView.
 */
package jp.co.weltalin.android.yjtop.ads.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.ads.ui.view.CarouselPremiumAdView;
import jp.co.weltalin.android.yjtop.ads.ui.view.InBannerSurveyPremiumAdView;
import jp.co.weltalin.android.yjtop.ads.ui.view.PremiumAdView;
import jp.co.weltalin.android.yjtop.video.AutoPlayVideoPremiumAdView;

public class PremiumAdFragment_ViewBinding implements Unbinder {
  private PremiumAdFragment target;

  public PremiumAdFragment_ViewBinding(PremiumAdFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the ID is absent from the layout or
    // the view has another type, so all four fields are non-null after construction.
    target.mPremiumAdView = Utils.findRequiredViewAsType(source, R.id.ad_premium_before_scrolled, "field 'mPremiumAdView'", PremiumAdView.class);
    target.mAutoPlayVideoPremiumAdView = Utils.findRequiredViewAsType(source, R.id.ad_premium_auto_playing, "field 'mAutoPlayVideoPremiumAdView'", AutoPlayVideoPremiumAdView.class);
    target.mInBannerSurveyPremiumAdView = Utils.findRequiredViewAsType(source, R.id.ad_premium_in_banner_survey, "field 'mInBannerSurveyPremiumAdView'", InBannerSurveyPremiumAdView.class);
    target.mCarouselPremiumAdView = Utils.findRequiredViewAsType(source, R.id.ad_premium_carousel, "field 'mCarouselPremiumAdView'", CarouselPremiumAdView.class);
  }

  @Override
  public void unbind() {
    PremiumAdFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPremiumAdView = null;
    target.mAutoPlayVideoPremiumAdView = null;
    target.mInBannerSurveyPremiumAdView = null;
    target.mCarouselPremiumAdView = null;
  }
}
