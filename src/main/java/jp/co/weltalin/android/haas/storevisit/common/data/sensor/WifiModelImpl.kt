/*
 * Collects Wi-Fi scan results through a broadcast receiver and passes the filtered lists to a
 * conflated channel. Call setScope, then registerReceiver, which listens for three Wi-Fi actions
 * and requests a scan. Each broadcast reads the current scan results and filters them. A list is
 * sent only if every entry is newer than the timestamp stored in SdkPreferences.
 * unregisterReceiver unregisters and closes the channel.
 */
package jp.co.weltalin.android.haas.storevisit.common.data.sensor

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.common.model.unixTime
import jp.co.weltalin.android.haas.storevisit.predict.logging.data.SdkPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

@SuppressLint("MissingPermission")
internal class WifiModelImpl(
    private val context: Context
) : BroadcastReceiver(), WifiModel {

    companion object {
        private const val TAG = "WifiModelImpl"
        private const val CUT_OFF_COUNT = 30
        /**
         * Compared against ScanResult.level in dBm; a level of exactly -85 is kept and -86 is
         * dropped.
         */
        private const val CUT_OFF_RSSI = -85
        private val EXCLUDED_SSIDS = listOf(
            "Hotspot", "Android", "iPhone", "OPPO", "Pixel", "Galaxy", "xiaomi", "Xperia"
        )
    }

    private var scope: CoroutineScope? = null
    private var channel: Channel<List<ScanResult>>? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        SdkLog.debug(TAG, "onReceive. action=${intent?.action}")
        // Broadcasts that arrive before registerReceiver has created a channel are ignored.
        channel ?: return

        // An exception, a missing WifiManager or null scanResults all end as null and drop this
        // broadcast. A list that is empty after filtering is still sent onward.
        val wifiData = kotlin.runCatching {
            (context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as? WifiManager?)?.run {
                scanResults?.let { filterScanResults(it) }
            }
        }.getOrNull() ?: return

        scope?.launch {
            runCatching {
                if (isNotCachedData(wifiData)) {
                    SdkLog.debug(TAG, "isNotCachedData")
                    channel?.send(wifiData)
                } else {
                    SdkLog.debug(TAG, "isCachedData")
                }
            }.onFailure { throwable ->
                when (throwable) {
                    is ClosedSendChannelException -> SdkLog.debug(TAG, "closed send channel.")
                    is CancellationException -> SdkLog.debug(TAG, "cancellation.")
                    else -> SdkLog.warn(TAG, "sensor error.", throwable)
                }
            }
        }
    }

    override suspend fun registerReceiver(): ReceiveChannel<List<ScanResult>> {
        SdkLog.debug(TAG, "registerReceiver")
        // Conflated means send never suspends: a newer list replaces one the collector has not yet
        // read.
        val newChannel = Channel<List<ScanResult>>(Channel.CONFLATED)
        channel = newChannel
        context.registerReceiver(
            this,
            IntentFilter().apply {
                addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
                addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
            }
        )
        // A failed scan request is only logged; the channel is still returned and fills from later
        // broadcasts.
        try {
            SdkLog.debug(TAG, "startScan")
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            wifiManager.startScan()
        } catch (e: Exception) {
            SdkLog.debug(TAG, "failed startScan()")
        }
        return newChannel
    }

    override fun setScope(scope: CoroutineScope) {
        this.scope = scope
    }

    override fun unregisterReceiver() {
        SdkLog.debug(TAG, "unregisterReceiver")
        try {
            context.unregisterReceiver(this)
        } catch (e: java.lang.IllegalArgumentException) {
            SdkLog.debug(TAG, "done stop.")
        }
        channel?.close()
    }

    private fun isNotCachedData(wifi: List<ScanResult>): Boolean {
        val lastTimestamp = SdkPreferences(context).lastSavedTimestamp
        // With lastSavedTimestamp 1000, entries at 1200 and 900 make this false because 900 <=
        // 1000, so the whole list is skipped. An empty list returns true.
        return wifi.none { lastTimestamp >= it.unixTime }
    }

    /**
     * Filters by SSID first and signal strength second. It then sorts the strongest first and
     * keeps at most 30, so with 50 survivors the 20 weakest are dropped.
     */
    internal fun filterScanResults(scanResult: List<ScanResult>) =
        scanResult.filterSsid().filterRssi().filterCount()

    private fun List<ScanResult>.filterSsid() =
        filter { !containsBlacklistWords(it.SSID) }

    private fun List<ScanResult>.filterRssi() =
        filter { it.level >= CUT_OFF_RSSI }

    private fun List<ScanResult>.filterCount() =
        this.sortedByDescending { it.level }
            .take(CUT_OFF_COUNT)

    /**
     * Blank SSIDs count as excluded. Matching is a case-insensitive substring check, so
     * "MyAndroidAP" is excluded too.
     */
    private fun containsBlacklistWords(ssid: String) =
        ssid.isBlank() || EXCLUDED_SSIDS.any { ssid.contains(it, ignoreCase = true) }
}
