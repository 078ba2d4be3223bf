/*
 * Shows an in-banner survey ad inside this frame: showAd checks that the ad data is of that kind,
 * then setupView builds a fresh survey view and swaps it in for any earlier child. Icon taps
 * inside the survey go to the listener set through setOnIIconClickListener.
 */
package jp.co.weltalin.android.yjtop.ads.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.weltalin.android.ads.InBannerSurveyView;
import jp.co.weltalin.android.ads.data.YdnAdData;
import jp.co.weltalin.android.yjtop.ads.ui.fragment.AdSlotView;
import jp.co.weltalin.android.yjtop.adutil.AdPlacementChecker;
import jp.co.weltalin.android.yjtop.domain.model.AdData;

public class InBannerSurveyPremiumAdView extends FrameLayout implements AdSlotView {
    public interface OnIconClickListener {
        void onIconClick(String url);
    }

    private OnIconClickListener mIconClickListener;

    public InBannerSurveyPremiumAdView(Context context) {
        this(context, null);
    }

    public InBannerSurveyPremiumAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InBannerSurveyPremiumAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getAdView() {
        return this;
    }

    @Override
    public boolean showAd(AdData ad, boolean skipWhenExist) {
        if (!AdPlacementChecker.isInBannerSurveyAd(ad.getData())) return false;

        // When asked to skip and the frame is visible, the current content is kept and the call
        // still reports success, so the caller treats the slot as filled.
        if (skipWhenExist && getVisibility() == VISIBLE) return true;
        setupView(ad);

        return true;
    }

    private void setupView(AdData ad) {
        YdnAdData ydnAdData = ad.getData();
        InBannerSurveyView surveyView = new InBannerSurveyView(getContext(), ydnAdData, recommendUrl -> {
            // Taps with an empty or null URL, or with no listener set, are dropped.
            if (mIconClickListener != null && !TextUtils.isEmpty(recommendUrl)) {
                mIconClickListener.onIconClick(recommendUrl);
            }
        });
        removeAllViews();
        addView(surveyView);
    }

    public void setOnIIconClickListener(OnIconClickListener listener) {
        mIconClickListener = listener;
    }
}
