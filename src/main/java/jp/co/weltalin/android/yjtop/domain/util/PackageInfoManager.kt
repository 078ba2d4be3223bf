package jp.co.weltalin.android.yjtop.domain.util

import android.content.Context
import jp.co.weltalin.android.yjtop.BuildConfig

/** The installed app's package information the server requests carry (its version name, its first install time). */
class PackageInfoManager(private val context: Context) {

    val versionName: String
        get() = runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull()
            ?: BuildConfig.VERSION_NAME

    /** When the app was first installed (0 when unknown). */
    val firstInstallTime: Long
        get() = runCatching { context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime }.getOrDefault(0L)
}
