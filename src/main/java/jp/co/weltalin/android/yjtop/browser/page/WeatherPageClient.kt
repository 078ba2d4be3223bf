/*
 * Connects the weather web page in the in-app browser to native features: it answers app-scheme
 * calls from the page, finds the device position and turns it into an area, and adds areas to the
 * user's saved locations. An area selection goes from onAreaSelected through a login check and,
 * when needed, a location sync, then validateAndAddArea and addLocation. It ends with a
 * finishSetArea event to the page through setAreaFromPending. pendingArea holds the selection
 * while login or a dialog is outstanding. A location request goes from the permission check to the
 * cached fix or a one-shot update, then to reverse geocoding and a finishGetLocationArea event.
 * Every Rx subscription goes into one CompositeDisposable, which onLeavePage clears.
 */
package jp.co.weltalin.android.yjtop.browser.page

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.tasks.Task
import io.reactivex.CompletableObserver
import io.reactivex.SingleObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserActivityConnector
import jp.co.weltalin.android.yjtop.browser.BrowserOptimizedNavibarFragment
import jp.co.weltalin.android.yjtop.browser.BrowserView
import jp.co.weltalin.android.yjtop.browser.LocationErrorDialogFragment
import jp.co.weltalin.android.yjtop.common.location.DeviceLocationSetting
import jp.co.weltalin.android.yjtop.common.location.LocationActivationActivity
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.model.Address
import jp.co.weltalin.android.yjtop.domain.model.BrowserEventArea
import jp.co.weltalin.android.yjtop.domain.model.BrowserEventLoginStatus
import jp.co.weltalin.android.yjtop.domain.model.Locations
import jp.co.weltalin.android.yjtop.domain.model.RestrictedLocation
import jp.co.weltalin.android.yjtop.domain.repository.LocationRepository
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch
import jp.co.weltalin.android.commonbrowser.PermissionCallback
import jp.co.weltalin.android.commonbrowser.WebBrowser
import jp.co.weltalin.android.yjtop.application.browser.BrowserService
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.application.location.RegionCodeService
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.event.WeatherLog
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import java.util.concurrent.TimeUnit

/**
 * updateLocationsDisposable and syncLocationsDisposable also serve as busy flags. While the update
 * one is not disposed, addLocation will not start. onLeavePage checks both to see whether a
 * request was cut off. locationService is built from domainRegistry unless one is passed in.
 */
