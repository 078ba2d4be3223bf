package jp.co.weltalin.android.yjtop.ads.ui.fragment

import android.view.View
import jp.co.weltalin.android.yjtop.servicelogger.screen.home.BrandPanelAdScreenModule

/** The brand panel fragment as its presenter drives it: which of its slots is shown, the parts around them, its logs. */
interface BrandPanelAdContract {
    fun hideContent()
    fun showBrandPanelAd()
    fun showCarouselAd()
    fun hideAllAds()
    fun onHideAllAds()
    fun showAutoPlayAd()
    fun showSeparatorlessLayout()
    fun reportPageCount(count: Int)
    fun loadAd()
    fun reportImageAdShown(type: BrandPanelAdScreenModule.BrandPanelAdType)
    fun showBrandPanelAdOnly()
    fun pauseVideoAd()
    fun findAnchorView(): View?
    fun notifyInBannerAdShown(type: BrandPanelAdScreenModule.BrandPanelAdType)
    fun showInBannerSurveyAd()
}

/** What the brand panel fragment asks of its presenter. */
interface BrandPanelAdPresenterContract {
    fun loadAd(adUnitId: String)
    fun onResume()
    fun onPause()
    fun cancel()
    fun onStart()
    fun onStop()
}
