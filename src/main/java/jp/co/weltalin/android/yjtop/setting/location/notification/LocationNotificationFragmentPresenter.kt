/*
 * Shows the stored locations and, when one is picked, marks it selected, saves the list on the I/O
 * scheduler, then applies and shows it on the main scheduler and posts a notification opt-in with
 * the push token. The single disposable field is set on subscribe, blocks a second update while
 * set, and is disposed when the flow ends or the screen pauses.
 */
package jp.co.weltalin.android.yjtop.setting.location.notification

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.application.push.PushService
import jp.co.weltalin.android.yjtop.domain.model.Locations
import errors.ErrorPredicateFactory
import reactive.RxScheduler
import predicates.ErrorPredicate

class LocationNotificationFragmentPresenter(
        private val view: LocationNotificationView,
        private val locationService: LocationService,
        private val pushService: PushService,
        private val ioScheduler: RxScheduler = AppSchedulers.subThread(),
        private val mainScheduler: RxScheduler = AppSchedulers.mainThread(),
        private var disposable: Disposable = Disposables.disposed(),
        private val predicate: ErrorPredicate<Throwable> = ErrorPredicateFactory.defaultPredicate()
) : CarouselItemBinder {

    override fun loadLocations() {
        view.showLocations(locationService.getLocationList())
    }

    override fun selectLocation(selectedLocation: Locations.Location) {
        // An update that is still running keeps the disposable alive
        if (disposable.isDisposed.not()) return

        val list = locationService.getLocationList()
                .map { it.copy(selected = it == selectedLocation) }

        locationService.updateLocations(list)
                .subscribeOn(ioScheduler)
                .observeOn(mainScheduler)
                .flatMapCompletable { locations ->
                    locationService.applyLocations(locations)
                    view.showLocations(locations.locationList)
                    pushService.fetchPushDidToken().flatMapCompletable {
                        pushService.postLocationNotificationOptin(it)
                    }
                }
                .doOnError {
                    // Because this runs before retry, the error is shown on every failed attempt,
                    // not just the last.
                    view.showError()
                }
                .retry(predicate)
                .doFinally { disposable.dispose(); view.close() }
                .doOnSubscribe {
                    disposable = it
                    view.showProgress()
                }
                .subscribe({}, {})
    }

    override fun onPause() {
        // Disposing here also triggers doFinally above, which closes the view.
        if (disposable.isDisposed.not()) disposable.dispose()
    }
}
