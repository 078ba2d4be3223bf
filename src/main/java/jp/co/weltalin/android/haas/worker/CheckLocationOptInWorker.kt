/*
 * Decides whether location opt-in is granted, reusing a stored result for CACHE_UPDATE_INTERVAL
 * and otherwise fetching it from OptInApi with the access token. Runs on the IO dispatcher under a
 * process-wide mutex, so only one check runs at a time. Each failed request or error response
 * increments a retry counter in SdkPreferences. The next run reads that counter to add a jittered
 * wait to the cache window and to double the stored retry interval, capped at 30 minutes. The
 * stored opt-in state becomes the work result, and status events are reported through HaasSdkState
 * along the way.
 */
package jp.co.weltalin.android.haas.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.SystemWrapper
import jp.co.weltalin.android.haas.data.OptInApi
import jp.co.weltalin.android.haas.data.OptinResponse
import jp.co.weltalin.android.haas.data.SdkPreferences
import jp.co.weltalin.android.haas.model.OptInState
import jp.co.weltalin.android.haas.util.CheckLocationOptInStatusType
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import jp.co.weltalin.android.haas.util.getAccessToken
import jp.co.weltalin.android.haas.util.getServiceType
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.random.Random
import okhttp3.Headers
import retrofit2.Response
import java.util.concurrent.TimeUnit

internal class CheckLocationOptInWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    companion object {
        private const val TAG = "CheckLocationOptInWorker"

        // Every expired period should be ``period + random { -jitter, jitter }``
        // Retryer sleeps ``base * (multiplier ^ retry_times) + random { -jitter, jitter }``
        private const val MULTIPLIER = 2L // multiplier for backoff
        private const val RANDOMIZATION_FACTOR = 0.5 // jitter for backoff

        /**
         * Get WorkRequest for checking opt-in.
         */
        internal fun getWorkRequest(serviceType: ServiceType): OneTimeWorkRequest {
            // The service type is stored by name under "service_type", which is the key the
            // constructor reads back to build the state.
            val data = workDataOf(
                "service_type" to serviceType.name,
            )
            return OneTimeWorkRequestBuilder<CheckLocationOptInWorker>()
                .setInputData(data)
                .build()
        }

        // MAX_INTERVAL_SECOND is the upper bound of timeout interval.
        // Every interval will not larger than MAX_INTERVAL_SECOND.
        private const val MAX_INTERVAL_SECOND: Long = 30 * 60

        // Update interval for opt-in.
        internal val CACHE_UPDATE_INTERVAL = TimeUnit.HOURS.toMillis(12)

