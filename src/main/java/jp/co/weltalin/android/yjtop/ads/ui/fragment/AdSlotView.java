package jp.co.weltalin.android.yjtop.ads.ui.fragment;

import android.view.View;

import jp.co.weltalin.android.yjtop.domain.model.AdData;

/**
 * A view that can hold one kind of ad in an ad fragment.
 */
public interface AdSlotView {

    View getAdView();

    /**
     * Shows the ad when this slot is made for it; false leaves the slot as it was.
     */
    boolean showAd(AdData ad, boolean skipWhenExist);

    /**
     * Whether the ad on screen was logged already (a cached ad the slot kept on screen); such a slot logs no view again.
     */
    default boolean isViewLogged() {
        return false;
    }
}
