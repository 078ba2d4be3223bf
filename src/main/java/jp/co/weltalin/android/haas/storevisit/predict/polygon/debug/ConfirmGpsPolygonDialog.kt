/*
 * Debug dialog that shows the network traffic stored in SdkPreferences as megabytes and as a
 * percentage, along with its expiry time and whether Wi-Fi is in use.
 */
package jp.co.weltalin.android.haas.storevisit.predict.polygon.debug

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import jp.co.weltalin.android.haas.core.util.isUsingWifi
import jp.co.weltalin.android.haas.core.util.toDateString
import jp.co.weltalin.android.haas.storevisit.R
import jp.co.weltalin.android.haas.storevisit.predict.polygon.data.SdkPreferences

/** GpsPolygon設定を確認するダイアログ */
@Deprecated(message = "Not used in release.", level = DeprecationLevel.WARNING)
internal class ConfirmGpsPolygonDialog : DialogFragment() {

    /**
     * Lazy because requireContext only works once the fragment is attached; it is first read
     * inside onCreateDialog.
     */
    private val preferences: SdkPreferences by lazy { SdkPreferences(requireContext()) }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The byte count is divided by 1024 twice to give megabytes, then formatted to three
        // decimals.
        val networkSize = "size : " +
            String.format("%.3f MB", (preferences.networkTraffic / 1024 / 1024).toFloat()) + "  "
        // Percentage of 5242880 bytes, so a count of 2621440 bytes shows as 50.00%.
        val networkPer = "(${String.format("%.2f", preferences.networkTraffic * 100.0 / 5242880)}%)"
        val networkExp = "expired : ${toDateString(preferences.networkTrafficExpiredTime)}"
        val wifi = "usingWifi : " + isUsingWifi(requireContext())

        val msg = "[networkTraffic]\n${networkSize + networkPer}\n$networkExp\n$wifi"

        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.haas_sdk_gps_polygon)
            .setMessage(msg)
            .create()
    }
}
