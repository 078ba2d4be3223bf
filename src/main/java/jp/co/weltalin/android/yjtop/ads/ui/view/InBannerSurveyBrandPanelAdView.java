package jp.co.weltalin.android.yjtop.ads.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.weltalin.android.yjtop.ads.AdUtils;
import jp.co.weltalin.android.yjtop.domain.model.AdData;
import jp.co.weltalin.android.yjtop.stream2.ads.AdClickListener;

import panel.SurveyBrandPanel;

import admodel.AdDataModel;

import adview.AdViewable;

/**
 * Hosts a single SurveyBrandPanel as its only child. It is never drawn as an overlay.
 */
public class InBannerSurveyBrandPanelAdView extends FrameLayout implements AdViewable {

    private AdClickListener adClickListener;

    public InBannerSurveyBrandPanelAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InBannerSurveyBrandPanelAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isOverlay() {
        return false;
    }

    @Override
    public boolean bindAd(AdData ad, boolean isRebind) {
        // Unavailable ad data returns false and leaves the current children untouched.
        if (!AdUtils.isAvailable(ad.getData())) {
            return false;
        }

        // On a rebind the panel already shown is kept
        if (isRebind && getVisibility() == VISIBLE) {
            return true;
        }

        // Every bind that gets here builds a new panel, even if the data matches the one shown.
        setupView(ad);
        return true;
    }

    @Override
    public View getAdView() {
        return this;
    }

    public void setOnIIconClickListener(AdClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    /**
     * A click is dropped silently when no listener is set or the icon URL is empty.
     */
    private void notifyAdClick(String iconUrl) {
        if(adClickListener != null && !TextUtils.isEmpty(iconUrl)){
            adClickListener.onIIconClick(iconUrl);
        }
    }

    private void setupView(AdData data){

        AdDataModel model = data.getData();

        SurveyBrandPanel surveyBrandPanel = new SurveyBrandPanel(getContext(), model, iconUrl -> notifyAdClick(iconUrl));

        // Clearing first keeps exactly one panel as a child, so a new bind replaces the old panel
        // instead of stacking on it.
        removeAllViews();
        addView(surveyBrandPanel);

    }

}
