/*
 * Stores SDK state in a private SharedPreferences file named "haas-sdk", with each value exposed
 * as a delegated property bound to one key. The opt-in state is kept as an enum name, and every
 * write to it also stamps the write time. resetOptIn clears that time and the retry counters
 * together. Launch flags, location permission values, the service key and the schedule time have
 * private setters, so saveLaunchOptions writes them as one group. The force-stop response is
 * stored as JSON text and converted by a lazily built Moshi adapter.
 */
package jp.co.weltalin.android.haas.data

import android.content.Context
import android.content.SharedPreferences

import com.squareup.moshi.JsonAdapter

import java.util.concurrent.TimeUnit

import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.data.BasePreferences
import jp.co.weltalin.android.haas.core.util.OBJECT_MAPPER
import jp.co.weltalin.android.haas.core.util.SystemWrapper
import jp.co.weltalin.android.haas.model.OptInState

internal class SdkPreferences(context: Context) : BasePreferences() {
    companion object {
        private const val HAAS_JOB_VERSION = "haas_job_version"
        private const val OPT_IN_ENABLED = "opt_in_enabled"
        private const val OPT_IN_ENABLED_UPDATE_TIME = "opt_in_enabled_update_time"
        private const val OPT_IN_LATEST_RETRY_TIMES = "opt_in_latest_retry_times"
        private const val OPT_IN_LATEST_RETRY_INTERVAL = "opt_in_latest_retry_interval"
        private const val LAST_FORCE_STOP_CHECKED_TIME = "last_force_stop_checked_time"
        private const val FORCE_STOP_JSON = "force_stop_json"
        private const val FORCE_STOP_LAST_MODIFIED_HEADER = "force_stop_last_modified_header"
        private const val HAAS_ENABLED = "haas_enabled"
        private const val SV_ENABLED = "sv_enabled"
        private const val SV_SEND_OPTION = "sv_send_option"
        private const val SENSOR_ENABLED = "sensor_enabled"
        private const val ACCESS_FINE_LOCATION = "access_fine_location"
        private const val ACCESS_COARSE_LOCATION = "access_coarse_location"
        private const val ACCESS_BACKGROUND_LOCATION = "access_background_location"
        private const val LAST_SCHEDULED_TIME = "last_scheduled_time"
        private const val SERVICE_KEY = "service_key"

        /**
         * Built on first use from OBJECT_MAPPER and shared by every instance, since it lives in
         * the companion object.
         */
        private val FORCE_STOP_JSON_ADAPTER: JsonAdapter<ForceStopApiResponse> by lazy { OBJECT_MAPPER.adapter(ForceStopApiResponse::class.java) }
        /**
         * 24 hours in milliseconds (24 × 3,600,000 = 86,400,000), passed to the opt-in delegate as
         * its time limit.
         */
        internal val TIMEOUT_OPT_IN = TimeUnit.HOURS.toMillis(24)
    }

    override val preference: SharedPreferences =
        context.getSharedPreferences("haas-sdk", Context.MODE_PRIVATE)

    var haasJobVersion: String? by StringPrefs(preference, HAAS_JOB_VERSION, null)
    /**
     * Holds the OptInState name as text, defaulting to EXPIRED's name; callers go through
     * isOptInEnabled rather than this raw string.
     */
    private var _isOptInEnabled: String? by TimedStringPrefs(preference, OPT_IN_ENABLED, OptInState.EXPIRED.name, TIMEOUT_OPT_IN)
    var updateTimeOfOptInEnabled: Long by LongPrefs(preference, OPT_IN_ENABLED_UPDATE_TIME, 0)
    var optInLatestRetryTimes: Int by IntPrefs(preference, OPT_IN_LATEST_RETRY_TIMES, 0)
    var optInLatestRetryInterval: Long by LongPrefs(preference, OPT_IN_LATEST_RETRY_INTERVAL, 10)
    private var _forceStopJson: String? by StringPrefs(preference, FORCE_STOP_JSON, null)
    var lastForceStopCheckedTime: Long by LongPrefs(preference, LAST_FORCE_STOP_CHECKED_TIME, 0)
    var forceStopLastModifiedHeader: String? by StringPrefs(preference, FORCE_STOP_LAST_MODIFIED_HEADER, null)
    /**
     * Defaults to NG until saveLaunchOptions stores a value; the private setter keeps the launch
     * fields from being changed one by one elsewhere.
     */
    var isHaasEnabled: Int by IntPrefs(preference, HAAS_ENABLED, HaasJobScheduler.LaunchOptions.NG)
        private set

