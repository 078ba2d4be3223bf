/*
 * Presenter that loads a local emergency set for a view, shows it, and guides the user toward
 * enabling push and opting in. Loading runs on the IO scheduler and results are delivered on the
 * main scheduler. Non-empty sets are saved, and the expanded state and selected tab are restored
 * from LocalEmgPreference. showLocalEmg picks which area layout to display and then updates the
 * push guidance, while postPushOptin chains a device token, a guid and the opt-in request. Each of
 * the two requests keeps its own disposable, and dispose() cancels both.
 */
package jp.co.weltalin.android.yjtop.localemg

import io.reactivex.Scheduler
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import jp.co.weltalin.android.yjtop.application.localemg.LocalEmgService
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.application.push.NotificationService
import jp.co.weltalin.android.yjtop.application.push.PushService
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.model.localemg.LocalEmgForArea
import jp.co.weltalin.android.yjtop.domain.model.localemg.LocalEmgForNationwide
import jp.co.weltalin.android.yjtop.domain.model.localemg.LocalEmgSet
import jp.co.weltalin.android.yjtop.domain.push.NotificationChannelType
import jp.co.weltalin.android.yjtop.domain.repository.preference2.LocalEmgPreference
import jp.co.weltalin.android.yjtop.domain.repository.preference2.PushOptinPreference
import jp.co.weltalin.android.yjtop.network.api.request.RequestBuilder

/**
 * Both disposables start already disposed, so the first loadLocalEmg and postPushOptin calls treat
 * no request as running.
 */
