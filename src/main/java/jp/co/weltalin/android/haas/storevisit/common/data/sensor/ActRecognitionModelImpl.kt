/*
 * Starts and stops activity-transition updates from Google Play services, which are delivered to
 * ActRecognitionIntentService through a PendingIntent. registerReceiver and unregisterReceiver
 * both take the PendingIntent from the same getter, so the one removed matches the one registered.
 * The success or failure of both calls is only logged and is not reported to the caller.
 */
package jp.co.weltalin.android.haas.storevisit.common.data.sensor

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.ActivityRecognition
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.hasO

class ActRecognitionModelImpl(private val context: Context) : ActRecognitionModel {

    companion object {
        private const val TAG = "ActRecognitionModel"
    }

    /**
     * Built anew on each access. Because the target component, the request code 3 and the flags
     * stay the same, the system resolves each copy to the same PendingIntent, and
     * removeActivityTransitionUpdates needs that match to find the registration.
     */
    private val pendingIntent: PendingIntent
        get() {
            val intent = Intent(context, ActRecognitionIntentService::class.java)
            return if (hasO()) {
                PendingIntent.getForegroundService(
                    context,
                    3,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            } else {
                PendingIntent.getService(
                    context,
                    3,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
        }

    override fun registerReceiver() {
        val task = ActivityRecognition.getClient(context)
            .requestActivityTransitionUpdates(
                ActRecognitionIntentService.buildTransitionRequest(),
                pendingIntent
            )
        task.addOnSuccessListener {
            SdkLog.debug(TAG, "requestActivityTransitionUpdates success.")
        }
        task.addOnFailureListener { e: Exception ->
            SdkLog.debug(TAG, "requestActivityTransitionUpdates failure.")
        }
    }

    override fun unregisterReceiver() {
        val task =
            ActivityRecognition.getClient(context).removeActivityTransitionUpdates(pendingIntent)
        task.addOnSuccessListener {
            SdkLog.debug(TAG, "removeActivityTransitionUpdates success.")
        }
        task.addOnFailureListener { e: Exception ->
            SdkLog.debug(TAG, "removeActivityTransitionUpdates failure.")
        }
    }
}
