/*
 * Runs the screen for choosing a main location. It shows the stored location list; when one is
 * picked, it marks that entry as the only linked one and saves the list on the io scheduler. It
 * then applies the result, updates the view on the main scheduler, and posts the location
 * notification opt-in using a push token. The single disposable field tracks the in-flight update,
 * so only one update runs at a time and onPause can cancel it.
 */
package jp.co.weltalin.android.yjtop.setting.location.select

import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.application.push.PushService
import jp.co.weltalin.android.yjtop.domain.model.Locations
import jp.co.weltalin.android.yjtop.domain.util.ErrorPredicates
import io.reactivex.functions.Predicate

class LocationMainSelectPresenter(private val view: LocationMainSelectView,
                                  private val locationService: LocationService,
                                  private val pushService: PushService,
                                  private val ioScheduler: Scheduler = AppSchedulers.subThread(),
                                  private val mainScheduler: Scheduler = AppSchedulers.mainThread(),
                                  private var disposable: Disposable = Disposables.disposed(),
                                  private val predicate: Predicate<Throwable> = ErrorPredicates.defaultPredicate()) {

    /**
     * Reads the list straight from the service with no background work or progress display.
     */
    fun loadLocations() {
        val locationList = locationService.locationList
        view.showLocations(locationList)
    }

    fun updateLocations(selectedLocation: Locations.Location) {
        // Ignores the call while an earlier update is still subscribed, for example a second tap
        // during progress. The default Disposables.disposed() value lets the first call through.
        if (!disposable.isDisposed) return

        // Only the entry equal to selectedLocation gets linkFlag true; every other entry gets
        // false. For [A, B, C] with B picked, the result is [A false, B true, C false].
        // doOnSubscribe stores the disposable that the guard above checks, and doFinally releases
        // it and hides progress. doOnError sits before flatMapCompletable, so only failures of the
        // save step show the load error. onErrorComplete swallows errors that match the predicate.
        locationService
            .locationList
            .map { it.copy(linkFlag = it == selectedLocation)}
            .let(locationService::updateLocations)
            .subscribeOn(ioScheduler)
            .observeOn(mainScheduler)
            .doFinally { disposable.dispose(); view.hideProgress() }
            .doOnSubscribe { disposable = it; view.showProgress() }
            .doOnError { view.showLoadError() }
            .flatMapCompletable {
                // Runs on the main scheduler because of observeOn, so the view calls below are
                // made on that thread.
                locationService.applyLocations(it)

                view.finishWithLocation(it.mainLocation)
                view.showLocations(it.locationList)

                // プッシュ用トークンを取得し、位置情報の通知設定を送信する
                val doDidToken = pushService.fetchPushDidToken()
                // The opt-in is posted only after a token has been fetched; a failure here
                // completes silently when the predicate matches it.
                doDidToken.flatMapCompletable { pushService.postLocationNotificationOptin(it) }
            }
            .onErrorComplete(predicate)
            .subscribe()
    }

    /**
     * Cancels an unfinished update so that no view callbacks arrive after the screen pauses.
     */
    fun onPause() {
        if (!disposable.isDisposed) disposable.dispose()
    }

}
