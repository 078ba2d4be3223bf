/*
 * Looks up the device location once and reports its latitude and longitude to the search site in
 * one HTTP GET, with at least 15 minutes between successful reports. syncLocationIfAllowed checks
 * coarse permission and that a GPS or network provider is on, then calls requestLocation.
 * requestLocation returns early if the sync time stored in LocationPreference is too recent;
 * otherwise it asks each usable provider for a single update on the main looper and passes the
 * first fix to setLocation. setLocation builds the URL from a system property and runs the call on
 * the RxJava io scheduler. Only a successful response stores a new sync time, so a failed call
 * does not hold back the next attempt.
 */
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
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.RestrictedLocation
import jp.co.weltalin.android.yjtop.domain.repository.preference2.LocationPreference
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import jp.co.weltalin.android.yjtop.domain.analysis.ErrorLogger
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.util.concurrent.TimeUnit

class LocationCookieSyncService @JvmOverloads constructor(
    private val context: Context,
    registry: DomainRegistry,
    gdprDns: Dns = Dns.SYSTEM
) {
    companion object {

        /**
         * Compared with the last successful sync time: a sync 10 minutes ago makes requestLocation
         * return early, while one 16 minutes ago lets it go ahead.
         */
        private val MIN_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(15)

        /** The search site's address (setting `yjtop.searchUrl`). */
        const val SEARCH_URL_PROPERTY = "yjtop.searchUrl"
        /**
         * Used when the system property is unset, so the request then starts with this host
         * followed by /sgl?src=app.
         */
        private const val DEFAULT_SEARCH_URL = "https://search.portal.example"
    }

    private val locationPreference: LocationPreference = registry.preferenceRepositories.location()
    private val httpClient: OkHttpClient

    init {
        // Every sync call goes through this client, so its host lookups use the injected resolver,
        // which is the system DNS unless gdprDns is given.
        httpClient = OkHttpClient.Builder().dns(gdprDns).build()
    }

    private fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    fun hasCoarseLocationPermission() = hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)

    /**
     * True if either provider is on; requestLocation may still skip GPS when fine permission is
     * missing.
     */
    fun isLocationEnabled(): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * The property is read on every call, so a changed value applies to the next request;
     * appendQueryParameter encodes the values, e.g. "35.6" and "139.7" give
     * …/sgl?src=app&lat=35.6&lon=139.7.
     */
    fun buildCookieSyncRequest(latitude: String, longitude: String): Request {
        return Request.Builder()
            .url(Uri.parse(System.getProperty(SEARCH_URL_PROPERTY, DEFAULT_SEARCH_URL) + "/sgl?src=app")
                .buildUpon()
                .appendQueryParameter("lat", latitude)
                .appendQueryParameter("lon", longitude)
                .build()
                .toString()
            )
            .build()
    }

    @SuppressLint("MissingPermission")
    fun requestLocation() {
        // If the clock was set back, the difference is negative and also below the limit, so the
        // method returns early until the gap grows past 15 minutes.
        if (System.currentTimeMillis() - locationPreference.getLastLocationSyncTime() < MIN_INTERVAL_MILLIS) {
            return
        }

        val listener = object : LocationListener {
            // One listener serves both providers, so this flag sends only the first fix; both
            // callbacks run on the main looper, so they never run at the same time.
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
        // GPS is used only with fine permission; the network provider below relies on the coarse
        // check made by the caller.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, listener, Looper.getMainLooper())
        }
        // With both providers on, two single updates are requested; with neither, nothing is sent
        // and no sync time is written.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, listener, Looper.getMainLooper())
        }
    }

    @SuppressLint("CheckResult")
    fun setLocation(location: Location) {
        // The coordinates sent are the strings from RestrictedLocation, not the raw Location
        // values.
        val locationWithRestriction = RestrictedLocation(location)
        val request = buildCookieSyncRequest(latitude = locationWithRestriction.getLatitude(), longitude = locationWithRestriction.getLongitude())
        // The blocking execute runs on an io thread; the response is closed before its status is
        // read, and a thrown error is only logged, so the sync time stays unchanged.
        Single.fromCallable { FirebasePerfOkHttpClient.execute(httpClient.newCall(request)) }
            .subscribeOn(Schedulers.io())
            .subscribe({ response: Response ->
                response.close()
                if (response.isSuccessful) {
                    locationPreference.setLastLocationSyncTime(System.currentTimeMillis())
                }
            }, { error: Throwable ->
                ErrorLogger.log(error)
            })
    }

    /**
     * Intended entry point, which adds the permission and provider checks before the time gate in
     * requestLocation.
     */
    fun syncLocationIfAllowed() {
        if (hasCoarseLocationPermission() && isLocationEnabled()) {
            requestLocation()
        }
    }
}
