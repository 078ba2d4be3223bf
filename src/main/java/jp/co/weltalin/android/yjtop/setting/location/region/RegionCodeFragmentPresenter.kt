/*
 * Drives a region-selection screen. It shows either the address history or the child addresses of
 * a given government code, turns the device location into an address, and saves the address the
 * user picks. Lifecycle calls frame the work: onStart subscribes to service updates, and onResume
 * reloads the state and resumes a location check that onActivityResult accepted earlier. onPause
 * disposes every tracked subscription and hides progress. A picked address is either saved
 * directly or, when withSave is set, goes through a duplicate check and a save dialog, then a
 * chain that stores history, rewrites the location list and posts the push opt-in before the view
 * finishes with the result.
 */
package jp.co.weltalin.android.yjtop.setting.location.region

import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.application.location.RegionCodeService
import jp.co.weltalin.android.yjtop.application.push.PushService
import jp.co.weltalin.android.yjtop.domain.util.ClientInfoProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.Scheduler
import io.reactivex.SingleObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.addTo
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.common.location.LocationActivationActivity
import jp.co.weltalin.android.yjtop.domain.model.Address
import jp.co.weltalin.android.yjtop.domain.model.AddressList
import jp.co.weltalin.android.yjtop.domain.model.Locations
import jp.co.weltalin.android.yjtop.domain.model.RestrictedLocation
import jp.co.weltalin.android.yjtop.domain.repository.LocationRepository
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.location.LocationSettingScreen
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.tasks.Task
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch

/**
 * A non-null governmentCode switches loading to the child addresses of that code, and withSave
 * switches to the registered-locations flow. geocoderDisposable starts disposed, so the first
 * geocoding request is not skipped.
 */
