/*
 * Receives activity-transition results that Google Play services delivers by starting this
 * service, and stores each transition event through ActRecognitionRepository. The companion's
 * buildTransitionRequest decides which transitions are requested, so only those kinds of events
 * reach onHandleIntent. onCreate builds the repository before any intent is handled.
 * onHandleIntent moves the service to the foreground, extracts the events, saves them in order,
 * then leaves the foreground.
 */
package jp.co.weltalin.android.haas.storevisit.common.data.sensor

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionEvent
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.hasO
import jp.co.weltalin.android.haas.storevisit.R
import jp.co.weltalin.android.haas.storevisit.predict.logging.data.repository.ActRecognitionRepository

class ActRecognitionIntentService : IntentService(TAG) {

    companion object {
        private const val TAG = "ActRecognitionIntentService"
        /**
         * Builds seven transitions: entering in-vehicle, bicycle, running, walking, still or
         * on-foot, plus exiting still. STILL appears twice, once per direction, so both the start
         * and the end of a still period are reported.
         */
        fun buildTransitionRequest(): ActivityTransitionRequest {
            val transitions: MutableList<ActivityTransition> = ArrayList()

            transitions += ActivityTransition.Builder()
                .setActivityType(DetectedActivity.IN_VEHICLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build()

            transitions += ActivityTransition.Builder()
                .setActivityType(DetectedActivity.ON_BICYCLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build()

            transitions += ActivityTransition.Builder()
                .setActivityType(DetectedActivity.RUNNING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build()

            transitions += ActivityTransition.Builder()
                .setActivityType(DetectedActivity.WALKING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build()

            transitions += ActivityTransition.Builder()
                .setActivityType(DetectedActivity.STILL)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build()

            transitions += ActivityTransition.Builder()
                .setActivityType(DetectedActivity.ON_FOOT)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build()

            transitions += ActivityTransition.Builder()
                .setActivityType(DetectedActivity.STILL)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build()

            return ActivityTransitionRequest(transitions)
        }
    }

    /**
     * Set in onCreate, which the framework runs before onHandleIntent, so saveActivityTransition
     * never reads it uninitialised.
     */
    private lateinit var repository: ActRecognitionRepository

    private fun getNotification(): Notification {

        // Notification channels exist only from Android O. Calling createNotificationChannel again
        // with the same id on later deliveries does not add a second channel.
        if (hasO()) {
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel(
                "StoreVisit",
                "WiFiデータの取得",
                NotificationManager.IMPORTANCE_LOW
            )
            channel.enableLights(false)
            channel.enableVibration(false)
            manager.createNotificationChannel(channel)
        }

        val builder = NotificationCompat.Builder(this, "StoreVisit")
        builder.setSmallIcon((R.drawable.ic_baseline_store))
        builder.setContentTitle("WiFiデータの取得")
        builder.setContentText("データ取得中...")
        builder.setAutoCancel(true)

        return builder.build()
    }

    private fun saveActivityTransition(transitionEvent: ActivityTransitionEvent) {
        repository.addData(transitionEvent)
    }

    override fun onCreate() {
        SdkLog.debug(TAG, "onCreate.")
        super.onCreate()
        repository = ActRecognitionRepository(this)
    }

    override fun onDestroy() {
        SdkLog.debug(TAG, "onDestroy.")
        super.onDestroy()
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, so events from successive
     * deliveries are saved in arrival order.
     */
    override fun onHandleIntent(intent: Intent?) {
        intent ?: return

        // On O and later the PendingIntent starts this service as a foreground service, and such a
        // service must call startForeground soon after starting. It is called before the hasResult
        // check, so intents without a result also meet that requirement.
        startForeground(10, getNotification())

        SdkLog.debug(TAG, "onHandleIntent. ${ActivityTransitionResult.hasResult(intent)}")
        if (!ActivityTransitionResult.hasResult(intent)) return
        // extractResult may still return null, and transitionEvents may be null; in either case
        // nothing is saved.
        val result = ActivityTransitionResult.extractResult(intent)
        if (result != null) {
            result.transitionEvents?.forEach { event ->
                SdkLog.debug(TAG, "transitionEvents. ${event.activityType}, ${event.elapsedRealTimeNanos}, ${System.currentTimeMillis()}")
                saveActivityTransition(event)
            }
        }
        // Passing true also removes the notification shown by startForeground.
        stopForeground(true)
    }
}
