/*
 * Loads the FAQ list on the io scheduler and delivers it to the view on the main thread, falling
 * back to the default list on any error; it also logs group toggles.
 */
package jp.co.weltalin.android.yjtop.onlineapp

import io.reactivex.disposables.Disposables
import jp.co.weltalin.android.yjtop.application.onlineapp.OnlineApplicationService
import io.reactivex.disposables.Disposable
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.smartsensor.screen.onlineapp.Tracking
import jp.co.weltalin.android.yjtop.AppSchedulers

class FaqPresenter(
    private val view: FaqViewContract,
    private val onlineApplicationService: OnlineApplicationService
) : FaqPresenterContract {

    /**
     * Starts disposed so the first load proceeds; a non-disposed value means a load is in flight.
     */
    private var subscription: Disposable = Disposables.disposed()

    override fun onGroupToggled(isExpanded: Boolean, pos: Int) {
        ServiceLogger2.send(Tracking.faqItem(isExpanded, pos))
    }

    override fun loadFaqList() {
        // Skips duplicate loads while one is running.
        if (!subscription.isDisposed) {
            return
        }

        this.subscription = onlineApplicationService.getFaqList()
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .doFinally { this.subscription.dispose() }
                .subscribe({
                    view.showFaqList(it)
                }, {
                    view.showDefaultFaqList()
                })
    }
}
