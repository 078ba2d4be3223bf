/*
 * Builds what the premium ad fragment uses: a presenter over its four slot views that keeps the
 * presenter's default retriever and schedulers, a logger for the premium ad screen, the ad
 * preferences from the domain registry singleton, and link opening in the app's browser.
 */
package jp.co.weltalin.android.yjtop.ads.ui.fragment

import android.content.Context
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.repository.preference2.AdPreference
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.smartsensor.entity.module.PremiumAdScreen

/** The app's premium ad module: ads through the ad retriever, links in the app's browser. */
class DefaultPremiumAdModule : PremiumAdModule {

    override fun createPresenter(
        view: PremiumAdFragmentView,
        premiumAdView: AdSlotView,
        autoPlayVideoAdView: AdSlotView,
        inBannerSurveyAdView: AdSlotView,
        carouselAdView: AdSlotView
    ) = PremiumAdPresenter(view, premiumAdView, autoPlayVideoAdView, inBannerSurveyAdView, carouselAdView)

    override fun createScreenHolder() = ServiceLogger(PremiumAdScreen())

    override fun getAdPreferences(): AdPreference = DomainRegistry.getInstance().preferenceRepositories.ad()

    override fun openLink(context: Context, url: String?) {
        // A null or empty link starts no activity, so no browser opens.
        if (url.isNullOrEmpty()) return
        context.startActivity(BrowserIntents.createIntent(context, url))
    }
}
