package jp.co.weltalin.android.yjtop.ads.ui.fragment

import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.ads.AdRetriever
import jp.co.weltalin.android.yjtop.application.ads.AdService
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.AdList
import jp.co.weltalin.android.yjtop.domain.model.Response

/**
 * Loads the premium ad of an ad unit and hands it to the fragment's slots in order (image, auto-play
 * video, in-banner survey, carousel): the first slot that takes it is shown; no ad, or one no slot
 * takes, hides the fragment; a failed load too.
 */
class PremiumAdPresenter @JvmOverloads constructor(
    private val view: PremiumAdFragmentView,
    private val premiumAdView: AdSlotView,
    private val autoPlayVideoAdView: AdSlotView,
    private val inBannerSurveyAdView: AdSlotView,
    private val carouselAdView: AdSlotView,
    private val adRetriever: AdRetriever = AdRetriever.instance,
    private val ioScheduler: Scheduler = AppSchedulers.background(),
    private val mainScheduler: Scheduler = AppSchedulers.mainThread()
) {

    private var disposable: Disposable = Disposables.disposed()

    /** The response last shown: the same one again (a cached answer) keeps the slot's ad on screen. */
    private var shownResponse: Response<AdList>? = null

    fun load(adUnitId: String) {
        disposable.dispose()
        adRetriever.registerAdUnits(premiumAdView.adView.context, listOf(adUnitId), AdService.Listener.createNoOpListener())
        disposable = adRetriever.loadAds(adUnitId, CACHE_KEY)
            .subscribeOn(ioScheduler)
            .observeOn(mainScheduler)
            .subscribe({ show(it) }, { view.onAdLoadFailed() })
    }

    private fun show(response: Response<AdList>) {
        val body = response.body()
        if (body == null) {
            view.onAdLoadFailed()
            return
        }
        val cached = response.equalTimeStamp(shownResponse)
        shownResponse = response
        val ad: AdData? = body.list.firstOrNull()
        when {
            ad == null -> view.hideAd()
            premiumAdView.showAd(ad, cached) -> {
                view.showPremiumAd()
                view.reportViewEvent(false)
            }
            autoPlayVideoAdView.showAd(ad, cached) -> {
                view.showAutoPlayVideoAd()
                view.reportViewEvent(true)
            }
            inBannerSurveyAdView.showAd(ad, cached) -> {
                view.showInBannerSurveyAd()
                view.reportViewEvent(false)
            }
            carouselAdView.showAd(ad, cached) -> {
                view.showCarouselAd()
                view.reportViewEvent()
            }
            else -> view.hideAd()
        }
    }

    fun cancel() {
        disposable.dispose()
    }

    /** Nothing to start: the fragment loads on resume. */
    fun onStart() {
    }

    /** A stopped fragment's video does not play on. */
    fun onStop() {
        view.stopVideo()
    }

    fun destroy() {
        disposable.dispose()
        shownResponse = null
    }

    companion object {
        const val CACHE_KEY = "premium"
    }
}