class RegionCodeFragmentPresenter(
    private val view: RegionCodeView,
    private val regionCodeService: RegionCodeService,
    private val locationRepository: LocationRepository,
    private val locationService: LocationService,
    private val pushService: PushService,
    private val governmentCode: String?,
    private val withSave: Boolean,
    private val from: String,
    private val isLaunchFromNotification: Boolean,
    private val ioScheduler: Scheduler = AppSchedulers.io(),
    private val mainScheduler: Scheduler = AppSchedulers.main(),
    private var geocoderDisposable: Disposable = Disposables.disposed(),
    private val compositeDisposable: CompositeDisposable = CompositeDisposable(),
) : RegionCodePresenter {

    companion object {
        /**
         * This is the only non-zero value pendingResolutionState takes: onActivityResult sets it
         * and onResume consumes it.
         */
        private const val RESOLUTION_ACCEPTED = 1
        /**
         * 10 seconds gives 10000 ms, the longest a location update may be delayed for batching.
         */
        private val maxWaitTimeMillis: Long = TimeUnit.SECONDS.toMillis(10L)

        private val fastestIntervalMillis: Long = TimeUnit.MILLISECONDS.toMillis(500L)
    }

    /**
     * Only the success callback of saveLocations fills this, so it stays null when a save writes
     * no location list.
     */
    private var mainLocation: Locations.Location? = null
    private var pendingResolutionState: Int = 0

    // region interface

    override fun saveSelectedAddress(selectedAddress: Address?, isMain: Boolean) {
        selectedAddress?.let {
            saveAddress(
                it, Locations.Location(
                    it.governmentCode,
                    it.autonomyName,
                    null,
                    isMain
                )
            )
        }
    }

    override fun onResume(context: Context) {
        loadRegionState()

        // The deferred check runs here because onResume has a Context. Resetting the state to 0
        // first makes it run once per accepted result.
        when (pendingResolutionState) {
            RESOLUTION_ACCEPTED -> {
                pendingResolutionState = 0
                checkLocationAvailability(context)
            }
            else -> Unit
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 3 is the location activation request code and its resolved availability code
        when (requestCode) {
            3 -> {
                // Missing data yields null, which never equals 3, so that case is handled like a
                // rejected result.
                val availabilityCode = data?.getIntExtra("extra_availability", 0)
                if (resultCode != Activity.RESULT_OK || availabilityCode != 3) {
                    Unit
                } else {
                    pendingResolutionState = RESOLUTION_ACCEPTED
                }
            }
            else -> Unit
        }
    }

    override fun onStart() {
        // Every update reloads the screen state. The subscription lives in compositeDisposable, so
        // onPause clears it and the next onStart subscribes again.
        regionCodeService.awaitUpdate().subscribe { loadRegionState() }.addTo(compositeDisposable)
    }

    override fun requestLocationSetup(context: Context) {
        // The network check comes before the permission check, so an offline device never reaches
        // the location prompt.
        if (!ClientInfoProvider.isConnected(context)) {
            view.showNetworkErrorDialog()
            return
        }

        if (LocationActivationActivity.hasLocationPermission(context)) {
            checkLocationAvailability(context)
        } else {
            // The request code passed here is the one onActivityResult matches.
            view.startLocationActivation(3)
        }
    }

    override fun onAddressClicked(context: Context, address: Address) {
        if (!ClientInfoProvider.isConnected(context)) {
            view.showNetworkErrorDialog()
            return
        }

        // An address with children opens a deeper level instead of being selected.
        if (address.isChildEnabled) {
            view.showAddressDetail(address)
        } else {
            handleSelectedAddress(address)
        }
    }

    override fun onClose(isRegionCodeActivity: Boolean) {
        when {
            // isRegionCodeActivity is checked first, so it wins over a launch from a notification.
            isRegionCodeActivity -> view.close()
            isLaunchFromNotification -> view.popParentBackStack()
            else -> view.popLocationBackStack()
        }
    }

    override fun onPause() {
        // clear() disposes the tracked subscriptions but leaves the container usable, so onStart
        // can add to it again.
        compositeDisposable.clear()
        // The geocoding subscription is not in the composite, so it is disposed on its own.
        // Disposing it also reopens the guard in fetchAddressByLocation.
        geocoderDisposable.dispose()
        view.dismissRingProgress()
        view.dismissLocationProgress()
    }

    override fun onClearHistoryConfirmed() {
        regionCodeService.clearAddressHistory()
    }

    // endregion

    @SuppressLint("MissingPermission")
    fun checkLocationAvailability(context: Context) {
        val result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
        if (result != ConnectionResult.SUCCESS) {
            view.showPlayServicesError(result)
            return
        }

        // The last known location is tried first. A failed task or a null result falls back to a
        // single fresh location request.
        locationRepository.getLastLocationTask().addOnCompleteListener { task: Task<RestrictedLocation> ->
            val location = if (task.isSuccessful) task.result else null

            if (location != null) {
                fetchAddressByLocation(location)
            } else {
                requestLocationUpdateOnce()
            }
        }
    }

    private fun handleSelectedAddress(address: Address) {
        if (withSave) {
            view.dismissSaveDialog()
            // The second argument is true when no location is registered yet.
            view.showSaveLocationDialog(address, locationService.locationList.isEmpty())
        } else {
            // Passing a null location makes saveLocations and handlePushToken complete at once, so
            // only the history is written.
            saveAddress(address, null)
        }
    }

    private fun fetchAddressByLocation(locationInfo: RestrictedLocation) {
        val latitude = locationInfo.getLatitude()
        val longitude = locationInfo.getLongitude()

        // Skip while a geocoding request is still running
        if (!geocoderDisposable.isDisposed) {
            return
        }

        // onSubscribe stores the disposable and doFinally disposes it after success, error or
        // disposal, which opens the guard again. For example, a second location arriving while the
        // first lookup runs returns early.
        regionCodeService.getAddress(latitude, longitude)
            .subscribeOn(ioScheduler)
            .observeOn(mainScheduler)
            .doFinally { geocoderDisposable.dispose() }
            .subscribe(object : SingleObserver<Address> {
                override fun onSubscribe(d: Disposable) {
                    geocoderDisposable = d
                }

                override fun onSuccess(t: Address) {
                    // An empty government code is treated as an unresolved location.
                    if (t.governmentCode.isEmpty()) {
                        view.showErrorDialog()
                    } else {
                        checkDuplicateAddress(t)
                    }
                }

                override fun onError(e: Throwable) {
                    view.showErrorDialog()
                }
            })
    }

    private fun fetchAddressByCode(governmentCode: String) {
        // Nothing guards against repeats. Each loadRegionState call, from onResume or from every
        // update emission, starts a new request, and each one is tracked in the composite.
        regionCodeService.getAddresses(governmentCode)
            .subscribeOn(ioScheduler)
            .observeOn(mainScheduler)
            .doFinally { view.dismissRingProgress() }
            .subscribe(object : SingleObserver<AddressList> {
                override fun onSuccess(t: AddressList) {
                    val addressList = t.addresses

                    view.updateAddresses(addressList)
                    // The selection is reset after the new list is in place, so no stale highlight
                    // remains.
                    view.resetAdapterSelection()
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                    // The spinner appears on subscribe and doFinally hides it on every outcome.
                    view.showSpinnerProgress()
                }

                override fun onError(e: Throwable) {
                    view.showErrorDialog()
                }
            })
    }

    private fun checkDuplicateAddress(address: Address) {
        // The flow without saving skips the duplicate check entirely.
        if (!withSave) {
            handleSelectedAddress(address)
            return
        }
        val existingAddresses = locationService.locationList
        // An entry without a landmark for the same code is already registered
        val isDuplicate = existingAddresses.any {
            it.jis == address.governmentCode && it.landmarkName == null
        }
        if (isDuplicate) {
            view.showChangeError()
        } else {
            handleSelectedAddress(address)
        }
    }

    @SuppressLint("MissingPermission")
    private fun requestLocationUpdateOnce() {
        // Asks for one high-accuracy update, batched for at most 10 seconds and delivered no
        // faster than every 500 ms.
        val locationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setNumUpdates(1)
            .setMaxWaitTime(maxWaitTimeMillis)
            .setFastestInterval(fastestIntervalMillis)

        // Dismissing first keeps a second progress indicator from stacking on one already shown.
        view.dismissLocationProgress()
        view.showLocationProgress()

        // repeatOnLifecycle cancels the collection when the view leaves RESUMED and restarts it on
        // return, which issues a fresh request. The flow is launched into that block's scope, so
        // cancelling the block stops it.
        view.getViewLifecycleOwner2().lifecycleScope.launch {
            view.getViewLifecycleOwner2().repeatOnLifecycle(Lifecycle.State.RESUMED) {
                locationRepository.requestLocationUpdates(
                    locationRequest = locationRequest,
                    onLocationAvailability = { isLocationAvailable ->
                        if (!isLocationAvailable) {
                            // Only unavailability hides the progress here. A result may still
                            // arrive through onLocationResult.
                            view.dismissLocationProgress()
                        }
                    },
                    onLocationResult = { location: RestrictedLocation? ->
                        view.dismissLocationProgress()

                        if (location == null) {
                            view.showErrorDialog()
                        } else {
                            fetchAddressByLocation(location)
                        }
                    }
                ).launchIn(this)
            }
        }
    }

    private fun saveAddress(address: Address, selectedLocation: Locations.Location?) {
        // The steps run in order: history, then the location list, then the push opt-in. An error
        // in any step skips the rest and reaches onError.
        regionCodeService.saveAddressHistory(address)
            .andThen(saveLocations(selectedLocation))
            .andThen(handlePushToken(selectedLocation))
            .subscribeOn(ioScheduler)
            .observeOn(mainScheduler)
            .doFinally { view.dismissSavingProgress() }
            .subscribe(object : CompletableObserver {
                override fun onComplete() {
                    // The changed or updated notice appears only when a location was part of the
                    // save.
                    selectedLocation?.let { handleSavedLocation(it) }
                    logEntryEvent()

                    view.finishWithResult(selectedAddress = address, mainLocation = mainLocation)
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                    view.showSavingProgress()
                }

                override fun onError(e: Throwable) {
                    view.showSaveError()
                }
            })
    }

    private fun logEntryEvent() {
        // An empty source and "wth_srch" are not logged.
        if (from != "" && from != "wth_srch") {
            ServiceLogger2.log(LocationSettingScreen.EventLogs.settingFinish(from))
        }
    }

    private fun handleSavedLocation(location: Locations.Location) {
        when {
            // Both notification branches pick the same view calls as the later branches, so
            // linkFlag alone decides between changed and updated.
            isLaunchFromNotification && location.linkFlag -> view.showLocationChanged(location)
            isLaunchFromNotification -> view.showLocationUpdated(location)
            location.linkFlag -> view.showLocationChanged(location)
            else -> view.showLocationUpdated(location)
        }
    }

    private fun saveLocations(location: Locations.Location?): Completable {
        if (location == null) {
            return Completable.complete()
        }

        val existingLocations = locationService.locationList
        // When the new location is linked, every existing entry loses linkFlag, so only the new
        // entry carries it.
        val deactivatedExisting = if (location.linkFlag) {
            existingLocations.map { it.copy(linkFlag = false) }
        } else {
            existingLocations
        }

        // Any entry with the same jis and landmark is replaced and the new one goes last. For
        // example, [A(1,null), B(2,"x")] plus a new (1,null) becomes [B, new].
        val locationsCollection = deactivatedExisting
            .filterNot { it.jis == location.jis && it.landmarkName == location.landmarkName }
            .toMutableList()
        locationsCollection += location

        // The stored result is applied to the service and its main location is kept. ignoreElement
        // then turns the result into a Completable for the save chain.
        return locationService.updateLocations(locationsCollection)
            .doOnSuccess { locations ->
                locationService.applyLocations(locations)
                mainLocation = locations.mainLocation
            }
            .ignoreElement()
    }

    private fun handlePushToken(location: Locations.Location?): Completable {
        return if (location == null) {
            Completable.complete()
        } else {
            // The token is fetched first, then used to post the opt-in. The step runs only when a
            // location was saved.
            pushService.fetchPushDidToken().flatMapCompletable { pushDidToken ->
                pushService.postLocationNotificationOptin(pushDidToken)
            }
        }
    }

    private fun loadRegionState() {
        // The registered locations appear only in the save flow.
        if (withSave) {
            view.showLocations(locationService.locationList)
        }

        if (governmentCode != null) {
            fetchAddressByCode(governmentCode)
        } else {
            // In the save flow with an empty jis, a "lifetool" source clears the addresses, and
            // any other source clears only the selection.
            if (withSave && locationService.jis.isEmpty()) {
                if (from == "lifetool") {
                    view.clearAddresses()
                } else {
                    view.clearSelection()
                }
            }

            // Without a government code, the history is shown and the view reloads and resets its
            // lists.
            val prefectures = regionCodeService.addressHistory
            view.showAddresses(prefectures)
            view.loadRegionCodes()
            view.resetList()
            view.resetAdapterSelection()
        }
    }
}