class LocalEmgPresenter(
        private val view: LocalEmgView,
        private val localEmgService: LocalEmgService,
        private val localEmgPreference: LocalEmgPreference,
        private val pushPreference: PushOptinPreference,
        private val pushService: PushService,
        private val locationService: LocationService,
        private val loginService: LoginService,
        private val notificationService: NotificationService,
        private val ioScheduler: Scheduler,
        private var mainScheduler: Scheduler,
        private var localEmgDisposable: Disposable = Disposables.disposed(),
        private var pushOptinDisposable: Disposable = Disposables.disposed()
) : LocalEmgPresenterContract {

    override fun dispose() {
        localEmgDisposable.dispose()
        pushOptinDisposable.dispose()
    }

    override fun loadLocalEmg(isEnableLocation: Boolean) {
        // Cancels any earlier load so a stale result cannot reach the view after a newer request
        // starts; the new subscription is stored in onSubscribe.
        localEmgDisposable.dispose()

        localEmgService.getLocalEmg(isEnableLocation)
                .subscribeOn(ioScheduler)
                .observeOn(mainScheduler)
                .subscribe(object : SingleObserver<LocalEmgSet> {
                    override fun onSuccess(localEmgSet: LocalEmgSet) {
                        view.onLocalEmgLoaded(localEmgSet)
                        // An empty set clears the tabs with null and is not saved, so the
                        // preference keeps the last non-empty set.
                        if (localEmgSet.isEmpty()) {
                            view.showLocalEmgTabs(null)
                        } else {
                            localEmgPreference.saveLocalEmgSet(localEmgSet)
                            view.showLocalEmgTabs(localEmgSet)
                        }
                        // This only ever expands; refreshTabView applies both the expanded and the
                        // collapsed state.
                        if (localEmgPreference.isExpanded()) {
                            view.expand()
                        }
                    }

                    override fun onError(e: Throwable) {
                        view.showError(e)
                    }

                    override fun onSubscribe(d: Disposable) {
                        localEmgDisposable = d
                    }

                })
    }

    override fun refreshTabView() {
        if (localEmgPreference.isExpanded()) {
            view.expand()
        } else {
            view.collapse()
        }
    }

    override fun toggleLocationPanel() {
        // The toggle follows the view's current state, not the saved preference.
        if (view.isExpanded()) {
            view.collapse()
            view.onCollapsed()
        } else {
            view.expand()
            view.onExpanded()
        }
    }

    override fun showLocalEmg(
            emg: LocalEmgSet
    ) {
        val current: LocalEmgForArea? = emg.localEmgForCurrentLocation()
        val region: LocalEmgForArea? = emg.localEmgForRegion()
        val nation: LocalEmgForNationwide? = emg.localEmgForNationwide()

        // When all three parts are null the view is left unchanged.
        if (current == null && region == null && nation == null) {
            return
        }

        // The order sets priority: current plus region shows the combined layout. For example,
        // with current null and both region and nation present, only showRegion runs and the
        // nationwide data is not shown.
        if (current != null && region != null) {
            view.showCurrentAndRegion(current, region)
        } else if (current != null) {
            view.showCurrent(current)
        } else if (region != null) {
            view.showRegion(region)
        } else if (nation != null) {
            view.showNationwide(nation)
        }

        // Push guidance is updated only for area results; a nationwide-only set skips it.
        if (current != null || region != null) {
            updateViewForPushState()
        }
    }

    override fun postPushOptin(onSuccessListener: OnSuccessListener?) {
        // A request is still running
        if (pushOptinDisposable.isDisposed.not()) {
            return
        }

        // Emergency is always requested as true, while the other flags come from the stored push
        // preferences. A failure at any step of the chain reaches the error callback.
        pushOptinDisposable = pushService.fetchPushDidToken()
                .flatMap { did ->
                    loginService.getGuidSingle()
                            .flatMap { guid ->
                                pushService.postPushOptin(
                                        did,
                                        RequestBuilder()
                                                .setEmergency(true)
                                                .setNews(pushPreference.newsOptin())
                                                .setDisaster(pushPreference.disasterOptin())
                                                .setWeather(pushPreference.weatherOptin())
                                                .setAreaCode(locationService.regionCode)
                                                .setSports(pushPreference.sportsSetting(), pushPreference.isBaseballOptin(), pushPreference.isSoccerOptin())
                                                .setGuid(guid)
                                )
                            }
                }
                .subscribeOn(ioScheduler)
                .observeOn(mainScheduler)
                .doOnSubscribe { view.showProgress() }
                .doFinally {
                    view.hideProgress()
                    // Disposing here makes isDisposed true again, so the guard above lets the next
                    // opt-in run after this one succeeds or fails.
                    pushOptinDisposable.dispose()
                }
                .subscribe({
                    // The local opt-in flag is set only on success, so updateViewForPushState
                    // stops offering the opt-in guide afterwards.
                    pushPreference.setLocalEmgOptin(true)
                    view.onPushOptinSuccess()
                    onSuccessListener?.onSuccess()
                }, {
                    view.onPushOptinFailure()
                })
    }

    // The saved tab wins; otherwise the area with high display priority is chosen
    override fun selectDisplayTab(current: LocalEmgForArea, region: LocalEmgForArea): String? {
        // Example: a saved tab other than "current" or "set", with both areas high priority,
        // returns "current" because it is checked first. If neither area is high priority, it
        // returns null.
        val tab: String = localEmgPreference.getSelectedTab()

        if (tab == "current") {
            return "current"
        }

        if (tab == "set") {
            return "set"
        }

        if (current.isHighDisplayPriority) {
            return "current"
        }

        if (region.isHighDisplayPriority) {
            return "set"
        }

        return null
    }

    override fun onTabChanged(tabId: String) {
        // The id is stored as given; selectDisplayTab only recognises "current" and "set".
        localEmgPreference.setSelectedTab(tabId)
    }

    private fun updateViewForPushState() {

        // Push counts as allowed only when notifications are on globally and the DISASTER channel
        // is also enabled.
        val isPushAllowed = notificationService.isNotificationEnabled() && notificationService.isChannelEnabled(NotificationChannelType.DISASTER)
        val isOpted = pushPreference.isLocalEmgOptin()

        // When push is allowed and the user has opted in, none of the three guides is shown.
        if (isPushAllowed.not() && isOpted.not()) {
            view.showPushSettingAndOptinGuide()
        } else if (isPushAllowed.not() && isOpted) {
            view.showPushSettingGuide()
        } else if (isPushAllowed && isOpted.not()) {
            view.showOptinGuide()
        }
    }

}
