package jp.co.weltalin.android.yjtop.browser

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import jp.co.weltalin.android.yjtop.application.home.PromotionsService

/** What the Q&A navibar creates with its view: the source of the search box's placeholder, and its load's first (ended) disposable. */
interface ViewState {
    fun createPromotionsSource(): PromotionsService
    fun createPromotionDisposable(): Disposable
}

class DefaultViewState : ViewState {
    override fun createPromotionsSource() = PromotionsService()
    override fun createPromotionDisposable(): Disposable = Disposables.disposed()
}
