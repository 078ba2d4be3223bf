package jp.co.weltalin.yconnect.sso.device

import android.app.KeyguardManager
import android.content.Context

object KeyguardHelper {
    /** True when the device has a PIN, pattern or password lock. */
    fun isKeyguardSecure(context: Context): Boolean =
        (context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isKeyguardSecure
}
