/*
 * Shows an in-banner survey ad as the only child of this frame layout, which acts as an ad slot.
 * showAd rejects ads placed for other slots. On a rebind while visible it keeps the current child.
 * Otherwise setupView builds a new survey view and swaps it in. Icon clicks from that view reach
 * notifyAdClick, which reads the listener field at click time, so a listener set after showAd
 * still receives them.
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

/**
 * Hosts a single in-banner survey as its only child. It is never drawn as an overlay.
 */
public class InBannerSurveyBrandPanelAdView extends FrameLayout implements AdSlotView {

    /**
     * Stays null until setOnIIconClickListener is called; while null, notifyAdClick drops icon
     * clicks.
     */
    private InBannerSurveyPremiumAdView.OnIconClickListener adClickListener;

    public InBannerSurveyBrandPanelAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InBannerSurveyBrandPanelAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isOverlay() {
        return false;
    }

    @Override
    public boolean showAd(AdData ad, boolean isRebind) {
        // An ad of another slot returns false and leaves the current children untouched.
        if (!AdPlacementChecker.isInBannerSurveyAd(ad.getData())) {
            return false;
        }

        // On a rebind the panel already shown is kept
        if (isRebind && getVisibility() == VISIBLE) {
            return true;
        }

        // Reached on a first show, on any call that is not a rebind, and on a rebind while the
        // view is INVISIBLE or GONE.
        setupView(ad);
        return true;
    }

    @Override
    public View getAdView() {
        return this;
    }

    public void setOnIIconClickListener(InBannerSurveyPremiumAdView.OnIconClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    private void notifyAdClick(String iconUrl) {
        if(adClickListener != null && !TextUtils.isEmpty(iconUrl)){
            adClickListener.onIconClick(iconUrl);
        }
    }

    private void setupView(AdData data){

        YdnAdData model = data.getData();

        InBannerSurveyView surveyBrandPanel = new InBannerSurveyView(getContext(), model, iconUrl -> notifyAdClick(iconUrl));

        // Clearing the children first keeps the new survey as the only child, so repeated showAd
        // calls replace the panel instead of stacking panels.
        removeAllViews();
        addView(surveyBrandPanel);

    }

}
