/*
 * Exposes this app's SDK state and job control to other apps through a bound Messenger. Binding
 * starts a dedicated HandlerThread whose looper drives IncomingHandler, so requests are handled
 * one at a time off the main thread, and unbinding quits that thread. Every incoming message first
 * has its sending UID checked, and a rejected caller gets only a signature-error reply. An
 * accepted caller can read a settings snapshot, start the job scheduler with its own options, or
 * cancel it. Each answer goes back through the request's replyTo Messenger, using the codes and
 * Bundle keys defined in the companion object.
 */
package jp.co.weltalin.android.haas.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.DeadObjectException
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException

import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.util.isBackgroundLocationGranted
import jp.co.weltalin.android.haas.core.util.isCoarseLocationGranted
import jp.co.weltalin.android.haas.core.util.isFineLocationGranted
import jp.co.weltalin.android.haas.core.util.isYahooAppForUid
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.data.SdkPreferences
import jp.co.weltalin.android.haas.model.OptInState
import jp.co.weltalin.android.haas.util.getStringMap
import jp.co.weltalin.android.haas.util.isLoggedIn
import jp.co.weltalin.android.haas.util.isRefreshTokenExpired
import jp.co.weltalin.android.haas.util.putStringMap

/**
 * [MessengerService] 設定を別アプリに提供する IPC サービスです。
 */
class MessengerService : Service() {

    private var messenger: Messenger? = null
    /**
     * Assigned in onBind and read in onUnbind, so onUnbind relies on onBind having run first.
     */
    private lateinit var handlerThread: HandlerThread

    /**
     * Each bind creates a fresh thread and Messenger, and the returned binder routes client
     * messages onto that thread's looper.
     */
    override fun onBind(intent: Intent?): IBinder? {
        handlerThread = HandlerThread("MessengerHandler")
        handlerThread.start()
        val handler = IncomingHandler(this, handlerThread.looper)
        messenger = Messenger(handler)
        return messenger?.binder
    }

    override fun onUnbind(intent: Intent?): Boolean {
        // Quitting stops the looper, so messages still queued are dropped and later client sends
        // are not processed.
        handlerThread.quit()
        return super.onUnbind(intent)
    }

    class IncomingHandler(context: Context, looper: Looper) : Handler(looper) {

        /**
         * Only the application context is kept, so the handler holds no reference to the service
         * instance.
         */
        private val applicationContext = context.applicationContext

