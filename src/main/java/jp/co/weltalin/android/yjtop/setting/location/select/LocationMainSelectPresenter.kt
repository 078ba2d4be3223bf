package jp.co.weltalin.android.yjtop.setting.location.select

import errorhandling.ErrorPredicateFactory
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.application.push.PushService
import jp.co.weltalin.android.yjtop.domain.model.Locations
import rxfunction.ErrorPredicate
import rxsupport.RxScheduler

class LocationMainSelectPresenter(private val view: FollowListModule,
                                  private val locationService: LocationService,
                                  private val pushService: PushService,
                                  private val ioScheduler: RxScheduler = AppSchedulers.subThread(),
                                  private val mainScheduler: RxScheduler = AppSchedulers.mainThread(),
                                  private var disposable: Disposable = Disposables.disposed(),
                                  private val predicate: ErrorPredicate<Throwable> = ErrorPredicateFactory.defaultPredicate()) : ContentsState {

    override fun loadLocations() {
        val locationList = locationService.locationList
        view.showLocations(locationList)
    }

    override fun updateLocations(selectedLocation: Locations.Location) {
        // The disposable starts out disposed, so a live one means an update is still running;
        // further calls are ignored until doFinally disposes it.
        if (!disposable.isDisposed) return

        locationService
            .locationList
            .map { it.copy(isMainLocation = it == selectedLocation)}
            .let(locationService::updateLocations)
            .subscribeOn(ioScheduler)
            .observeOn(mainScheduler)
            .doFinally { disposable.dispose(); view.onUpdateFinished() }
            .doOnSubscribe { disposable = it; view.onUpdateStarted() }
            .doOnError { view.onUpdateFailed() }
            .flatMapCompletable {
                // doOnError sits upstream of this step, so onUpdateFailed covers only
                // updateLocations errors; failures here reach only onErrorComplete(predicate).
                locationService.applyLocations(it)

                view.showMainLocation(it.mainLocation)
                view.showLocations(it.locationList)

                // プッシュ用トークンを取得し、位置情報の通知設定を送信する
                val doDidToken = pushService.fetchPushDidToken()
                doDidToken.flatMapCompletable { pushService.postLocationNotificationOptin(it) }
            }
            .onErrorComplete(predicate)
            .subscribe()
    }

    /**
     * doFinally also runs on dispose, and a disposed handle lets the next updateLocations call
     * start again.
     */
    override fun onPause() {
        if (!disposable.isDisposed) disposable.dispose()
    }

}