        // We need to lock the worker.
        private val MUTEX = Mutex()
    }

    private val preferences = SdkPreferences(appContext)
    /**
     * The token is read once, when the worker is constructed, not on each call to doWork.
     */
    private val accessToken = getAccessToken(appContext)
    private val state = HaasSdkState(inputData.getServiceType(), HaasJobScheduler.stateListener)

    /**
     * With no retries recorded, the result is 0, so the next check waits exactly
     * CACHE_UPDATE_INTERVAL.
     */
    private fun getBackoffJitterValue(optInLatestRetryInterval: Long, optInLatestRetryTimes: Int): Long {
        if (optInLatestRetryTimes <= 0) {
            return 0
        }
        // If random generation fails, the fallback of 0.5 lands exactly on the interval itself: 60
        // gives 30 + 0.5 × 60 = 60.
        val random = kotlin.runCatching { Random.nextDouble() }.getOrDefault(RANDOMIZATION_FACTOR)
        return getRandomValueFromInterval(RANDOMIZATION_FACTOR, random, optInLatestRetryInterval)
    }

    private fun getRandomValueFromInterval(
        randomizationFactor: Double,
        random: Double,
        currentIntervalMillis: Long,
    ): Long {
        val delta = randomizationFactor * currentIntervalMillis
        val minInterval = currentIntervalMillis - delta
        val maxInterval = currentIntervalMillis + delta
        // The result is uniform in interval ± 50%. For example, 60 and random 0.25 give 30 + 0.25
        // × (90 − 30) = 45.
        return (minInterval + (random * (maxInterval - minInterval))).toLong()
    }

    private fun incrementCurrentInterval(preferences: SdkPreferences) {
        // Doubling saturates at MAX_INTERVAL_SECOND. For example, 1200 × 2 = 2400 ≥ 1800 gives
        // 1800, and 600 gives 1200.
        preferences.optInLatestRetryInterval = if ((preferences.optInLatestRetryInterval * MULTIPLIER) >= MAX_INTERVAL_SECOND) {
            // Already reached max interval, no need to do calculation.
            MAX_INTERVAL_SECOND
        } else {
            preferences.optInLatestRetryInterval * MULTIPLIER
        }
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // Only one opt-in check runs at a time.
        MUTEX.withLock {
            SdkLog.debug(TAG, "execute.")
            // The cached path still emits EventStarted, then Granted or NotGranted, then
            // EventFinished.
            state.changeStatus(CheckLocationOptInStatusType.EventStarted)
            val tokenString = accessToken

            if (tokenString.isNullOrEmpty()) {
                SdkLog.debug(TAG, "accessToken is null or empty.")
                state.changeStatus(CheckLocationOptInStatusType.AccessTokenEmpty)
                // Returning from inside withLock still releases MUTEX, because withLock unlocks in
                // a finally block.
                return@withContext Result.failure()
            }

            // backoffJitterValue is RandomValueFromInterval in seconds.
            val backoffJitterValue = getBackoffJitterValue(
                preferences.optInLatestRetryInterval,
                preferences.optInLatestRetryTimes,
            )

            // Fix retry interval
            if (preferences.optInLatestRetryTimes > 0) {
                // No increment before the first retry.
                incrementCurrentInterval(preferences)
            }

            // When this is false, no request is made and the result comes from the stored state
            // alone.
            val needUpdate = shouldUpdateOptIn(backoffJitterValue, preferences)

            if (needUpdate) {
                try {
                    SdkLog.debug(TAG, "fetch from network.")
                    val response = getAsync(tokenString)
                    if (response.isSuccessful) {
                        SdkLog.debug(TAG, "request success.")
                        // A missing body or a missing optin field counts as not opted in and is
                        // stored as DISABLED.
                        val optin = response.body()?.optin ?: false
                        // Persist the opt-in state.
                        preferences.resetOptIn()
                        preferences.isOptInEnabled = if (optin) OptInState.ENABLED else OptInState.DISABLED
                    } else {
                        val errorCode = response.code()
                        val errorMessage = response.errorBody()?.string()
                        SdkLog.debug(TAG, "error code : $errorCode")
                        SdkLog.debug(TAG, "error message : $errorMessage")
                        state.changeStatus(CheckLocationOptInStatusType.OptInInvalidResponse)
                        // The incremented counter only takes effect on the next run, where it adds
                        // jitter and grows the interval.
                        preferences.optInLatestRetryTimes++
                    }
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so that the worker stops instead of counting the
                    // cancellation as a failed request.
                    throw e
                } catch (e: Throwable) {
                    SdkLog.warn(TAG, "request failed.", e)
                    state.changeStatus(CheckLocationOptInStatusType.OptInRequestFailed)
                    // Any other throwable, including a network error, counts as a retry in the same
                    // way as an error response.
                    preferences.optInLatestRetryTimes++
                }
            }

            // The two input values pass through unchanged, so work chained after this one receives
            // them. An absent key is carried as null.
            val outputData = workDataOf(
                "force_stop_results" to inputData.keyValueMap["force_stop_results"],
                "feature_type" to inputData.keyValueMap["feature_type"],
            )

            // This reads the stored state, so after a failed request the previous stored value
            // decides the result. EXPIRED is treated like DISABLED.
            val result = when (preferences.isOptInEnabled) {
                OptInState.ENABLED -> Result.success(outputData)
                OptInState.DISABLED, OptInState.EXPIRED -> Result.failure()
            }

            val status = if (result is Result.Success) {
                CheckLocationOptInStatusType.EventGranted
            } else {
                CheckLocationOptInStatusType.EventNotGranted
            }
            state.changeStatus(status)
            state.changeStatus(CheckLocationOptInStatusType.EventFinished)

            result
        }
    }

    /**
     * Checks whether the response headers report an invalid token.
     * @return true if the token is invalid.
     */
    private fun isTokenExpired(headers: Headers): Boolean {
        // An absent header yields false.
        return headers["WWW-Authenticate"]?.contains("error=\"invalid_token\"") ?: false
    }

    internal suspend fun getAsync(accessToken: String): Response<OptinResponse> {
        // Anything this call throws is caught in doWork's catch block and counted as a retry.
        return OptInApi.getAsync(accessToken).await()
    }

    /**
     * Check status of opt-in.
     * Opt-in info should only be updated when the time since the last update exceeds
     * CACHE_UPDATE_INTERVAL + waitTime.
     */
    private fun shouldUpdateOptIn(waitTime: Long, preferences: SdkPreferences): Boolean {
        // waitTime is exponential backoff seconds
        val delay = SystemWrapper.currentTimeMillis() - preferences.updateTimeOfOptInEnabled
        // For example, a last update 12h 30s ago with a waitTime of 45 has not passed 12h 45s, so
        // no update happens. A stored time of 0 always exceeds the window.
        return (delay > CACHE_UPDATE_INTERVAL + TimeUnit.SECONDS.toMillis(waitTime))
    }
}
