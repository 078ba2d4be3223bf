package jp.co.weltalin.android.yjtop.onlineapp

import analytics.AnalyticsEvents
import io.reactivex.disposables.Disposables
import jp.co.weltalin.android.yjtop.application.onlineapp.OnlineApplicationService
import logger.AnalysisLogger
import reactive.DisposableHandle
import jp.co.weltalin.android.yjtop.AppSchedulers

class FaqPresenter(
    private val view: FaqViewContract,
    private val onlineApplicationService: OnlineApplicationService
) : FaqPresenterContract {

    private var subscription: DisposableHandle = Disposables.disposed()

    override fun onGroupToggled(isExpanded: Boolean, pos: Int) {
        AnalysisLogger.send(AnalyticsEvents.faqItem(isExpanded, pos))
    }

    override fun loadFaqList() {
        // A non-disposed handle means a load is in progress, so repeated calls start nothing.
        if (!subscription.isDisposed()) {
            return
        }

        this.subscription = onlineApplicationService.getFaqList()
                .observeOn(AppSchedulers.io())
                .subscribeOn(AppSchedulers.computation())
                .doFinally { this.subscription.dispose() }
                .subscribe({
                    view.showFaqList(it)
                }, {
                    // On any error the built-in list is shown, so the list is never left empty.
                    view.showDefaultFaqList()
                })
    }
}
