/*
 * Plays a brand panel video ad. showAd accepts only video ads, renders the ad layout into the
 * panel container and starts playback, while the request factories below build their ad and
 * playback requests from the stored AdData. Feedback views added as direct children are removed
 * before each render. The in-banner listener forwards URL, refresh, feedback and cancel events to
 * an optional InBannerClickListener and reports feedback to PlayerManager. AdData must be stored
 * through showAd or setAdData before any request is built.
 */
package jp.co.weltalin.android.yjtop.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import jp.co.weltalin.android.ads.YJFeedbackInbannerView;
import jp.co.weltalin.android.ads.YJIIconOverlayView;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.ads.ui.fragment.AdSlotView;
import jp.co.weltalin.android.yjtop.ads.ui.view.InBannerSurveyPremiumAdView;
import jp.co.weltalin.android.yjtop.adutil.AdPlacementChecker;
import jp.co.weltalin.android.yjtop.domain.model.AdData;
import jp.co.weltalin.android.yjtop.stream2.ads.AdLayoutFactory;
import jp.co.weltalin.android.yjtop.stream2.ads.InBannerClickListener;
import jp.co.weltalin.android.ymlv.PlayerManager;

import jp.co.weltalin.android.ads.data.YdnAdData;
import jp.co.weltalin.android.ads.listener.InbannerListener;

public class AutoPlayVideoBrandPanelAdView extends VideoPlayerView implements AdSlotView {
    public Context context;
    private RelativeLayout adContainer;
    private AdData adData;
    /**
     * Tag sent to PlayerManager with feedback events and put into playback requests; setAdData
     * replaces it.
     */
    private String adTag = "BRAND_PANEL_AD_FRAGMENT";
    private InBannerSurveyPremiumAdView.OnIconClickListener iconClickListener;
    private InBannerClickListener inbannerClickListener;
    private PlayerManager ymlvManager = PlayerManager.getInstance();

    public AutoPlayVideoBrandPanelAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoPlayVideoBrandPanelAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        adContainer = (RelativeLayout) findViewById(R.id.panel_container);
        setOnClickListener(this::onAdClick);
    }

    @Override
    protected boolean isPlayable() {
        // Reports false until an ad is stored, which is the state in which both request factories
        // would throw.
        if (getContext() == null) {
            return false;
        }

        return adData != null;
    }

    /*
    * AdViewable
    * */


    @Override
    public boolean showAd(AdData adData, boolean forceShow) {
        // A non-video ad is refused with false and the view is left untouched.
        if (!AdPlacementChecker.isVideoAd(adData.getData())) {
            return false;
        }

        // Renders unless all three hold: forceShow is true, the view is visible and canShowAd is
        // false. Example: forceShow on a visible view that is already playing skips the re-render,
        // yet the method still returns true.
        if (!forceShow || getVisibility() != VISIBLE || canShowAd()) {
            removeFeedbackViews();
            setAdData(adData, "BRAND_PANEL_AD_FRAGMENT");
            renderAd(adData, true, false);
            play();
        }

        return true;
    }

    public boolean hasFeedbackView() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof YJFeedbackInbannerView) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View getAdView() {
        return this;
    }

    private boolean canShowAd() {
        // Needs auto-play enabled, the player idle and the view on screen.
        return VideoUtil.isAutoPlayEnabled(getContext()) && !isPlaying() && isInScreen();
    }

    public void setAdData(AdData adData, String adTag) {
        this.adData = adData;
        this.adTag = adTag;
    }

    public void removeFeedbackViews() {
        for (int i = 0; i < getChildCount(); ++i) {
            View v = getChildAt(i);
            if (v instanceof YJFeedbackInbannerView) {
                // Decrementing after removal keeps the index on the child that slid into the freed
                // slot; without it, the second of two adjacent feedback views would be skipped.
                removeViewAt(i--);
            }
        }
    }

    public void setInbannerClickListener(InBannerClickListener inbannerClickListener) {
        this.inbannerClickListener = inbannerClickListener;
    }

    /*
    * AD表示　描画
    * */

    private void renderAd(AdData adData, boolean needInBanner, boolean needSwipeLayout) {
        // Each call builds a new listener and layout and replaces whatever the container held.
        YdnAdData adModel = adData.getData();
        InbannerListener inBannerListener = new InbannerListener() {
            @Override
            public void onUrlClick(String url) {
                if (inbannerClickListener != null) {
                    inbannerClickListener.onUrlClick(url);
                }
            }

            @Override
            public void onComplete() {
                if (inbannerClickListener != null) {
                    inbannerClickListener.onRefresh();
                }
            }

            @Override
            public void onFeedbackShow(YJFeedbackInbannerView view) {
                // Reads the field when the callback fires, so the id reported belongs to the ad
                // stored most recently, which may differ from the ad this layout was built for.
                if (AutoPlayVideoBrandPanelAdView.this.adData != null) {
                    ymlvManager.onFeedbackShown(AutoPlayVideoBrandPanelAdView.this.adData.getData().getAdId(), adTag);
                }
                if (inbannerClickListener != null) {
                    inbannerClickListener.onFeedbackViewCreated(view);
                }
            }

            @Override
            public void onCanceled() {
                if (AutoPlayVideoBrandPanelAdView.this.adData != null) {
                    ymlvManager.onFeedbackCanceled(AutoPlayVideoBrandPanelAdView.this.adData.getData().getAdId(), adTag);
                }
                if (inbannerClickListener != null) {
                    inbannerClickListener.onCanceled();
                }
            }
        };

        // showAd always passes true for the in-banner and false for the swipe layout.
        YJIIconOverlayView adLayout = AdLayoutFactory.create(context, adModel, needInBanner, needSwipeLayout, this::onIconClick, false, null, inBannerListener);
        adContainer.removeAllViews();
        adContainer.addView(adLayout);
        adContainer.setVisibility(VISIBLE);
    }

    public void setOnIIconClickListener(InBannerSurveyPremiumAdView.OnIconClickListener iconClickListener) {
        this.iconClickListener = iconClickListener;
    }

    private void onIconClick(String url) {
        if (iconClickListener != null) {
            iconClickListener.onIconClick(url);
        }
    }

    @Override
    protected AdPlayRequest createAdPlayRequest(AdRequestContext callback) {
        // Throws IllegalStateException when called before an ad is stored.
        if (adData == null) {
            throw new IllegalStateException();
        }
        return new YdnAdPlayRequest(adData.getData(), callback, null);
    }

    @Override
    protected VideoPlaybackRequest createPlaybackRequest() {
        if (adData == null) {
            throw new IllegalStateException();
        }
        String yvo = null;
        // Only a video ad supplies an id; setAdData can store any ad, and for others the request
        // carries null.
        if (AdPlacementChecker.isVideoAd(adData.getData())) {
            yvo = adData.getData().getAdId();
        }
        return new VideoPlaybackRequest(yvo, adTag, adData.getData());
    }

    @Override
    protected void onPlayerReleased() {
        // no-op
    }
}