class WeatherPageClient(
    private val context: Context,
    private val activityConnector: BrowserActivityConnector,
    private val fragmentConnector: BrowserView,
    domainRegistry: DomainRegistry,
    private val browserService: BrowserService,
    private val locationService: LocationService = LocationService(domainRegistry),
    private val locationRepository: LocationRepository,
    // Start out disposed so that the first update/sync is allowed to run
    private var updateLocationsDisposable: Disposable = Disposables.disposed(),
    private var syncLocationsDisposable: Disposable = Disposables.disposed()
) : BrowserPageClient() {

    companion object {
        /**
         * 10 seconds, i.e. 10000 ms; the one-shot location request expires after this.
         */
        private val locationTimeoutMillis = TimeUnit.SECONDS.toMillis(10)
        /**
         * MILLISECONDS.toMillis(500) is just 500 ms; used as the fastest interval of the one-shot
         * request.
         */
        private val fastestIntervalMillis = TimeUnit.MILLISECONDS.toMillis(500)
    }

    private val browser: WebBrowser = activityConnector.getBrowser()
    /**
     * Holds the timestamp that isTimeToUpdate and isExpired compare against; it is refreshed at
     * init and on each resume.
     */
    private val pageStateHolder: BrowserPageStateHolder = BrowserPageStateHolder()
    private val loginService: LoginService = domainRegistry.loginService
    private val addressService: RegionCodeService = RegionCodeService(context, domainRegistry)
    /**
     * clear() in onLeavePage cancels all tracked subscriptions but keeps the container usable for
     * later ones.
     */
    private val disposables = CompositeDisposable()
    /**
     * Read in the constructor, so the fragment's view lifecycle owner must already exist when this
     * client is built; it scopes location-update collection.
     */
    private val viewLifecycleOwner = fragmentConnector.getFragment().viewLifecycleOwner

    /**
     * Prevents a second permission request while one is awaiting its callback; reset on both grant
     * and denial.
     */
    private var permissionRequested = false
    /**
     * True after a sync failed or was cut off by leaving the page; while set, onAreaSelected syncs
     * before validating against the local list.
     */
    private var syncFailed = false
    /**
     * Area the page asked to register that is waiting on login, sync or a dialog;
     * setAreaFromPending clears it.
     */
    private var pendingArea: Area? = null

    /**
     * Built from the page's areaId, name and address query parameters.
     */
    private data class Area(val areaId: String, val areaName: String, val address: String)
    /**
     * handleUri compares the whole URI string against these, so any added query or path makes
     * fromUri return null.
     */
    private enum class SchemeType(val url: String) {
        SELECTED_AREA_OPEN("yjtopapp://weather/selectedArea/open"),
        AREAS_GET("yjtopapp://weather/areas/get");

        companion object {
            fun fromUri(uri: Uri): SchemeType? = values().firstOrNull { it.url == uri.toString() }
        }
    }

    init {
        // Gives the expiry and update checks a baseline before the first resume.
        pageStateHolder.updateTimestamp(System.currentTimeMillis())
    }

    /**
     * Reverse-geocodes on the background scheduler and reports to the page on the main thread; a
     * failure shows the navibar error dialog. The subscription is tracked so leaving the page
     * cancels it.
     */
    private fun getAddressFor(location: RestrictedLocation) {
        val lat = location.getLatitude()
        val lng = location.getLongitude()

        addressService.getAddress(lat, lng)
                .subscribeOn(AppSchedulers.background())
                .observeOn(AppSchedulers.mainThread())
                .subscribe(object : SingleObserver<Address> {
                    override fun onSuccess(t: Address) {
                        // governmentCode becomes the area id; autonomyName fills both the name and
                        // the address slot.
                        val areaId = t.governmentCode
                        val address = t.autonomyName
                        val areaName = t.autonomyName
                        sendFinishGetLocationArea(areaId, address, areaName)
                    }

                    override fun onError(e: Throwable) {
                        showErrorDialog()
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    private fun hideProgress() {
        // showMessage uses the same "progress" tag, so this closes whichever progress message is
        // showing.
        fragmentConnector.dismissDialog("progress")
    }

    // Reports the given area (or empty values) to the page and forgets the pending area
    private fun setAreaFromPending(area: Area? = null) {
        // With the default null area all three values are empty strings; the registration flow's
        // error and cancel paths call it this way so the page still gets a finishSetArea reply.
        val areaId = area?.areaId.orEmpty()
        val areaName = area?.areaName.orEmpty()
        val address = area?.address.orEmpty()
        sendSetArea(areaId, areaName, address)
        pendingArea = null
    }

    private fun openAppOrFallback(appUrl: String, fallbackUrl: String) {
        // The web view loads the fallback only when openApp returns false.
        if (fragmentConnector.openApp(appUrl)) {
            return
        }
        browser.loadUrl(fallbackUrl)
    }

    @SuppressLint("MissingPermission")
    private fun requestLocation() {
        val gmsAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
        // Both the cached-location task and the update request need Play services; if they are
        // unavailable, the navibar shows an error for the returned status.
        if (gmsAvailable != ConnectionResult.SUCCESS) {
            showPlayServicesError(gmsAvailable)
            return
        }

        // 最後の測位データを取得
        locationRepository.getLastLocationTask()
            .addOnCompleteListener { onLocationTaskComplete(it) }
    }

    private fun onLocationTaskComplete(task: Task<RestrictedLocation>) {
        // A successful task can still have a null result when no fix is cached; that case and
        // failure both fall back to a fresh single update.
        if (task.isSuccessful && task.result != null) {
            getAddressFor(task.result!!)
        } else {
            requestLocationUpdateOnce()
        }
    }

    @SuppressLint("MissingPermission")
    private fun requestLocationUpdateOnce() {
        // One update that expires after locationTimeoutMillis, so the flow ends after a fix or
        // after 10 seconds.
        val locationRequest =
            LocationRequest
                .create()
                .setPriority(100)
                .setNumUpdates(1)
                .setExpirationDuration(locationTimeoutMillis)
                .setFastestInterval(fastestIntervalMillis)

        // Any earlier progress dialog is replaced by the "fetching location" message.
        hideProgress()
        showMessage(R.string.common_fetching_location)

        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels collection when the view drops below RESUMED and runs the
            // block again on return, which calls requestLocationUpdates again.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                locationRepository
                    .requestLocationUpdates(
                        locationRequest,
                        ::onActiveChanged,
                        ::onLocationReceived
                    )
                    .launchIn(this)
            }
        }
    }

    private fun onActiveChanged(_active: Boolean) {
        // When updates stop being active, the progress dialog is removed.
        if (!_active) {
            hideProgress()
        }
    }

    private fun onLocationReceived(_location: RestrictedLocation?) {
        hideProgress()
        // A null fix shows the error dialog; otherwise it takes the same reverse-geocode path as a
        // cached fix.
        if (_location == null) {
            showErrorDialog()
        } else {
            getAddressFor(_location)
        }
    }

    private fun postAreaEvent(what: String, data: BrowserEventArea) {
        // Sent on the background scheduler with no result handling; tracked so onLeavePage can
        // cancel a pending send.
        val disposable = browserService.sendDetailAreaEvent(what, data)
            .subscribeOn(AppSchedulers.background())
            .subscribe()
        disposables.add(disposable)
    }

    private fun postLoginStatusEvent(what: String, data: BrowserEventLoginStatus) {
        // Same send-and-track pattern as postAreaEvent, for login status.
        val disposable = browserService.sendDetailLoginStatusEvent(what, data)
            .subscribeOn(AppSchedulers.background())
            .subscribe()
        disposables.add(disposable)
    }

    /**
     * Only a BrowserOptimizedNavibarFragment navibar shows this; with any other navibar the as?
     * cast gives null and nothing appears.
     */
    private fun showPlayServicesError(gmsAvailable: Int) {
        (fragmentConnector.getNavibar() as? BrowserOptimizedNavibarFragment)?.showPlayServicesError(gmsAvailable)
    }

    private fun showErrorDialog() {
        (fragmentConnector.getNavibar() as? BrowserOptimizedNavibarFragment)?.showErrorDialog()
    }

    /**
     * Dismisses first so only one "progress"-tagged dialog is shown at a time.
     */
    private fun showMessage(resId: Int) {
        fragmentConnector.dismissDialog("progress")
        fragmentConnector.showProgressDialog(context.getString(resId), "progress")
    }

    /**
     * Fetches the location preference, then continues the pending registration. doFinally disposes
     * syncLocationsDisposable when the sync ends, so onLeavePage sees it as finished.
     */
    private fun syncLocations() {
        locationService.syncLocationPreference()
            .subscribeOn(AppSchedulers.background())
            .observeOn(AppSchedulers.mainThread())
            .doFinally { disposeSync() }
            .subscribe(object : CompletableObserver {
                override fun onComplete() {
                    syncFailed = false
                    hideProgress()
                    // The pending area is added directly only when the synced list is empty.
                    // Otherwise the confirm dialog is shown and pendingArea stays set for a later
                    // dialog result.
                    val locations = locationService.locationList
                    if (locations.isEmpty()) {
                        pendingArea?.let { addLocation(it) }
                    } else {
                        fragmentConnector.showLocationRegisteredConfirmDialog()
                    }
                }

                override fun onError(e: Throwable) {
                    // Makes the next onAreaSelected sync again instead of trusting the local list.
                    syncFailed = true
                    hideProgress()
                    showErrorDialog()
                    setAreaFromPending()
                }

                override fun onSubscribe(d: Disposable) {
                    // onSubscribe runs before the work starts, so the busy flag is set before the
                    // sync can end.
                    syncLocationsDisposable = d
                    disposables.add(d)
                    showMessage(R.string.common_synchronizing_location)
                }
            })
    }

    private fun disposeSync() {
        syncLocationsDisposable.dispose()
    }

    private fun addLocation(area: Area) {
        // Only one update runs at a time; a call made during one returns without telling the page
        // or touching pendingArea.
        if (!updateLocationsDisposable.isDisposed) {
            return
        }

        val locations = locationService.locationList.toMutableList()
        // The first location becomes the default: an empty list gives isDefault true, and two
        // existing entries give false.
        val isDefault = locations.isEmpty()
        locations.add(Locations.Location(area.areaId, area.areaName, null, isDefault))

        locationService.updateLocations(locations)
            .subscribeOn(AppSchedulers.background())
            .observeOn(AppSchedulers.mainThread())
            .doFinally { disposeUpdate() }
            .subscribe(object : SingleObserver<Locations> {
                override fun onSuccess(t: Locations) {
                    // Applies the list the service returned, then reports the area's real values
                    // to the page and logs the addition.
                    locationService.applyLocations(t)
                    fragmentConnector.notifyLocationSaved()
                    setAreaFromPending(area)
                    ServiceLogger2.send(WeatherLog.WeatherSettingLog.areaAdded())
                }

                override fun onError(e: Throwable) {
                    fragmentConnector.notifyLocationSaveFailed()
                    setAreaFromPending()
                }

                override fun onSubscribe(d: Disposable) {
                    // Storing the disposable here lets the busy check above and onLeavePage see
                    // the update in progress.
                    updateLocationsDisposable = d
                    disposables.add(d)
                    fragmentConnector.showLocationEditorDialog()
                }
            })
    }

    private fun disposeUpdate() {
        updateLocationsDisposable.dispose()
    }

    /**
     * An areaId equal to an existing jis gives EXIST; five or more entries give FULLY. With 5
     * entries a new id fails with FULLY; with 4 it is added. Duplicates are checked first, so a
     * duplicate on a full list reports EXIST.
     */
    private fun validateAndAddArea(area: Area) {
        val locations = locationService.locationList
        if (locations.any { it.jis == area.areaId }) {
            fragmentConnector.showLocationErrorDialog(LocationErrorDialogFragment.ErrorType.EXIST)
            setAreaFromPending()
        } else if (locations.size >= 5) {
            fragmentConnector.showLocationErrorDialog(LocationErrorDialogFragment.ErrorType.FULLY)
            setAreaFromPending()
        } else {
            addLocation(area)
        }
    }

    override fun canRefresh(): Boolean {
        return false
    }

    override fun showsNavigationBar(): Boolean {
        return true
    }

    override fun onDialogResult(requestCode: Int, resultCode: Int) {
        // For 204, the negative button gives up the pending area and RESULT_OK starts login with
        // request code 1; other results do nothing. For 205 only RESULT_OK validates the pending
        // area; otherwise pendingArea stays set.
        when (requestCode) {
            204 -> {
                when (resultCode) {
                    DialogInterface.BUTTON_NEGATIVE -> {
                        setAreaFromPending()
                    }

                    Activity.RESULT_OK -> {
                        fragmentConnector.startLoginForResult(1)
                    }
                }
            }

            205 -> {
                if (resultCode == Activity.RESULT_OK) {
                    pendingArea?.let { validateAndAddArea(it) }
                }
            }
        }
    }

    override fun onPageHidden() {

    }

    override fun onLeavePage() {
        fragmentConnector.dismissLocationEditorDialog()
        hideProgress()

        // These checks must come before clear(), which disposes both subscriptions and would make
        // them look finished. An interrupted update or sync sends an empty finishSetArea reply.
        if (!updateLocationsDisposable.isDisposed) {
            fragmentConnector.dismissLocationEditorDialog()
            setAreaFromPending()
        }

        if (!syncLocationsDisposable.isDisposed) {
            // An interrupted sync counts as failed, so the next selection syncs again.
            syncFailed = true
            setAreaFromPending()
        }

        disposables.clear()
    }

    override fun onPageResume() {
        pageStateHolder.updateTimestamp(System.currentTimeMillis())
    }

    override fun onOpenScheme(uri: Uri) {
        // Both query parameters are required; if either is missing, nothing happens.
        val appUrl = uri.getQueryParameter("scheme") ?: return
        val fallbackUrl = uri.getQueryParameter("fallbackUrl") ?: return
        openAppOrFallback(appUrl, fallbackUrl)
    }

    override fun onLoginRequired(uri: Uri) {
        // When already logged in, this replies at once as a change to true: it sends the status
        // and resumes any pending area.
        if (loginService.isLoggedIn) {
            onLoginStateChanged(true)
        } else {
            fragmentConnector.startLoginForResult(1)
        }
    }

    override fun onAreaSelected(uri: Uri) {
        // All three parameters must be present. Logged in after a good sync: validate now. After a
        // failed sync: hold the area and sync first. Logged out: hold it and ask for login, to be
        // resumed by onLoginStateChanged or the dialog result.
        val areaId = uri.getQueryParameter("areaId") ?: return
        val areaName = uri.getQueryParameter("name") ?: return
        val areaAddress = uri.getQueryParameter("address") ?: return
        val area = Area(areaId, areaName, areaAddress)

        if (loginService.isLoggedIn) {
            if (!syncFailed) {
                validateAndAddArea(area)
            } else {
                pendingArea = area
                syncLocations()
            }
        } else {
            pendingArea = area
            fragmentConnector.showLocationForceLoginDialog()
        }
    }

    override fun onCloseRequested() {
        fragmentConnector.closeCurrentTab()
    }

    override fun isSearchable(): Boolean {
        return false
    }

    override fun isShareable(): Boolean {
        return false
    }

    override fun isRefreshEnabled(): Boolean {
        return true
    }

    override fun isTimeToUpdate(): Boolean {
        val now = System.currentTimeMillis()
        // Compares the current time against the timestamp kept in pageStateHolder.
        return pageStateHolder.isTimeToUpdate(now)
    }

    override fun createPageConfig(url: String): BrowserPageOptions {
        // The navibar button opens the registered-locations screen through onNavigationClick.
        val fragment = BrowserOptimizedNavibarFragment.Builder(PageType.WEATHER)
            .setTitleText(R.string.browser_weather_title)
            .setButton(
                R.string.browser_favorite_title,
                R.drawable.ico_arrow_head_dark
            ) { onNavigationClick(it) }
            .build()

        return BrowserPageOptions.Builder()
            .setFragment(fragment)
            .build()
    }

    private fun onNavigationClick(view: View) {
        ServiceLogger2.send(WeatherLog.WeatherSettingLog.navibarButtonClick())
        fragmentConnector.openLocationRegistered()
    }

    override fun createPageOptions(): PageOptions {
        return PageOptions(isToolbarVisible = false)
    }

    override fun handleUri(uri: Uri): Boolean {
        // true means the URI was handled here; AREAS_GET sends the current local list without
        // syncing.
        return when (SchemeType.fromUri(uri)) {
            SchemeType.SELECTED_AREA_OPEN -> {
                fragmentConnector.openLocationRegistered()
                true
            }

            SchemeType.AREAS_GET -> {
                val areas = locationService.locationList
                browserService.sendWeatherAreas(areas)
                true
            }

            null -> false
        }
    }

    override fun onLoginStateChanged(isLoggedIn: Boolean) {
        // The new status is always sent to the page. A pending area then goes through sync after
        // login, or gets an empty reply after logout.
        val disposable = browserService.sendLoginStatus(isLoggedIn)
            .subscribeOn(AppSchedulers.background())
            .subscribe()
        disposables.add(disposable)

        if (pendingArea != null) {
            if (isLoggedIn) {
                syncLocations()
            } else {
                setAreaFromPending()
            }
        }
    }

    override fun onOpenCurrentArea(uri: Uri) {
        // The area name also fills the address slot.
        val areaId = locationService.jis
        val areaName = locationService.areaName
        sendFinishGetArea(areaId, areaName, areaName)
    }

    override fun onRequestLocation(uri: Uri) {
        // With location services off, only the error dialog shows. With permission, the request
        // starts directly. Otherwise ACCESS_COARSE_LOCATION is requested, and further calls are
        // ignored until a callback arrives; a grant continues to requestLocation.
        if (!DeviceLocationSetting.checkLocationEnabled(context)) {
            showErrorDialog()
            return
        }

        if (LocationActivationActivity.hasLocationPermission(context)) {
            requestLocation()
        } else {
            if (!permissionRequested) {
                permissionRequested = true
                fragmentConnector.requestPermissionsWithCallback(object : PermissionCallback {
                    override fun onGranted() {
                        permissionRequested = false
                        requestLocation()
                    }

                    override fun onDenied() {
                        permissionRequested = false
                    }
                }, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), 100)
            }
        }
    }

    override fun onLoginStatusRequested(uri: Uri) {
        sendLoginStatus(loginService.isLoggedIn)
    }

    override fun getPageType(): PageType {
        return PageType.WEATHER
    }

    override fun isPreloadable(): Boolean {
        return false
    }

    override fun isExpired(): Boolean {
        val now = System.currentTimeMillis()
        return pageStateHolder.isExpired(now)
    }

    /**
     * Each sender pairs a page event name with its payload and goes through postAreaEvent or
     * postLoginStatusEvent, so it runs in the background with no result handling.
     */
    fun sendFinishGetArea(areaId: String, areaName: String, address: String) {
        postAreaEvent("yjtopapp.common.finishGetArea", BrowserEventArea.create(areaId, areaName, address))
    }

    fun sendFinishGetLocationArea(areaId: String, areaName: String, address: String) {
        postAreaEvent("yjtopapp.common.finishGetLocationArea", BrowserEventArea.create(areaId, areaName, address))
    }

    fun sendLoginStatus(loginStatus: Boolean) {
        postLoginStatusEvent("yjtopapp.common.finishGetLoginStatus", BrowserEventLoginStatus.create(loginStatus))
    }

    fun sendSelectedArea(areaId: String, areaName: String, address: String) {
        postAreaEvent("yjtopapp.weather.finishOpenSelectedArea", BrowserEventArea.create(areaId, areaName, address))
    }

    fun sendSetArea(areaId: String, areaName: String, address: String) {
        postAreaEvent("yjtopapp.common.finishSetArea", BrowserEventArea.create(areaId, areaName, address))
    }
}
