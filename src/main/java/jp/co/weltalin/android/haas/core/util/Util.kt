/*
 * Shared helpers: a Moshi instance for JSON, Android API level checks, and two tests of the app's
 * environment.
 */
package jp.co.weltalin.android.haas.core.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import android.os.Build
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * KotlinJsonAdapterFactory lets Moshi map Kotlin classes by reflection; ApiBuilder uses this
 * instance for its converter.
 */
internal val OBJECT_MAPPER = Moshi.Builder()
    .add(KotlinJsonAdapterFactory())
    .build()

internal fun hasQ() = Build.VERSION.SDK_INT >= 29
internal fun hasP() = Build.VERSION.SDK_INT >= 28
internal fun hasO() = Build.VERSION.SDK_INT >= 26
internal fun hasN() = Build.VERSION.SDK_INT >= 24
internal fun hasM() = Build.VERSION.SDK_INT >= 23
internal fun hasS() = Build.VERSION.SDK_INT >= 31

internal fun isUsingWifi(context: Context): Boolean {
    // activeNetwork needs API 23, so older devices always report no Wi-Fi.
    if (hasM().not()) {
        return false
    }
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    val network = connectivityManager?.activeNetwork
    val networkCapabilities = connectivityManager?.getNetworkCapabilities(network)
    // A missing service, network or capabilities object yields false.
    return networkCapabilities?.hasTransport(TRANSPORT_WIFI) == true
}

internal fun isAppEnableBle(context: Context): Boolean {
    val appName = context.packageName
    val targetApps =
        listOf("jp.co.weltalin.android.apps.map.debug", "jp.co.weltalin.android.apps.map", "jp.co.weltalin.android.haas.sampleapp.app1", "jp.co.weltalin.android.haas.sampleapp.app2")
    // Only an exact package-name match enables BLE; any other app id returns false.
    return targetApps.contains(appName)
}
