package jp.co.weltalin.android.yjtop.ads.ui.fragment

import android.content.Context
import jp.co.weltalin.android.yjtop.domain.repository.preference2.AdPreference
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.smartsensor.entity.module.PremiumAdScreen

/** What the premium ad fragment is given: its presenter, its logger, its ad unit and how links open. */
interface PremiumAdModule {

    fun createPresenter(
        view: PremiumAdFragmentView,
        premiumAdView: AdSlotView,
        autoPlayVideoAdView: AdSlotView,
        inBannerSurveyAdView: AdSlotView,
        carouselAdView: AdSlotView
    ): PremiumAdPresenter

    fun createScreenHolder(): ServiceLogger<PremiumAdScreen>

    fun getAdPreferences(): AdPreference

    fun openLink(context: Context, url: String?)
}
