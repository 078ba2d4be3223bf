/*
 * Classifies the current connection as Wi-Fi or mobile and reports it as an integer code.
 * getBandWidthTypeValue calls isWifiConnected, which fetches the ConnectivityManager and passes it
 * to isWifiNetworkActive. A missing service, network or capabilities object counts as not Wi-Fi,
 * so the result is then MOBILE (1).
 */
package jp.co.weltalin.android.yvp.connection

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

class BandWidth {
    companion object {
        fun getBandWidthTypeValue(context: Context) : Int {
            return if(isWifiConnected(context)) BandWidthType.WIFI.rawValue else BandWidthType.MOBILE.rawValue
        }

        fun isWifiConnected(context: Context) : Boolean {

            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
            return isWifiNetworkActive(cm)
        }

        fun isWifiNetworkActive(cm: ConnectivityManager): Boolean {
            val network = cm.activeNetwork ?: return false
            val capabilities = cm.getNetworkCapabilities(network) ?: return false
            // A network that reports both Wi-Fi and cellular transports still counts as Wi-Fi.
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
        }
    }

    enum class BandWidthType(val rawValue: Int) {
        MOBILE(1),
        WIFI(2)
    }
}
