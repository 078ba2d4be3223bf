/*
 * Serializable bundle of three ad lists: interstitial ads plus two lists of
 * SmartToolRecommendAppAd entries, recommend and optimize. The lists are stored and returned as
 * the same references, without copying, so a change one holder makes to a list is seen by every
 * other holder.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;
import java.util.List;

public class InterstitialAdContents implements Serializable {

    private static final long serialVersionUID = 637782934745505953L;

    private final List<InterstitialAd> mAds;
    private final List<SmartToolRecommendAppAd> mRecommendAppAds;
    private final List<SmartToolRecommendAppAd> mOptimizeAppAds;

    public InterstitialAdContents(List<InterstitialAd> ads, List<SmartToolRecommendAppAd> recommendAppAds, List<SmartToolRecommendAppAd> optimizeAppAds) {
        mAds = ads;
        mRecommendAppAds = recommendAppAds;
        mOptimizeAppAds = optimizeAppAds;
    }

    public List<InterstitialAd> getAds() {
        return mAds;
    }

    public List<SmartToolRecommendAppAd> getRecommendAppAds() {
        return mRecommendAppAds;
    }

    public List<SmartToolRecommendAppAd> getOptimizeAppAds() {
        return mOptimizeAppAds;
    }
}
