/*
 * Runs a Bluetooth LE scan and passes filtered batches of nearby devices to a coroutine consumer
 * through a channel. registerReceiver creates the channel and starts a batched scan with this
 * object as the callback. Results from both scan callbacks are filtered by signal strength and
 * count, then sent from a coroutine in the scope given by setScope. If setScope has not been
 * called, results are dropped. unregisterReceiver stops the scan and closes the channel.
 */
package jp.co.weltalin.android.haas.storevisit.common.data.sensor

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.hasO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch

@SuppressLint("MissingPermission")
class BleModelImpl(var context: Context) : ScanCallback(), BleModel {

    companion object {
        private const val TAG = "BleModelImpl"
        /**
         * Used as the report delay, so where the hardware supports batching the scanner delivers
         * results roughly every 7 seconds instead of one by one.
         */
        private val BLE_REQUEST_INTERVAL = TimeUnit.SECONDS.toMillis(7)
        private const val CUT_OFF_RSSI = -100
        private const val CUT_OFF_COUNT = 30
    }

    private var scope: CoroutineScope? = null

    private val adapter: BluetoothAdapter? by lazy {
        BluetoothAdapter.getDefaultAdapter()
    }

    /**
     * Recreated on each registerReceiver call. Because it is CONFLATED, send never waits, and a
     * slow receiver sees only the latest batch.
     */
    private var channel: Channel<List<ScanResult>>? = null

    /**
     * Sorting by RSSI in descending order and then taking CUT_OFF_COUNT keeps the strongest
     * devices, so 35 results come down to the 30 with the highest signal.
     */
    private fun filterCount(results: List<ScanResult>): List<ScanResult> {
        return results
            .sortedByDescending { it.rssi }
            .take(CUT_OFF_COUNT)
    }

    private fun filterRssi(results: List<ScanResult>): List<ScanResult> {
        return results.filter { it.rssi >= CUT_OFF_RSSI }
    }

    private fun getScanSettings(): ScanSettings {
        val builder = ScanSettings.Builder()
        builder.setScanMode(ScanSettings.SCAN_MODE_BALANCED)
        builder.setReportDelay(BLE_REQUEST_INTERVAL)
        if (hasO()) {
            builder.setLegacy(false)
        }
        return builder.build()
    }

    override fun onBatchScanResults(results: List<ScanResult>?) {
        super.onBatchScanResults(results)
        SdkLog.debug(TAG, "onBatchScanResults. results=${results?.size}")

        if (results == null) return

        // An RSSI of -100 passes and -101 is dropped. Only the remaining results are then cut to
        // 30.
        val result = filterRssi(results)
            .run(::filterCount)

        if (result.isNotEmpty()) {
            scope?.launch {
                runCatching {
                    channel?.send(result)
                }.onFailure { e ->
                    when (e) {
                        is ClosedSendChannelException -> {
                            SdkLog.debug(TAG, "closed send channel.")
                        }

                        is CancellationException -> {
                            SdkLog.debug(TAG, "cancellation.")
                        }

                        else -> {
                            SdkLog.warn(
                                TAG,
                                "sensor error.",
                                e
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onScanFailed(errorCode: Int) {
        super.onScanFailed(errorCode)
        SdkLog.debug(TAG, "onScanFailed. errorCode=$errorCode")
    }

    override fun onScanResult(callbackType: Int, result: ScanResult?) {
        super.onScanResult(callbackType, result)
        SdkLog.debug(TAG, "onScanResult. result=$result")
        SdkLog.debug(
            TAG,
            "FilteringSupported: ${adapter?.isOffloadedFilteringSupported}"
        )
        SdkLog.debug(
            TAG,
            "ScanBatchingSupported: ${adapter?.isOffloadedScanBatchingSupported}"
        )
        // A single result is wrapped in a one-item list, so it goes through the same filtering and
        // channel path as a batch.
        result?.let { onBatchScanResults(listOf(it)) }
    }

    override suspend fun registerReceiver(): ReceiveChannel<List<ScanResult>>? {
        // The channel is returned even when Bluetooth is off or there is no scanner. In that case
        // nothing is ever sent to it before unregisterReceiver closes it.
        channel = Channel(Channel.CONFLATED)
        try {
            if (adapter?.isEnabled == true) {
                SdkLog.debug(TAG, "startScan")
                val filter = ScanFilter.Builder().build()
                adapter?.bluetoothLeScanner?.startScan(listOf(filter), getScanSettings(), this)
            }
        } catch (e: Exception) {
            SdkLog.debug(TAG, "failed startScan()")
        }
        return channel
    }

    override fun setScope(scope: CoroutineScope) {
        this.scope = scope
    }

    override fun unregisterReceiver() {
        SdkLog.debug(TAG, "unregisterReceiver")
        try {
            adapter?.bluetoothLeScanner?.stopScan(this)
        } catch (e: RuntimeException) {
            SdkLog.debug(TAG, "done stop.")
        }
        channel?.close()
    }
}
