/*
 * Wraps Android's LocationManager in two modes: continuous monitoring and a one-shot foreground
 * request. Monitoring passes each fix through publish into a replay-1 shared flow, which is
 * exposed as updates. A one-shot request races all enabled providers into a conflated channel and
 * falls back to the last known location on timeout. Both modes pick providers through
 * getEnabledProviders, so GPS is used only with fine-location permission.
 */
package jp.co.weltalin.android.weather.data.geolocation

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import androidx.core.os.CancellationSignal
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import androidx.core.location.LocationManagerCompat
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

internal class AndroidGeolocationApi(
    private val context: Context,
) : GeolocationApi {

    private var monitoring = false
    /**
     * Keeps only the newest fix: replay 1 hands a new collector the latest value at once, and
     * DROP_OLDEST lets tryEmit succeed without suspending.
     */
    private val locations = MutableSharedFlow<GeolocationFix>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    private val locationManager = ContextCompat.getSystemService(context, LocationManager::class.java)!!
    /**
     * One listener instance is registered for every provider, so a single removeUpdates call in
     * setMonitoring detaches all of them.
     */
    private val listener = object : NoOpLocationListener() {
        override fun onLocationChanged(location: Location) {
            publish(location.toGeolocationFix())
        }
    }
    private val listeners: MutableMap<String, LocationListener> = LinkedHashMap()

    override val updates: Flow<GeolocationFix>
        get() = locations

    override suspend fun requestForeground(): Result<GeolocationFix> {
        return requestWithTimeout(TimeUnit.SECONDS.toMillis(20))
    }

    override fun start() {
        setMonitoring(true)
    }

    override fun stop() {
        setMonitoring(false)
    }

    @SuppressLint("MissingPermission")
    private fun requestSingleUpdate(
        provider: String,
        signal: CancellationSignal,
        channel: Channel<Result<GeolocationFix>>,
    ) {
        // The callback runs on the main executor and gets null when the provider yields no fix;
        // every provider in one request shares the same signal, so the first result cancels the
        // rest.
        LocationManagerCompat.getCurrentLocation(
            locationManager,
            provider,
            signal,
            ContextCompat.getMainExecutor(context),
        ) { location ->
            sendSingleResult(
                signal = signal,
                channel = channel,
                location = location,
            )
        }
    }

    fun createSignal(): CancellationSignal = CancellationSignal()

    @SuppressLint("MissingPermission")
    private fun findLastKnownLocation(): Location? {
        // Providers come in GPS-then-network order, so a cached GPS fix wins over a network one
        // when both exist.
        return getEnabledProviders()
            .asSequence()
            .mapNotNull { provider ->
                locationManager.getLastKnownLocation(provider)
            }
            .firstOrNull()
    }

    private fun isGpsUsable(): Boolean {
        if (!Manifest.permission.ACCESS_FINE_LOCATION.isGranted(context)) {
            return false
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    private fun String.isGranted(context: Context): Boolean {
        return PermissionChecker.checkSelfPermission(context, this) == PermissionChecker.PERMISSION_GRANTED
    }

    private fun isNetworkEnabled(): Boolean {
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * 現在有効なプロバイダのうち、OSでも有効なものだけを返す。
     */
    fun getEnabledProviders(): List<String> {
        val supportedProviders = buildList {
            if (isGpsUsable()) add(LocationManager.GPS_PROVIDER)
            if (isNetworkEnabled()) add(LocationManager.NETWORK_PROVIDER)
        }
        // The list may be empty, for example with fine permission denied and network off; callers
        // then register nothing.
        return supportedProviders.filter(locationManager::isProviderEnabled)
    }

    /**
     * 最新の位置だけを latest-wins で流す。
     * replay=1 の shared flow を使い、古い順序で追い越されない。
     */
    fun publish(newValue: GeolocationFix) {
        // Emits only when isNewerThan accepts the value against the cached fix, or against null
        // when nothing has been published yet.
        if (newValue.isNewerThan(locations.replayCache.firstOrNull())) {
            locations.tryEmit(newValue)
        }
    }

    /**
     * 端末に残っている最後の位置情報があれば、先に流しておく。
     */
    fun publishLastKnown() {
        try {
            findLastKnownLocation()?.let { location ->
                publish(location.toGeolocationFix())
            }
        } catch (ce: CancellationException) {
            // Cancellation is rethrown so a cancelled coroutine still stops; any other failure
            // just skips the early emission.
            throw ce
        } catch (_: Exception) {
            // 権限なしなど取得失敗時は最新位置の先行配信を諦める。
        }
    }

    /**
     * 定期更新の開始・停止を切り替える。
     * OS への登録は未登録のときだけ、OS への解除は登録済みのときだけ行う。
     */
    @SuppressLint("MissingPermission")
    fun setMonitoring(enabled: Boolean) {
        if (enabled) {
            // Runs on every start call, even while already monitoring, so repeated starts can
            // refresh the cached fix.
            publishLastKnown()

            if (!monitoring) {
                monitoring = true
                // Providers are read once here, so one enabled later is not registered until a
                // stop and start; updates are requested every 1000 ms or 5 metres of movement.
                getEnabledProviders().forEach { provider ->
                    locationManager.requestLocationUpdates(
                        provider,
                        updateIntervalMillis,
                        5f,
                        listener,
                    )
                }
            }
        } else {
            if (monitoring) {
                monitoring = false
                locationManager.removeUpdates(listener)
            }
        }
    }

    suspend fun requestWithTimeout(timeoutMillis: Long): Result<GeolocationFix> {
        // Conflated capacity keeps only the latest result, so trySend from the callbacks does not
        // fail for lack of room.
        val channel = Channel<Result<GeolocationFix>>(Channel.CONFLATED)
        val signal = createSignal()

        // 有効なプロバイダすべてに one-shot request を同時に投げ、最初に返ってきた位置を使う。
        getEnabledProviders().forEach { provider ->
            requestSingleUpdate(
                provider = provider,
                signal = signal,
                channel = channel,
            )
        }

        val location = withTimeoutOrNull(timeoutMillis) {
            channel.receive()
        }

        // Cancels pending provider requests whether a result arrived or the wait timed out; with
        // no enabled providers nothing is sent, so the full timeout passes before the last-known
        // fallback.
        signal.cancel()
        return location ?: findLastKnownLocation()?.let {
            Result.success(it.toGeolocationFix())
        } ?: Result.failure(
            TimeoutException("AndroidGeolocationApi background"),
        )
    }

    private abstract class NoOpLocationListener : LocationListener {
        override fun onProviderEnabled(provider: String) = Unit
        override fun onProviderDisabled(provider: String) = Unit

        @Deprecated("Deprecated in Java")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit
    }

    companion object {
        private val updateIntervalMillis = TimeUnit.SECONDS.toMillis(1)

        private fun sendSingleResult(
            signal: CancellationSignal,
            channel: Channel<Result<GeolocationFix>>,
            location: Location?,
        ) {
            // A late callback from a provider that lost the race returns here without sending.
            if (signal.isCanceled) return

            if (location != null) {
                channel.trySend(Result.success(location.toGeolocationFix()))
            } else {
                channel.trySend(Result.failure(TimeoutException("AndroidGeolocationApi")))
            }
            signal.cancel()
        }
    }
}
