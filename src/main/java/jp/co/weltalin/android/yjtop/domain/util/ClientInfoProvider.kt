package jp.co.weltalin.android.yjtop.domain.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** The device's connection state, as the crash report keys record it ("on" / "off" per transport). */
object ClientInfoProvider {

    @JvmStatic
    fun getWifiNetworkKey(context: Context): String = key(context, NetworkCapabilities.TRANSPORT_WIFI)

    @JvmStatic
    fun getMobileNetworkKey(context: Context): String = key(context, NetworkCapabilities.TRANSPORT_CELLULAR)

    /** Whether the device has a network connection now. */
    @JvmStatic
    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        return manager?.getNetworkCapabilities(manager.activeNetwork) != null
    }

    private fun key(context: Context, transport: Int): String {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        val capabilities = manager?.getNetworkCapabilities(manager.activeNetwork)
        return if (capabilities?.hasTransport(transport) == true) "on" else "off"
    }
}
