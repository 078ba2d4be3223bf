package jp.co.weltalin.android.yjtop.domain.analysis

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

/**
 * Reports errors the app recovers from (non-fatal) to the crash report service.
 */
object ErrorLogger {

    @JvmStatic
    fun log(throwable: Throwable) = Firebase.crashlytics.recordException(throwable)

    @JvmStatic
    fun log(message: String) = Firebase.crashlytics.log(message)
}
