package jp.co.weltalin.android.yjtop.setting.location.editor

import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.application.push.PushService
import jp.co.weltalin.android.yjtop.domain.model.Locations

/** The location editor as [LocationEditorFragment] shows it. */
interface LocationEditorView {
    fun showLocations(locationList: List<Locations.Location>)
    fun showEditorContent()
    fun hideEditorDialog()
    fun showEditorDialog()
    fun showSuccessDialog()
    fun returnMainLocation(mainLocation: Locations.Location)
    fun onItemMoved(dstPosition: Int, srcPosition: Int)
    fun updateDeleteMenu()
}

/**
 * Reorders and deletes the registered locations: the edited list is sent as it stands, its first
 * location becoming the main one; once the server took it, it is kept and the push opt-in is sent
 * again with the main area.
 */
class LocationEditorPresenter(
    private val view: LocationEditorView,
    private val locationService: LocationService,
    private val pushService: PushService,
    private val ioScheduler: Scheduler = AppSchedulers.subThread(),
    private val mainScheduler: Scheduler = AppSchedulers.mainThread()
) {

    private var disposable: Disposable = Disposables.disposed()

    fun onResume() {
        view.showLocations(locationService.locationList)
        view.updateDeleteMenu()
    }

    fun retry() = onResume()

    fun onPause() {
        disposable.dispose()
    }

    /** From a drag: the row at [srcPosition] now stands at [dstPosition]. */
    fun onItemMoved(srcPosition: Int, dstPosition: Int) {
        view.onItemMoved(dstPosition, srcPosition)
    }

    /** A save still running, or no list (no view), sends nothing. */
    fun save(locationList: List<Locations.Location>?) {
        if (locationList == null || !disposable.isDisposed) return
        view.showEditorDialog()
        disposable = locationService.updateLocations(locationList.mapIndexed { index, location -> location.copy(linkFlag = index == 0) })
            .subscribeOn(ioScheduler)
            .observeOn(mainScheduler)
            .subscribe({ locations ->
                locationService.applyLocations(locations)
                view.showSuccessDialog()
                locations.mainLocation?.let { view.returnMainLocation(it) }
                pushService.fetchPushDidToken()
                    .flatMapCompletable { pushService.postLocationNotificationOptin(it) }
                    .onErrorComplete()
                    .subscribeOn(ioScheduler)
                    .subscribe()
            }, {
                // The dialog shows the failure with its close button.
                view.showEditorContent()
            })
    }
}
