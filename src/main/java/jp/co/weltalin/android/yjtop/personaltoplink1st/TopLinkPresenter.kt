package jp.co.weltalin.android.yjtop.personaltoplink1st

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.application.crossuse.CrossUseListener
import jp.co.weltalin.android.yjtop.domain.model.PersonalTopLink1st
import jp.co.weltalin.android.yjtop.home.event.ViewVisibilityEvent
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.screen.home.PersonalTopLink1stModule
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The personal top link on Home: on each return it asks the host's cross-use offer ([CrossUseListener]) for its link
 * and shows it, or hides the view when there is none (or no host, or the offer fails); its showing and hiding go to
 * the home's other parts as [ViewVisibilityEvent]s, its view and tap to the log (with the login state).
 */
class TopLinkPresenter(
    private val view: TopLinkView2,
    private val crossUseListener: CrossUseListener?,
    private val eventBus: EventBus = EventBus.getDefault()
) {
    private val serviceLogger = ServiceLogger(PersonalTopLink1stModule())
    private val disposables = CompositeDisposable()
    private var topLink: PersonalTopLink1st? = null

    fun setScreenProvider(screenProvider: ScreenProvider<*>) = serviceLogger.setParentScreen(screenProvider.getScreen())

    fun resume() {
        eventBus.register(this)
        val offer = crossUseListener?.getPersonalTopLink1st() ?: return view.hideTopLink1st()
        offer.subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.mainThread())
            .subscribe({ response ->
                topLink = response.body()?.takeUnless { it.isEmpty }
                topLink?.let(view::showTopLink1st) ?: view.hideTopLink1st()
            }, { view.hideTopLink1st() })
            .addTo(disposables)
    }

    fun pause() {
        eventBus.unregister(this)
        disposables.clear()
    }

    fun dispose() = disposables.dispose()

    fun onTopLinkShown() = eventBus.post(ViewVisibilityEvent.shown(ViewVisibilityEvent.View.PERSONAL_TOP_LINK_1ST))

    fun onTopLinkHidden() = eventBus.post(ViewVisibilityEvent.hidden(ViewVisibilityEvent.View.PERSONAL_TOP_LINK_1ST))

    fun onTopLinkViewed(isLoggedIn: Boolean?) {
        topLink?.let { serviceLogger.logView(serviceLogger.getModule().view(it, isLoggedIn)) }
    }

    fun onTopLinkClick(isLoggedIn: Boolean?) {
        topLink?.let { serviceLogger.logClick(serviceLogger.getModule().click(it, isLoggedIn)) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ViewVisibilityEvent) {
        if (event.matches(ViewVisibilityEvent.View.TOP_LINK_1ST)) view.updateTopPadding(event.isShown)
    }
}
