/*
 * Sends each FirebaseEvent to Firebase Analytics under its event name.
 */
package jp.co.weltalin.android.yjtop.domain.analysis

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics

/** Reports the app's [FirebaseEvent]s to Firebase Analytics. */
class FirebaseService(context: Context) {

    private val analytics = FirebaseAnalytics.getInstance(context)

    /**
     * Passes null, so every event is logged without parameters.
     */
    fun logEvent(event: FirebaseEvent) = analytics.logEvent(event.eventName, null)
}
