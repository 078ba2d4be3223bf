/*
 * Gives the brand panel fragment what it needs instead of letting it build each piece: the ad
 * config, a logger, a presenter over its slot views, the activity's shared view model and a way to
 * open links. The default implementation reads the config from the domain registry singleton and
 * builds a new presenter, with its own viewable monitor, on every createController call.
 */
package jp.co.weltalin.android.yjtop.ads.ui.fragment

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import jp.co.weltalin.android.ads.viewability.ViewableMonitor
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.AdConfig
import jp.co.weltalin.android.yjtop.home.HomeSharedViewModel
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.screen.home.BrandPanelAdScreenModule

/** What the brand panel fragment is given: its ad unit, logger, presenter, the home's shared state and how links open. */
interface AdManager {
    fun getConfig(): AdConfig
    fun createLogger(): ServiceLogger<BrandPanelAdScreenModule>
    fun createController(
        contract: BrandPanelAdContract,
        brandPanelAdView: AdSlotView,
        autoPlayAdView: AdSlotView,
        inBannerSurveyAdView: AdSlotView,
        carouselAdView: AdSlotView,
        responsiveAdView: View?
    ): BrandPanelAdPresenterContract
    fun getSharedViewModel(activity: FragmentActivity): HomeSharedViewModel
    fun openUrl(context: Context, url: String?)
}

/** The app's brand panel: ads of its unit through the ad retriever, links in the app's browser. */
class DefaultAdManager : AdManager {
    override fun getConfig(): AdConfig = DomainRegistry.getInstance().adConfig()

    override fun createLogger() = ServiceLogger(BrandPanelAdScreenModule())

    /**
     * The responsive view is optional and typed only as View, so a view that does not implement
     * AdSlotView reaches the presenter as null, the same as a null view.
     */
    override fun createController(
        contract: BrandPanelAdContract,
        brandPanelAdView: AdSlotView,
        autoPlayAdView: AdSlotView,
        inBannerSurveyAdView: AdSlotView,
        carouselAdView: AdSlotView,
        responsiveAdView: View?
    ) = BrandPanelAdPresenter(
        contract, brandPanelAdView, autoPlayAdView, inBannerSurveyAdView, carouselAdView, responsiveAdView as? AdSlotView,
        viewableMonitor = ViewableMonitor()
    )

    /**
     * The view model is scoped to the activity, so every fragment of that activity that asks here
     * gets the same instance.
     */
    override fun getSharedViewModel(activity: FragmentActivity) = ViewModelProvider(activity)[HomeSharedViewModel::class.java]

    override fun openUrl(context: Context, url: String?) {
        // A null or empty link opens nothing.
        if (url.isNullOrEmpty()) return
        context.startActivity(BrowserIntents.createIntent(context, url))
    }
}
