/*
 * Connects to a bound service through a Messenger and turns its replies into values that
 * suspending callers wait for. When the connection opens, the service's Messenger is stored and a
 * status request goes out at once. Each request carries a reply Messenger whose handler parses the
 * reply and pushes it into one of two conflated channels: one for AppStatus and one for job
 * acknowledgements. getAppStatus, startJob and stopJob suspend on those channels until a matching
 * reply arrives, and close() ends every wait.
 */
package jp.co.weltalin.android.haas.data

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import java.lang.ref.WeakReference
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.model.AppStatus
import jp.co.weltalin.android.haas.util.getStringMap
import jp.co.weltalin.android.haas.util.putStringMap
import kotlinx.coroutines.channels.Channel

internal class ServiceConn : ServiceConnection {
    private var componentName: ComponentName? = null
    private var messenger: Messenger? = null
    /**
     * Created on the first send. The handler holds only a weak reference back to this object. The
     * no-argument Handler constructor binds to the looper of the thread that makes that first
     * send, so replies are handled on that thread.
     */
    private val replyTo by lazy {
        Messenger(ReplyHandler(WeakReference(this)))
    }
    /**
     * A conflated channel keeps just the latest value nobody has received yet. A reply that
     * arrives before anyone waits is kept, but a second unread reply replaces the first.
     */
    private val channelForAppStatus = Channel<AppStatus?>(Channel.CONFLATED)
    private val channelForJob = Channel<Unit>(Channel.CONFLATED)

    private fun sendMessage(what: Int, data: Bundle = Bundle()) {
        // Before onServiceConnected runs there is no Messenger, so nothing is sent, and a caller
        // waiting on a channel stays suspended until some reply arrives or close() is called.
        val messenger = this.messenger ?: return
        val msg = Message.obtain(null, what)
        try {
            msg.replyTo = replyTo
            msg.data = data
            messenger.send(msg)
        } catch (t: Throwable) {
            // A failed send is only logged, so the caller still waits on its channel.
            SdkLog.warn(TAG, "schedule error.", t)
        }
    }

    /**
     * After close, any pending or later receive throws instead of suspending, and replies that
     * come in afterwards are dropped by trySend.
     */
    fun close() {
        channelForAppStatus.close()
        channelForJob.close()
    }

    suspend fun getAppStatus(): AppStatus? {
        // Returns null when the handler received a reply code it did not recognise.
        return channelForAppStatus.receive()
    }

    fun getPackageName(): String? {
        return componentName?.packageName
    }

    override fun onServiceConnected(className: ComponentName, service: IBinder) {
        SdkLog.debug(TAG, "onServiceConnected. ${className.packageName}")
        componentName = className
        // Requesting status right away means the first getAppStatus call is normally answered by
        // this reply.
        messenger = Messenger(service)
        // Get Service Status.
        sendMessage(MSG_GET_STATUS)
    }

    override fun onServiceDisconnected(className: ComponentName?) {
        SdkLog.debug(TAG, "onServiceDisconnected. $className")
    }

    /**
     * Start HAAS Job.
     *
     * @param option  HAAS Job launch options.
     */
    suspend fun startJob(option: HaasJobScheduler.LaunchOptions) {
        val bundle = Bundle().apply {
            putInt("haas_enabled", option.haasEnabled)
            putInt("sv_enabled", option.storeVisitEnabled)
            putInt("sensor_enabled", option.sensorDataRetrieveEnabled)
            putStringMap("sv_send_option", option.storeVisitSendOptions)
        }
        sendMessage(MSG_START_JOB, bundle)
        // Start and stop replies share this channel, so any job acknowledgement releases the wait,
        // whichever request it answers.
        channelForJob.receive()
    }

    /**
     * Stop HAAS Job.
     */
    suspend fun stopJob() {
        sendMessage(MSG_STOP_JOB)
        channelForJob.receive()
    }

    /**
     * The weak reference means a pending reply does not keep this connection object reachable.
     * Once the object is gone, its replies are ignored.
     */
    private class ReplyHandler(private val ref: WeakReference<ServiceConn>) : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_GET_STATUS_REPLY -> {
                    val bundle = msg.data
                    // Missing keys fall back to defaults: an empty package name, 0 for longs,
                    // false for booleans, NG for the option flags and an empty map for send
                    // options.
                    notifyMessageReceived(
                        AppStatus(
                            packageName = bundle.getString("package_name") ?: "",
                            sdkVersionCode = bundle.getLong("sdk_version_code"),
                            isLoggedIn = bundle.getBoolean("is_logged_in"),
                            locationPermissionGranted = bundle.getBoolean("location_permission_granted"),
                            coarseLocationPermissionGranted = bundle.getBoolean("coarse_location_permission_granted"),
                            fineLocationPermissionGranted = bundle.getBoolean("fine_location_permission_granted"),
                            backgroundLocationPermissionGranted = bundle.getBoolean("background_location_permission_granted"),
                            locationOptInNotGranted = bundle.getBoolean("location_optin_not granted"),
                            lastScheduledTime = bundle.getLong("last_scheduled_time"),
                            options = HaasJobScheduler.LaunchOptions().apply {
                                haasEnabled = bundle.getInt("haas_enabled", HaasJobScheduler.LaunchOptions.NG)
                                storeVisitEnabled = bundle.getInt("sv_enabled", HaasJobScheduler.LaunchOptions.NG)
                                storeVisitSendOptions = bundle.getStringMap("sv_send_option", emptyMap())
                                sensorDataRetrieveEnabled = bundle.getInt("sensor_enabled", HaasJobScheduler.LaunchOptions.NG)
                            }
                        )
                    )
                }
                MSG_START_JOB_REPLY -> {
                    notifyMessageReceived()
                }
                MSG_STOP_JOB_REPLY -> {
                    notifyMessageReceived()
                }
                else -> {
                    // Unknown reply: release both waiters.
                    notifyMessageReceived(null)
                    notifyMessageReceived()
                }
            }
        }

        private fun notifyMessageReceived(data: AppStatus?) {
            // trySend never suspends. It simply fails when the channel is closed.
            ref.get()?.channelForAppStatus?.trySend(data)
        }

        private fun notifyMessageReceived() {
            ref.get()?.channelForJob?.trySend(Unit)
        }
    }

    companion object {
        private const val TAG = "ServiceConn"

        /**
         * These codes are the message protocol shared with the remote service. Replies are parsed
         * only for 4, 5 and 6.
         */
        private const val MSG_GET_STATUS = 1
        private const val MSG_START_JOB = 2
        private const val MSG_STOP_JOB = 3
        private const val MSG_GET_STATUS_REPLY = 4
        private const val MSG_START_JOB_REPLY = 5
        private const val MSG_STOP_JOB_REPLY = 6
    }
}