        override fun handleMessage(msg: Message) {
            // sendingUid is the UID of the app that sent the message. A caller rejected by the
            // check gets MSG_SIGNATURE_ERROR, and no other work is done.
            if (!isYahooAppForUid(applicationContext, msg.sendingUid)) {
                SdkLog.info(TAG, "handleMessage error.")
                sendReplyMessage(msg, Message.obtain(null, MSG_SIGNATURE_ERROR))
                return
            }
            val preferences = SdkPreferences(applicationContext)
            when (msg.what) {
                MSG_GET_SETTING -> {
                    // Reported as logged in only when a login exists and the refresh token has not
                    // expired, so a login with an expired token reports false.
                    val isLoggedIn = isLoggedIn(applicationContext) && !isRefreshTokenExpired(applicationContext)
                    val isCoarseLocationGranted = isCoarseLocationGranted(applicationContext)
                    val isFineLocationGranted = isFineLocationGranted(applicationContext)
                    // True if either permission is held; for example, coarse true and fine false
                    // gives true.
                    val isLocationGranted = isCoarseLocationGranted || isFineLocationGranted
                    val isBackgroundLocationGranted = isBackgroundLocationGranted(applicationContext)
                    val replyMsg = Message.obtain(null, MSG_SETTING_GOT).apply {
                        data = Bundle().apply {
                            putString(EXTRA_PACKAGE_NAME, applicationContext.packageName)
                            putLong(EXTRA_SDK_VERSION_CODE, 2L)
                            putBoolean(EXTRA_IS_LOGGED_IN, isLoggedIn)
                            putBoolean(EXTRA_COARSE_LOCATION_PERMISSION_GRANTED, isCoarseLocationGranted)
                            putBoolean(EXTRA_FINE_LOCATION_PERMISSION_GRANTED, isFineLocationGranted)
                            putBoolean(EXTRA_LOCATION_PERMISSION_GRANTED, isLocationGranted)
                            putBoolean(EXTRA_BACKGROUND_LOCATION_PERMISSION_GRANTED, isBackgroundLocationGranted)
                            // True only for OptInState.DISABLED; any other state reports false.
                            putBoolean(EXTRA_LOCATION_OPTIN_NOT_GRANTED, preferences.isOptInEnabled == OptInState.DISABLED)
                            putInt(EXTRA_HAAS_ENABLED, preferences.isHaasEnabled)
                            putInt(EXTRA_SV_ENABLED, preferences.isStoreVisitEnabled)
                            putInt(EXTRA_SENSOR_ENABLED, preferences.isSensorEnabled)
                            putStringMap(EXTRA_SV_SEND_OPTION, preferences.storeVisitSendOption)
                            putLong(EXTRA_LAST_SCHEDULED_TIME, preferences.lastScheduledTime)
                        }
                    }
                    sendReplyMessage(msg, replyMsg)
                }
                MSG_START_JOB -> {
                    // With no Bundle, the request is ignored and the client gets no
                    // MSG_JOB_STARTED reply.
                    val data = msg.data ?: return
                    val options = HaasJobScheduler.LaunchOptions()
                    // Bundle.getInt yields 0 for a missing key, so any flag the client omits
                    // reaches the scheduler as 0.
                    options.haasEnabled = data.getInt(EXTRA_HAAS_ENABLED)
                    options.storeVisitEnabled = data.getInt(EXTRA_SV_ENABLED)
                    // A missing send-option map falls back to an empty map.
                    options.storeVisitSendOptions = data.getStringMap(EXTRA_SV_SEND_OPTION, emptyMap())
                    options.sensorDataRetrieveEnabled = data.getInt(EXTRA_SENSOR_ENABLED)
                    HaasJobScheduler.getInstance(applicationContext).scheduleInternal(options)
                    sendReplyMessage(msg, Message.obtain(null, MSG_JOB_STARTED))
                }
                MSG_STOP_JOB -> {
                    // Reads no data from the request, cancels unconditionally and confirms with
                    // MSG_JOB_STOPPED.
                    HaasJobScheduler.getInstance(applicationContext).cancelInternal()
                    sendReplyMessage(msg, Message.obtain(null, MSG_JOB_STOPPED))
                }
                else -> super.handleMessage(msg)
            }
        }

        private fun sendReplyMessage(send: Message, reply: Message) {
            try {
                // When the request has no replyTo, the reply is skipped without any error.
                send.replyTo?.send(reply)
            } catch (ex: DeadObjectException) {
                // DeadObjectException is a subclass of RemoteException, so it must be caught
                // first. A client that has gone away is only logged at debug level.
                SdkLog.debug(TAG, ex.toString())
            } catch (ex: RemoteException) {
                SdkLog.warn(TAG, "schedule error.", ex)
            }
        }
    }

    companion object {
        private const val TAG = "MessengerService"

        /**
         * Request codes sent by clients; 4 to 6 are the matching reply codes, and 99 answers a
         * rejected caller.
         */
        const val MSG_GET_SETTING = 1
        const val MSG_START_JOB = 2
        const val MSG_STOP_JOB = 3
        const val MSG_SETTING_GOT = 4
        const val MSG_JOB_STARTED = 5
        const val MSG_JOB_STOPPED = 6
        const val MSG_SIGNATURE_ERROR = 99

        /**
         * Bundle keys shared by requests and replies, so clients must use exactly the same
         * strings.
         */
        const val EXTRA_PACKAGE_NAME = "package_name"
        const val EXTRA_SDK_VERSION_CODE = "sdk_version_code"
        const val EXTRA_IS_LOGGED_IN = "is_logged_in"
        const val EXTRA_COARSE_LOCATION_PERMISSION_GRANTED = "coarse_location_permission_granted"
        const val EXTRA_FINE_LOCATION_PERMISSION_GRANTED = "fine_location_permission_granted"
        const val EXTRA_LOCATION_PERMISSION_GRANTED = "location_permission_granted"
        const val EXTRA_BACKGROUND_LOCATION_PERMISSION_GRANTED = "background_location_permission_granted"
        const val EXTRA_LOCATION_OPTIN_NOT_GRANTED = "location_optin_not granted"
        const val EXTRA_HAAS_ENABLED = "haas_enabled"
        const val EXTRA_SENSOR_ENABLED = "sensor_enabled"
        const val EXTRA_SV_ENABLED = "sv_enabled"
        const val EXTRA_SV_SEND_OPTION = "sv_send_option"
        const val EXTRA_LAST_SCHEDULED_TIME = "last_scheduled_time"
    }
}
