/*
 * Streams fused location updates into a coroutine channel. setScope must be called before updates
 * arrive, because onLocationResult sends from coroutines launched in that scope and drops the
 * result while it is null. registerReceiver creates a conflated channel, stores it in the shared
 * channel field and starts updates with this object as the callback. unregisterReceiver stops the
 * updates and closes that channel. Only results that pass hasValidLocation are forwarded.
 */
package jp.co.weltalin.android.haas.core.data.sensor

import android.annotation.SuppressLint
import android.content.Context
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import java.util.concurrent.CancellationException
import jp.co.weltalin.android.haas.core.extension.hasValidLocation
import jp.co.weltalin.android.haas.core.util.SdkLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch

/**
 * GPSセンサーを取り扱うクラスです。
 * @property request リクエスト
 * @property channel チャンネル
 * @property fusedLocationProviderClient lib
 */
class GpsModelImpl(context: Context, private val request: LocationRequest) : LocationCallback(), GpsModel {
    companion object {
        const val TAG = "GpsModel"
    }

    /**
     * Each registerReceiver call replaces this channel; a callback that arrives after close hits
     * ClosedSendChannelException, which is only logged.
     */
    var channel: Channel<LocationResult>? = null
    private var scope: CoroutineScope? = null
    private var fusedLocationProviderClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    /**
     * 位置情報を受け取る場所です。
     * @property result 位置情報
     */
    override fun onLocationResult(result: LocationResult) {
        SdkLog.debug(TAG, "onLocationResult $result")
        // Sending can suspend, so it runs in a launched coroutine rather than on the callback
        // itself; with no scope set, nothing is launched and the result is lost.
        scope?.launch {
            try {
                if (result.hasValidLocation()) {
                    channel?.send(result)
                }
            } catch (e: ClosedSendChannelException) {
                SdkLog.debug(TAG, "closed send channel.")
            } catch (e: CancellationException) {
                SdkLog.debug(TAG, "cancellation.")
            } catch (e: Throwable) {
                SdkLog.warn(TAG, "sensor error.", e)
            }
        }
    }

    /**
     * 位置情報測位の受付開始のメソッドです。
     */
    @SuppressLint("MissingPermission")
    override suspend fun registerReceiver(): ReceiveChannel<LocationResult> {
        // CONFLATED keeps only the newest result: if two arrive before the consumer reads, the
        // first is discarded.
        val ch = Channel<LocationResult>(Channel.CONFLATED)
        channel = ch
        fusedLocationProviderClient.requestLocationUpdates(request, this, null)
        return ch
    }

    /**
     * スコープをセットするメソッド
     */
    override fun setScope(scope: CoroutineScope) {
        this.scope = scope
    }

    /**
     * 位置情報測位の受付終了のメソッドです。
     */
    override fun unregisterReceiver() {
        SdkLog.debug(TAG, "unregisterReceiver")
        fusedLocationProviderClient.removeLocationUpdates(this)
        // After close, the consumer can still read the buffered item, and then its iteration over
        // the returned channel ends.
        channel?.close()
    }
}
