package jp.co.weltalin.yconnect.sso

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/** What the device is: a PC-like one (Chrome OS), and whether it can use FIDO sign-in. */
object PlatformChecker {
    @JvmStatic
    fun isPc(context: Context): Boolean = context.packageManager.hasSystemFeature("org.chromium.arc.device_management")

    /** FIDO platform authenticators need Android 7 and a secure lock screen feature. */
    @JvmStatic
    fun isSupported(context: Context): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_SECURE_LOCK_SCREEN)
}
