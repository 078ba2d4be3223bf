/*
 * Loads one topic's article for a detail screen and moves the view through its loading, content
 * and error states. fetchTopicsDetail fetches page data from PacificService on a background
 * scheduler, picks out the article for topicsId, and hands it to the view on the main thread. The
 * live subscription is kept in disposableTopicsDetail, so a new fetch or onPause cancels the one
 * in flight. A failure stores a retryAction that retry runs later.
 */
package jp.co.weltalin.android.yjtop.pacific

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import java.net.UnknownHostException
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.application.pacific.PacificService
import jp.co.weltalin.android.yjtop.domain.model.PacificArticle
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import io.reactivex.Single
import io.reactivex.SingleObserver

/**
 * disposableTopicsDetail starts out already disposed, so the first dispose call from a fetch or
 * from onPause does nothing.
 */
class TopicsDetailFragmentPresenter(
        private val view: TopicsDetailView,
        private val domainRegistry: DomainRegistry = DomainRegistry.ensureInstance(),
        private val topicsId: String,
        private val pacificService: PacificService = PacificService(domainRegistry),
        private val screenSizeService: ScreenSizeService = domainRegistry.screenSizeService,
        private var disposableTopicsDetail: Disposable = Disposables.disposed()
) : TopicsDetailPresenterContract {

    /**
     * エラー後リトライを行うためのアクション
     */
    private var retryAction: (() -> Unit)? = null

    /**
     * Does nothing until a fetch has failed, because retryAction stays null until onError sets it.
     */
    override fun retry() {
        retryAction?.invoke()
    }

    override fun fetchTopicsDetail() {
        pacificService
                .getTopicsDetail(topicsId)
                .flatMap { topicsPageData ->
                    val pacificArticle = topicsPageData.getArticle(topicsId)

                    // A page with no article for topicsId becomes an error, so onError handles it
                    // like any other failure and the view never receives a null.
                    pacificArticle?.let { article ->
                        Single.just(article)
                    } ?: Single.error<PacificArticle>(IllegalStateException("topicsIdの記事が取得できませんでした。"))
                }
                .subscribeOn(AppSchedulers.background())
                .observeOn(AppSchedulers.mainThread())
                .doOnSubscribe { disposableTopicsDetail.dispose() }
                .subscribe(object : SingleObserver<PacificArticle> {
                    override fun onSubscribe(d: Disposable) {
                        disposableTopicsDetail = d
                        view.showLoading()
                    }

                    override fun onSuccess(article: PacificArticle) {
                        view.showArticle(article)
                        view.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        val error: Exception
                        // A network error is passed on unwrapped and retrying fetches again
                        if (e is UnknownHostException) {
                            retryAction = ::fetchTopicsDetail
                            error = e
                        } else {
                            // Any other failure is wrapped in TopicsDetailException, and a later
                            // retry shows the retry error state instead of fetching again.
                            retryAction = { view.showErrorRetry() }
                            error = TopicsDetailException(e)
                        }
                        view.showError(error)
                    }
                })
    }

    override fun getBannerAdId(): String? {
        // Large screens get no banner ad, and getNativeAdId gives them their own native unit id
        // instead.
        return if (screenSizeService.isLargeScreen) {
            null
        } else {
            "YOUR_BANNER_AD_UNIT_ID"
        }
    }

    override fun getNativeAdId(): String? {
        return if (screenSizeService.isLargeScreen) {
            "YOUR_LARGE_SCREEN_NATIVE_AD_UNIT_ID"
        } else {
            "YOUR_NATIVE_AD_UNIT_ID"
        }
    }

    override fun onPause() {
        disposableTopicsDetail.dispose()
    }

}
