/*
 * Each entry bundles what a WorkManager periodic request is built from: the unique work name, the
 * worker class to run, the repeat interval in milliseconds and the network condition that must
 * hold before a run starts. Saving entries repeat every 15 minutes, which is also WorkManager's
 * minimum periodic interval, so a shorter value would not make them run more often. Sending
 * entries repeat hourly, and the schedule and user info entries daily. Each name is distinct, so
 * every entry is its own work chain even where two entries share a worker class and interval.
 */
package jp.co.weltalin.android.haas.model

import androidx.work.ListenableWorker
import androidx.work.NetworkType
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.haas.usecase.SaveHaasLocationUseCase
import jp.co.weltalin.android.haas.usecase.SavePointUseCase
import jp.co.weltalin.android.haas.usecase.SaveSvLocationUseCase
import jp.co.weltalin.android.haas.usecase.SendHaasLocationUseCase
import jp.co.weltalin.android.haas.usecase.SendPointUseCase
import jp.co.weltalin.android.haas.usecase.SetScheduleUseCase
import jp.co.weltalin.android.haas.worker.SaveSensorEventWorker
import jp.co.weltalin.android.haas.worker.SendLastLocationWorker
import jp.co.weltalin.android.haas.worker.UserBasicInfoWorker

/**
 * The SDK's periodic jobs: unique work name, the worker that runs, how often, and the network it
 * needs. Saving runs offline; sending needs a connection. The LAUNCH_ entries are the same jobs
 * started again when the app comes to the foreground.
 */
internal enum class PeriodicWorkRequestInfo(
    val uniqueWorkName: String,
    val workerClass: Class<out ListenableWorker>,
    val intervalMillis: Long,
    val networkType: NetworkType
) {
    // CORE
    SET_SCHEDULE("haas-periodic-work-set-schedule", SetScheduleUseCase::class.java, TimeUnit.HOURS.toMillis(24), NetworkType.CONNECTED),
    // STORE VISIT
    SAVE_POINT("haas-periodic-work-save-point", SavePointUseCase::class.java, TimeUnit.MINUTES.toMillis(15), NetworkType.NOT_REQUIRED),
    /**
     * Hourly and connected, so about four 15-minute SAVE_POINT runs can build up between two
     * sends.
     */
    SEND_POINT("haas-periodic-work-send-point", SendPointUseCase::class.java, TimeUnit.HOURS.toMillis(1), NetworkType.CONNECTED),
    /**
     * Same worker and interval as SAVE_POINT but under another unique name, so enqueuing it
     * neither replaces nor keeps the SAVE_POINT chain.
     */
    LAUNCH_SAVE_POINT("haas-periodic-work-launch-save-point", SavePointUseCase::class.java, TimeUnit.MINUTES.toMillis(15), NetworkType.NOT_REQUIRED),
    SAVE_SV_LOCATION("haas-periodic-work-save-sv-location", SaveSvLocationUseCase::class.java, TimeUnit.MINUTES.toMillis(15), NetworkType.NOT_REQUIRED),
    LAUNCH_SAVE_SV_LOCATION("haas-periodic-work-launch-save-sv-location", SaveSvLocationUseCase::class.java, TimeUnit.MINUTES.toMillis(15), NetworkType.NOT_REQUIRED),
    // HAAS
    SAVE_HAAS_LOCATION("haas-periodic-work-save-haas-location", SaveHaasLocationUseCase::class.java, TimeUnit.MINUTES.toMillis(15), NetworkType.NOT_REQUIRED),
    /**
     * Sends what SAVE_HAAS_LOCATION and LAUNCH_SAVE_HAAS_LOCATION store, once an hour and only
     * with a connection.
     */
    SEND_HAAS_LOCATION("haas-periodic-work-send-haas-location", SendHaasLocationUseCase::class.java, TimeUnit.HOURS.toMillis(1), NetworkType.CONNECTED),
    LAUNCH_SAVE_HAAS_LOCATION("haas-periodic-work-launch-save-haas-location", SaveHaasLocationUseCase::class.java, TimeUnit.MINUTES.toMillis(15), NetworkType.NOT_REQUIRED),
    SENSOR_EVENT("haas-periodic-work-sensor-event", SaveSensorEventWorker::class.java, TimeUnit.HOURS.toMillis(1), NetworkType.CONNECTED),
    /**
     * Daily like SET_SCHEDULE, and like it waits for a connection.
     */
    USER_BASIC_INFO("haas-periodic-work-user-basic-info", UserBasicInfoWorker::class.java, TimeUnit.HOURS.toMillis(24), NetworkType.CONNECTED),
    SEND_LAST_LOCATION("haas-periodic-work-send-last-location", SendLastLocationWorker::class.java, TimeUnit.HOURS.toMillis(1), NetworkType.CONNECTED)
}
