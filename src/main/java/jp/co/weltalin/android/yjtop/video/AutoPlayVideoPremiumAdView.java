/*
 * Shows a video ad in an ad slot, using BaseAdView2's player setup. showAd accepts only video or
 * alternate-video ads, stores them with a fixed source name and calls setUpPlayer. The hooks
 * isReady, createPlayer and createVideoInfo all read the stored adData, so setAdData or showAd
 * must run first. Without it, the last two throw IllegalStateException.
 */
package jp.co.weltalin.android.yjtop.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import jp.co.weltalin.android.yjtop.ads.ui.fragment.AdSlotView;
import jp.co.weltalin.android.yjtop.adutil.AdPlacementChecker;
import jp.co.weltalin.android.yjtop.domain.model.AdData;
import jp.co.weltalin.android.ymlv.player.PlayerConfig;
import jp.co.weltalin.android.ymlv.player.VideoInfo;

public class AutoPlayVideoPremiumAdView extends BaseAdView2 implements AdSlotView {

    private AdData adData;
    private String sourceName;

    public AutoPlayVideoPremiumAdView(Context context) {
        this(context, null);
    }

    public AutoPlayVideoPremiumAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoPlayVideoPremiumAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean supportsAutoPlay() {
        return true;
    }

    @Override
    protected void onReset() {
        // NOP
    }

    @Override
    protected boolean isReady() {
        // Both the context and the ad data are required, so before any ad is set this reports
        // false.
        return getContext() != null && adData != null;
    }

    @Override
    protected AdPlayer createPlayer(PlayerConfig config) {
        if (adData == null) {
            throw new IllegalStateException();
        }

        // The player always gets the primary video URL, even for ads where createVideoInfo picks
        // the alternate URL.
        return new PremiumAdPlayer(adData.getData(), config, adData.getData().getVideoUrl());
    }

    @Override
    protected VideoInfo createVideoInfo() {
        if (adData == null) {
            throw new IllegalStateException();
        }

        // Alternate-video ads use the alternate URL here, and all others use the primary one.
        String url = AdPlacementChecker.isAlternateVideoAd(adData.getData())
                ? adData.getData().getAlternateVideoUrl() : adData.getData().getVideoUrl();

        return new VideoInfo(url, sourceName, adData.getData());
    }

    /**
     * Only stores the values and does not touch the player. sourceName is passed into VideoInfo
     * later.
     */
    public void setAdData(AdData adData, String sourceName) {
        this.adData = adData;
        this.sourceName = sourceName;
    }

    @Override
    public boolean showAd(AdData adData, boolean cachedAd) {
        // Ads that are neither kind are refused with false and nothing is changed.
        if (!AdPlacementChecker.isVideoAd(adData.getData())
            && !AdPlacementChecker.isAlternateVideoAd(adData.getData())) {
            return false;
        }
        // A cached ad on an already visible view keeps the current player. For example, cachedAd
        // true and VISIBLE skips setup but still returns true. A fresh ad, or any ad while the
        // view is not visible, replaces the data and sets the player up again.
        if (!cachedAd || getVisibility() != VISIBLE) {
            setAdData(adData, "PREMIUM_AD_FRAGMENT");
            setUpPlayer();
        }
        return true;
    }

    @Override
    public View getAdView() {
        return this;
    }
}
