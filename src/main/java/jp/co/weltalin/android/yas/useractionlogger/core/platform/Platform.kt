package jp.co.weltalin.android.yas.useractionlogger.core.platform

import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import java.util.UUID

/**
 * Version of the user-action logger extension that the logs carry.
 */
class BuildConfig private constructor() {
    val extensionVersion: String = "1.0.0"

    companion object {
        private val instance = BuildConfig()

        @JvmStatic
        fun getInstance(): BuildConfig = instance
    }
}

/**
 * The device's OS version.
 */
class DeviceBuildInfo private constructor() {
    val osVersion: String
        get() = Build.VERSION.RELEASE ?: ""

    companion object {
        private val instance = DeviceBuildInfo()

        @JvmStatic
        fun getInstance(): DeviceBuildInfo = instance
    }
}

/**
 * One id per app process: all logs of a launch share it.
 */
class SessionManager private constructor() {
    val appSessionId: UUID = UUID.randomUUID()

    companion object {
        private val instance = SessionManager()

        @JvmStatic
        fun getInstance(): SessionManager = instance
    }
}

/**
 * A moment, in milliseconds since the epoch.
 */
data class Timestamp(val epochMillis: Long) {
    companion object {
        fun now(): Timestamp = Timestamp(System.currentTimeMillis())
    }
}

/**
 * Package and network facts of the app for the logs.
 */
class PackageInfoProvider(private val application: Application) {

    /** @return the package's info, or null when it is not installed */
    fun packageInfo(packageName: String): PackageInfo? = try {
        application.packageManager.getPackageInfo(packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /** @return "wifi", "cellular", "other" or "none" for the network the app would use now */
    @Suppress("UNUSED_PARAMETER")
    fun connectionType(packageName: String): String {
        val cm = application.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return "none"
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return "none"
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            else -> "other"
        }
    }
}
