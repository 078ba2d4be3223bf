/*
 * Builds a debug alert dialog that shows network traffic figures read from SdkPreferences:
 * megabytes used, share of a 5 MB allowance, expiry time, and whether Wi-Fi is in use.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.debug

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import jp.co.weltalin.android.haas.core.util.isUsingWifi
import jp.co.weltalin.android.haas.core.util.toDateString
import jp.co.weltalin.android.haas.storevisit.R
import jp.co.weltalin.android.haas.storevisit.polygon.data.SdkPreferences

@Deprecated("Not used in release.", level = DeprecationLevel.WARNING)
class ConfirmGpsPolygonDialog : DialogFragment() {

    /**
     * Lazy, so that requireContext() runs only once the fragment is attached; it is first read in
     * onCreateDialog.
     */
    private val preferences: SdkPreferences by lazy { SdkPreferences(requireContext()) }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val message = with(preferences) {
            val size = "size : ${String.format("%.3f MB", networkTraffic / 1024f / 1024f)}  "
            // Percent of 5 MB, treating networkTraffic as bytes: 2,621,440 bytes is 2.5 MB, which
            // gives 50.00%.
            val usage = "(${String.format("%.2f", networkTraffic * 100.0 / 5 / 1024 / 1024)}%)"
            val expires = "expired : ${preferences.networkTrafficExpiredTime.toDateString()}"
            val usingWifi = "usingWifi : ${requireContext().isUsingWifi}"
            "[networkTraffic]\n$size$usage\n$expires\n$usingWifi"
        }
        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.gps_polygon)
            .setMessage(message)
            .create()
    }
}
