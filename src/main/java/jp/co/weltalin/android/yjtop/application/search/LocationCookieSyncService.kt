package jp.co.weltalin.android.yjtop.application.search

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat
import cf.a_2
import cj.ActivityConnector
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.RestrictedLocation
import jp.co.weltalin.android.yjtop.domain.repository.preference2.LocationPreference
import mk.ScreenSizeFormatter
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import se.t_2
import wm.HttpClientBuilder
import xu.AnalysisLogger
import java.util.concurrent.TimeUnit

class LocationCookieSyncService @JvmOverloads constructor(
    private val context: Context,
    registry: DomainRegistry,
    gdprDns: ActivityConnector = ActivityConnector()
) {
    companion object {

        /**
         * Throttle window between successful syncs: 15 minutes, which is 900,000 ms.
         */
        private val MIN_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(15)
    }

    private val locationPreference: LocationPreference = registry.preferenceRepositories.search()
    private val httpClient: OkHttpClient

    init {
        val userAgent = ScreenSizeFormatter().format(context, registry.screenSizeService)
        httpClient = HttpClientBuilder.create(userAgent, gdprDns)
            .E()
            .h(HttpClientSettings.INSTANCE)
            .d()
    }

    private fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    fun hasCoarseLocationPermission() = hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)

    fun isLocationEnabled(): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Either provider being on counts as enabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    fun buildCookieSyncRequest(latitude: String, longitude: String): Request {
        val builder = Request.Builder()

        return builder
            .m(Uri.parse("https://search.portal.example/sgl?src=app")
                .buildUpon()
                .appendQueryParameter("lat", latitude)
                .appendQueryParameter("lon", longitude)
                .build()
                .toString()
            )
            .b()
    }

    @SuppressLint("MissingPermission")
    fun requestLocation() {
        // Only a successful send stamps the sync time, so a failed or unanswered attempt is
        // retried on the next call inside the window.
        if (System.currentTimeMillis() - locationPreference.getLastLocationSyncTime() < MIN_INTERVAL_MILLIS) {
            return
        }

        val listener = object : LocationListener {
            // The same listener is registered with both GPS and network providers; this flag lets
            // only the first fix trigger a request. Both updates are delivered on the main looper,
            // so the flag is never touched from two threads.
            private var located = false
            override fun onLocationChanged(location: Location) {
                if (!located) {
                    setLocation(location)
                    located = true
                }
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                // Nothing
            }

            override fun onProviderEnabled(provider: String) {
                // Nothing
            }

            override fun onProviderDisabled(provider: String) {
                // Nothing
            }
        }

        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // GPS is used only with fine permission. The network provider is requested on its own
        // check, so a coarse-only grant still gets a fix.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, listener, Looper.getMainLooper())
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, listener, Looper.getMainLooper())
        }
    }

    @SuppressLint("CheckResult")
    fun setLocation(location: Location) {
        // Coordinates go through RestrictedLocation before they are put in the query string.
        val locationWithRestriction = RestrictedLocation(location)
        val request = buildCookieSyncRequest(latitude = locationWithRestriction.latitude, longitude = locationWithRestriction.longitude)
        t_2.u { FirebasePerfOkHttpClient.execute(httpClient.newCall(request)) }
            .G(a_2.c())
            .E({ response: Response ->
                if (response.W()) {
                    // Only a successful response stamps the time. Errors are logged and leave the
                    // throttle open.
                    locationPreference.setLastLocationSyncTime(System.currentTimeMillis())
                }
            }, { error ->
                AnalysisLogger.logError(error)
            })
    }

    fun syncLocationIfAllowed() {
        if (hasCoarseLocationPermission() && isLocationEnabled()) {
            requestLocation()
        }
    }
}
