/*
 * Polls a `GpsModel` for location results, giving callers at most one result per tick for a
 * limited time. `getData` registers the receiver on the main thread and starts a fixed-delay
 * ticker. It then sends whatever result is waiting at each tick until the timeout. After that it
 * unregisters the receiver and cancels the ticker.
 */
package jp.co.weltalin.android.haas.storevisit.predict.common.data

import android.content.Context

import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult

import java.util.concurrent.TimeUnit

import jp.co.weltalin.android.haas.core.data.sensor.GpsModel
import jp.co.weltalin.android.haas.core.data.sensor.GpsModelImpl

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.channels.TickerMode
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

/**
 * GPSのデータ取得系（1分間隔で位置情報を流す）
 */
internal class SurroundingLocationDataSource(
    context: Context
) {
    private val gpsModel: GpsModel = GpsModelImpl(
        context,
        LocationRequest().apply {
            setPriority(105)
            // Updates may come in as often as every three minutes, while ticks fire every minute,
            // so many ticks can find nothing waiting and send null.
            setFastestInterval(TimeUnit.MINUTES.toMillis(3))
        }
    )

    @OptIn(ObsoleteCoroutinesApi::class)
    suspend fun getData(): Flow<LocationResult?> = channelFlow {
        // The first tick comes after 5 seconds; in fixed-delay mode each later tick comes one
        // minute after the previous one is taken.
        val ticker = ticker(INTERVAL, INITIAL_DELAY, mode = TickerMode.FIXED_DELAY)
        val locationResultChannel =
            withContext(Dispatchers.Main) { gpsModel.registerReceiver() }
        // タイムアウトまで一定間隔で最新の測位結果を送り続ける
        runCatching {
            // Over nine minutes, ticks at about 5 s, 65 s and so on up to 485 s allow roughly nine
            // sends. `runCatching` swallows the timeout exception, so the cleanup below still
            // runs.
            withTimeout(TIMEOUT) {
                gpsModel.setScope(this)
                while (true) {
                    ticker.receive()
                    // `tryReceive` does not suspend: it returns the result waiting in the channel,
                    // or null when none has come in.
                    val result = locationResultChannel.tryReceive().getOrNull()
                    send(result)
                }
            }
        }
        gpsModel.unregisterReceiver()
        ticker.cancel()
    }

    companion object {
        private const val TAG = "SurroundingLocationDataSource"

        private val INTERVAL = TimeUnit.MINUTES.toMillis(1)
        private val INITIAL_DELAY = TimeUnit.SECONDS.toMillis(5)
        private val TIMEOUT = TimeUnit.MINUTES.toMillis(9)
    }
}
