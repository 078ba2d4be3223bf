/*
 * Drives the registered-locations screen. It fetches the user's locations on the io scheduler,
 * using the authenticated or plain list depending on login status, and handles the result on the
 * main scheduler, where it reorders them and passes them to both LocationService and the view. Two
 * Rx handles start out disposed; a disposed handle means no request is running, which lets refresh
 * and loadUserInfo skip duplicate requests. A sign-in result sets isPending and loads user info,
 * and applyIfReady opens the save dialog once both loads have finished. Activity results and
 * clicks become view navigation, chosen by from, isAllowLoginOnly and isLaunchFromNotification.
 */
package jp.co.weltalin.android.yjtop.setting.location.registered

import android.app.Activity
import android.os.Bundle
import io.reactivex.CompletableObserver
import io.reactivex.Scheduler
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import java.net.UnknownHostException
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.common.ui.ErrorView
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.model.Locations
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import jp.co.weltalin.android.yjtop.lifetool.WeatherUrlBuilder

/**
 * Both disposables default to disposed, so the first refresh and loadUserInfo calls pass their
 * in-flight guards.
 */
class LocationRegisteredPresenter(
    private val view: LocationRegisteredView,
    private val from: String,
    private val isAllowLoginOnly: Boolean = false,
    private val isLaunchFromNotification: Boolean = false,
    private val locationService: LocationService,
    private val loginService: LoginService,
    private val screenSizeService: ScreenSizeService,
    private val ioScheduler: Scheduler = AppSchedulers.subThread(),
    private val mainScheduler: Scheduler = AppSchedulers.mainThread(),
    private var locationsDisposable: Disposable = Disposables.disposed(),
    private var userInfoDisposable: Disposable = Disposables.disposed()
) : LocationPresenter {

    companion object {
        /**
         * With 4 stored locations openConfirmSaveDialog receives true; with 5 or more it receives
         * false.
         */
        private const val MAX_LIST_SIZE = 5
        private const val REQUEST_CODE_SIGN_IN = 2
        private const val REQUEST_CODE_LOCATIONS_PAGE = 666
        private const val REQUEST_CODE_WEATHER_SETTING = 777
        /**
         * Compared against the resultCode of the weather-setting request and checked before any
         * other branch.
         */
        private const val RESULT_ERROR = -2
        private const val KEY_EXTRA_LAUNCH_WEATHER = "extra_launch_weather"
    }

    private val locationItems = mutableListOf<Locations.Location>()
    private var mainLocation: Locations.Location? = null
    /**
     * Makes the launch prompt for an unregistered list fire at most once for each presenter
     * instance.
     */
    private var isPromptShown = false
    private var isPending = false
    private var isUserInfoLoaded = false
    private var isLocationsLoaded = false

    private fun dismissLocationsDisposable() {
        locationsDisposable.dispose()
    }

    // Updates the view only once both the user info and the registered locations have been loaded
    private fun applyIfReady() {
        if (isPending && isUserInfoLoaded && isLocationsLoaded) {
            // Cleared first so that a later load cannot open the dialog again for the same
            // sign-in.
            isPending = false
            view.openConfirmSaveDialog(locationService.locationList.size < MAX_LIST_SIZE)
            view.setResultLocation(mainLocation)
        }
    }

    private fun buildWeatherUrl(): String {
        return WeatherUrlBuilder.createUrl(
            "https://weather-app.example/weather/",
            locationService.regionCode,
            false,
            isRegistered = true,
            screenSize = screenSizeService.getScreenSize()
        )
    }

    private fun loadUserInfo() {
        // A live handle means a session request is already running, so a second one is not
        // started.
        if (!userInfoDisposable.isDisposed) {
            return
        }
        loginService.ensureLoginSession()
            .subscribeOn(ioScheduler)
            .observeOn(mainScheduler)
            .doFinally { userInfoDisposable.dispose() }
            .subscribe(object : CompletableObserver {
                override fun onSubscribe(d: Disposable) {
                    // Stored so that onPause can cancel the request and the guard above sees it as
                    // running.
                    userInfoDisposable = d
                }

                override fun onComplete() {
                    isUserInfoLoaded = true
                    applyIfReady()
                }

                // isUserInfoLoaded stays false here, so a pending dialog is not shown after a
                // failure.
                override fun onError(e: Throwable) {
                    val errorType = if (e is UnknownHostException) ErrorView.Type.NETWORK_ERROR else ErrorView.Type.OTHER
                    view.showError(errorType)
                }
            })
    }

    override fun refresh() {
        // Skips the call while a previous locations request has not finished.
        if (!locationsDisposable.isDisposed) {
            return
        }
        loginService.getLoginStatusSingle()
            .flatMap { if (it) locationService.getAuthLocations() else locationService.getLocations() }
            .subscribeOn(ioScheduler)
            .observeOn(mainScheduler)
            .doFinally { dismissLocationsDisposable() }
            .subscribe(object : SingleObserver<Locations> {
                override fun onSubscribe(d: Disposable) {
                    locationsDisposable = d
                    view.showProgress()
                }

                override fun onSuccess(locations: Locations) {
                    // Linked locations come first, keeping their original order
                    val locationItemSorted = mutableListOf<Locations.Location>()
                    // For example, [A(unlinked), B(linked), C(unlinked)] becomes [B, A, C].
                    locationItemSorted += locations.locationList.filter { it.linkFlag }
                    locationItemSorted += locations.locationList.filterNot { it.linkFlag }
                    val newLocations = Locations(locations.isRegistered, locationItemSorted)

                    locationItems.clear()
                    locationItems.addAll(newLocations.locationList)
                    locationService.applyLocations(newLocations)
                    // The first unregistered result requests a launch and returns before the menu
                    // and content are updated; isPending is cleared, so any pending dialog is
                    // dropped. Later unregistered results fall through with isLocationsLoaded
                    // false.
                    if (!newLocations.isRegistered && !isPromptShown) {
                        isPromptShown = true
                        isPending = false
                        view.onLaunchRequested(isLaunchFromNotification)
                        return
                    }

                    // Only a registered list counts as loaded for applyIfReady.
                    isLocationsLoaded = newLocations.isRegistered
                    mainLocation = newLocations.mainLocation
                    applyIfReady()

                    view.updateMenu()
                    view.onLocationsLoaded(newLocations)
                    view.showContent()
                }

                override fun onError(e: Throwable) {
                    val errorType = if (e is UnknownHostException) ErrorView.Type.NETWORK_ERROR else ErrorView.Type.OTHER
                    view.showError(errorType)
                }
            })
    }

    override fun onResume() {
        // When isAllowLoginOnly is true, a logged-out user gets the force-login dialog even if
        // locations are stored.
        if (loginService.isLoggedIn || (!isAllowLoginOnly && locationService.locationList.isNotEmpty())) {
            refresh()
        } else {
            view.showForceLoginDialog()
        }
    }

    override fun onPause() {
        if (!locationsDisposable.isDisposed) {
            locationsDisposable.dispose()
        }

        if (!userInfoDisposable.isDisposed) {
            userInfoDisposable.dispose()
        }

        // Resetting this makes applyIfReady wait for a fresh refresh after resume, while the
        // user-info flag is kept.
        isLocationsLoaded = false
    }

    override fun onLoginResult(requestCode: Int) {
        when (requestCode) {
            REQUEST_CODE_SIGN_IN -> {
                if (loginService.isLoggedIn) {
                    isPending = true
                    loadUserInfo()
                }
            }
        }
    }

    override fun onRequestCodeChanged(requestCode: Int) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, params: Bundle?) {
        when (requestCode) {
            REQUEST_CODE_LOCATIONS_PAGE -> {
                if (resultCode == Activity.RESULT_OK) {
                    view.openLocationSearch()
                } else {
                    // In login-only mode, any result other than OK goes straight to settings.
                    if (isAllowLoginOnly) {
                        view.onSettingsRequested()
                        return
                    }

                    // Only a logged-out user with no stored locations is redirected: to settings
                    // when opened from "setting", and otherwise shown a toast.
                    if (!loginService.isLoggedIn && locationService.locationList.isEmpty()) {
                        if (from == "setting") {
                            view.onSettingsRequested()
                        } else {
                            view.showToast()
                        }
                    }
                }
            }

            REQUEST_CODE_WEATHER_SETTING -> {
                // Defaults to false when params is null or the extra is absent.
                var launchWeather = params?.getBoolean(KEY_EXTRA_LAUNCH_WEATHER) ?: false
                if (resultCode == RESULT_ERROR) {
                    view.onLaunchRequested(isLaunchFromNotification)
                } else if (from == "wth_setting") {
                    view.onRegisterOther()
                } else if (launchWeather) {
                    view.openWeatherPage(buildWeatherUrl())
                } else {
                    // A plain return with no flag does nothing unless the screen was opened from a
                    // notification.
                    if (isLaunchFromNotification) {
                        view.popToLocationScreen()
                        view.onSettingsRequested()
                    }
                }
            }
        }
    }

    override fun onWeatherLinkClick(isLaunchWeatherPage: Boolean) {
        // Without a region code no URL is built and the click is ignored.
        if (isLaunchWeatherPage && locationService.regionCode.isNotEmpty()) {
            view.openWeatherPage(buildWeatherUrl())
        }
    }

    override fun onAddLocationClick() {
        if (!loginService.isLoggedIn) {
            view.showForceLoginDialog()
        } else {
            view.onLaunchRequested(isLaunchFromNotification)
        }
    }

    override fun hasMultipleLocations(): Boolean {
        // Counts the items from the last successful refresh, so it is true only for two or more.
        return locationItems.size > 1
    }
}
