/*
 * Ties periodic background work to the app process moving between foreground and background. Each
 * subclass is reached through its own companion singleton, schedules its periodic work entries on
 * resume and cancels them on pause, and logs any failure instead of throwing it. Nothing happens
 * until start registers the observer. start first runs stop, which cancels the work and
 * unregisters, so repeated starts leave a single registration.
 */
package jp.co.weltalin.android.haas

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.domain.WorkFacade
import jp.co.weltalin.android.haas.model.PeriodicWorkRequestInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Trigger to schedule periodic work based on the application's lifecycle.
 */
internal abstract class LaunchTrigger private constructor(context: Context) : WorkFacade(context),
    LifecycleObserver {

    /**
     * Implemented by each subclass's companion, so callers always get that subclass's one shared
     * instance.
     */
    interface LaunchTriggerInstance {
        fun getInstance(context: Context): LaunchTrigger
    }

    /**
     * Called on process-wide pause once start has registered the observer, and called directly by
     * stop.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    abstract fun onAppPause()

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    abstract fun onAppResume()

    /**
     * Implementation of LaunchTrigger for StoreVisit.
     */
    internal class SVLaunchTrigger constructor(context: Context) : LaunchTrigger(context) {

        companion object : LaunchTriggerInstance {
            @SuppressLint("StaticFieldLeak")
            private var instance: SVLaunchTrigger? = null

            /**
             * Double-checked creation: the outer check skips the lock once the instance exists,
             * and the inner check stops two threads from each building one. Only the application
             * context is kept, so the static field holds no Activity.
             */
            override fun getInstance(context: Context): SVLaunchTrigger {
                return instance ?: synchronized(this) {
                    instance ?: SVLaunchTrigger(context.applicationContext).also {
                        instance = it
                    }
                }
            }
        }

        override fun onAppPause() {
            SdkLog.debug(TAG, "onAppPause")
            // Failures are caught and logged so they don't propagate out of lifecycle event
            // dispatch.
            try {
                cancelJob(PeriodicWorkRequestInfo.LAUNCH_SAVE_POINT)
                cancelJob(PeriodicWorkRequestInfo.LAUNCH_SAVE_SV_LOCATION)
            } catch (t: Throwable) {
                SdkLog.warn(TAG, "launch failed.", t)
            }
        }

        override fun onAppResume() {
            SdkLog.debug(TAG, "onAppResume")
            try {
                schedulePeriodicWork(PeriodicWorkRequestInfo.LAUNCH_SAVE_POINT)
                schedulePeriodicWork(PeriodicWorkRequestInfo.LAUNCH_SAVE_SV_LOCATION)
            } catch (t: Throwable) {
                SdkLog.warn(TAG, "launch failed.", t)
            }
        }
    }

    /**
     * Implementation of LaunchTrigger for HaaS.
     */
    internal class HaasLaunchTrigger constructor(context: Context) : LaunchTrigger(context) {

        companion object : LaunchTriggerInstance {
            @SuppressLint("StaticFieldLeak")
            private var instance: HaasLaunchTrigger? = null

            override fun getInstance(context: Context): HaasLaunchTrigger {
                return instance ?: synchronized(this) {
                    instance ?: HaasLaunchTrigger(context.applicationContext).also {
                        instance = it
                    }
                }
            }
        }

        override fun onAppPause() {
            SdkLog.debug(TAG, "onAppPause")
            // Only the HaaS location entry is handled here, unlike the two entries handled by the
            // store visit trigger.
            try {
                cancelJob(PeriodicWorkRequestInfo.LAUNCH_SAVE_HAAS_LOCATION)
            } catch (t: Throwable) {
                SdkLog.warn(TAG, "launch failed.", t)
            }
        }

        override fun onAppResume() {
            SdkLog.debug(TAG, "onAppResume")
            try {
                schedulePeriodicWork(PeriodicWorkRequestInfo.LAUNCH_SAVE_HAAS_LOCATION)
            } catch (t: Throwable) {
                SdkLog.warn(TAG, "launch failed.", t)
            }
        }
    }

    /**
     * Register lifecycle observer.
     */
    fun start(): Job = GlobalScope.launch(Dispatchers.Main) {
        // Runs on the main dispatcher because lifecycle observers must be added and removed on the
        // main thread.
        SdkLog.debug(TAG, "start")
        // Waits for stop to finish, so any earlier registration is removed and its work cancelled
        // before the observer is added again.
        stop().join()
        // If the process is already resumed, adding the observer replays ON_RESUME to it, so the
        // work is scheduled at once.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this@LaunchTrigger)
    }

    /**
     * Unregister lifecycle observer.
     */
    fun stop(): Job = GlobalScope.launch(Dispatchers.Main) {
        SdkLog.debug(TAG, "stop")
        // Cancels the work directly, because removing the observer delivers no pause event.
        onAppPause()
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this@LaunchTrigger)
    }
}
