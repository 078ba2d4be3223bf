package jp.co.weltalin.android.yjtop.common.location

import android.content.Context
import android.os.Build

/** Which location permissions the running system asks for together. */
object ScopedStorage {
    /** From Android 12 on, for an app that targets it, precise location is asked for with approximate location. */
    fun shouldRequestFineLocation(context: Context): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.S
}
