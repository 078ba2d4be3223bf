package jp.co.weltalin.android.yjtop.ads.ui.fragment;

import android.view.View;

/**
 * The premium ad fragment as its presenter drives it: which of its four slots is shown, or none.
 */
public interface PremiumAdFragmentView {

    void showPremiumAd();

    void showAutoPlayVideoAd();

    void showInBannerSurveyAd();

    void showCarouselAd();

    void hideAd();

    void onAdLoadFailed();

    void showAdLayout();

    void hideAdLayout();

    void stopVideo();

    void refresh();

    /** Logs the view of an image (false) or video (true) ad. */
    void reportViewEvent(boolean video);

    /** Logs the view of a carousel ad. */
    void reportViewEvent();

    View getIndicatorView();
}