    var isStoreVisitEnabled: Int by IntPrefs(preference, SV_ENABLED, HaasJobScheduler.LaunchOptions.NG)
        private set

    var storeVisitSendOption: Map<String, String>? by StringMapPrefs(preference, SV_SEND_OPTION, emptyMap())
        private set

    var isSensorEnabled: Int by IntPrefs(preference, SENSOR_ENABLED, HaasJobScheduler.LaunchOptions.NG)
        private set

    /**
     * -1 is the value read before any launch options have been saved.
     */
    var accessFineLocation: Int by IntPrefs(preference, ACCESS_FINE_LOCATION, -1)
        private set

    var accessCoarseLocation: Int by IntPrefs(preference, ACCESS_COARSE_LOCATION, -1)
        private set

    var accessBackgroundLocation: Int by IntPrefs(preference, ACCESS_BACKGROUND_LOCATION, -1)
        private set

    var lastScheduledTime: Long by LongPrefs(preference, LAST_SCHEDULED_TIME, 0)
        private set

    var serviceKey: String? by StringPrefs(preference, SERVICE_KEY, null)
        private set

    /**
     * Assigning EXPIRED through isOptInEnabled also writes a fresh update time, and the edit that
     * follows removes that key again, so the state, time and retry values are reset as one group.
     * The edit is applied asynchronously.
     */
    fun resetOptIn() {
        isOptInEnabled = OptInState.EXPIRED
        preference
            .edit()
            .remove(OPT_IN_ENABLED_UPDATE_TIME)
            .remove(OPT_IN_LATEST_RETRY_TIMES)
            .remove(OPT_IN_LATEST_RETRY_INTERVAL) // reset retry times with optin state
            .apply()
    }

    fun saveLaunchOptions(params: HaasJobScheduler.LaunchOptions, accessFineLocation: Int, accessCoarseLocation: Int, accessBackgroundLocation: Int) {
        isHaasEnabled = params.haasEnabled
        isStoreVisitEnabled = params.storeVisitEnabled
        storeVisitSendOption = params.storeVisitSendOptions
        isSensorEnabled = params.sensorDataRetrieveEnabled
        serviceKey = params.serviceKey
        this.accessFineLocation = accessFineLocation
        this.accessCoarseLocation = accessCoarseLocation
        this.accessBackgroundLocation = accessBackgroundLocation
        // Records when these options were last saved, alongside the values themselves.
        lastScheduledTime = SystemWrapper.currentTimeMillis()
    }

    /**
     * A null stored value reads as EXPIRED; valueOf throws IllegalArgumentException if the stored
     * text is not a constant name.
     */
    var isOptInEnabled: OptInState
        get() = _isOptInEnabled?.let { OptInState.valueOf(it) } ?: OptInState.EXPIRED
        set(value) {
            // The name is stored rather than the ordinal, so the getter can restore the constant
            // with valueOf.
            _isOptInEnabled = value.name
            updateTimeOfOptInEnabled = SystemWrapper.currentTimeMillis()
        }

    fun getForceStopJson(): ForceStopApiResponse? {
        return try {
            // With nothing stored, the empty string makes fromJson fail, and the catch turns that
            // into null, just as it does for corrupt JSON.
            FORCE_STOP_JSON_ADAPTER.fromJson(_forceStopJson ?: "")
        } catch (e: Throwable) {
            null
        }
    }

    fun setForceStopJson(value: ForceStopApiResponse?) {
        // Written as JSON text so that getForceStopJson can parse it back through the same
        // adapter.
        _forceStopJson = FORCE_STOP_JSON_ADAPTER.toJson(value)
    }
}
