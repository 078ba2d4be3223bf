package jp.co.weltalin.android.haas.domain

import android.content.Context
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.SystemWrapper
import jp.co.weltalin.android.haas.data.OptInApi
import jp.co.weltalin.android.haas.data.OptinResponse
import jp.co.weltalin.android.haas.data.SdkPreferences
import jp.co.weltalin.android.haas.model.OptInState
import jp.co.weltalin.android.haas.util.CheckLocationOptInStatusType
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.getAccessToken
import kotlin.random.Random
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Headers
import retrofit2.Response

/**
 * Check if you have opted in for location tracking.
 * UseCase class of the opt-in API.
 */
internal class CheckLocationOptInUseCase(private val context: Context, private val state: HaasSdkState) :
    UseCase<Unit, Boolean>() {

    companion object {
        private const val TAG = "CheckLocationOptInUseCase"
        /**
         * Shared across instances so concurrent executions never read and update the retry
         * preferences at the same time.
         */
        private val MUTEX = Mutex()

        /**
         * Factor based on which next retry interval is randomized.
         * That is later multiplied by current interval and added to create random interval.
         */
        private const val RANDOMIZATION_FACTOR = 0.5

        /**
         * Multiplier based on which next retry interval is increased.
         * Next retry interval is calculated by previous interval value multiplied by this multiplier.
         */
        private const val MULTIPLIER = 2L

        /**
         * Maximum limit for Retry in the event of a retry due to an error or data loss (30 minutes).
         */
        private const val MAX_INTERVAL_SECOND = 60 * 30L

        /**
         * A cached opt-in result is reused for 12 hours plus the current backoff wait.
         */
        internal val CACHE_UPDATE_INTERVAL: Long = TimeUnit.HOURS.toMillis(12)
    }

    override suspend fun execute(parameter: Unit): Boolean {
        MUTEX.withLock {
            SdkLog.debug(TAG, "execute.")
            val preferences = SdkPreferences(context)

            // Exit if accessToken is empty.
            val accessToken = getAccessToken(context)
            if (accessToken.isNullOrEmpty()) {
                SdkLog.debug(TAG, "accessToken is null or empty.")
                state.changeStatus(CheckLocationOptInStatusType.AccessTokenEmpty)
                return false
            }

            // Uses the stored interval before it is doubled below, so this call waits on the
            // previous interval.
            val waitTime = getBackoffJitterValue(
                currentIntervalSecond = preferences.optInLatestRetryInterval,
                retryCount = preferences.optInLatestRetryTimes
            )

            // Increases the next retry interval value only when it is the second or subsequent retry.
            if (preferences.optInLatestRetryTimes > 0) {
                // Increase retry interval
                incrementCurrentInterval(preferences)
            }

            // Return Opt-in for Location tracking status from Sdk Preferences first.
            // Not to request the API every time
            if (!shouldUpdateOptIn(waitTime, preferences)) {
                return preferences.isOptInEnabled == OptInState.ENABLED
            }

            // Request to the server once it's past the waiting time.
            SdkLog.debug(TAG, "fetch from network.")
            state.changeStatus(CheckLocationOptInStatusType.EventStarted)
            // Network error is handled here.
            val response: Response<OptinResponse>
            try {
                response = getAsync(accessToken)
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                SdkLog.warn(TAG, "request failed.", t)
                // Error Response
                state.changeStatus(CheckLocationOptInStatusType.OptInRequestFailed)
                // Each failure raises the retry count, which turns on the backoff wait and
                // interval growth on the next call.
                preferences.optInLatestRetryTimes += 1

                // On failure the last stored opt-in state decides, so a previously granted opt-in
                // keeps the job running.
                if (isLocationOptInAllowed(preferences)) {
                    SdkLog.debug(TAG, "request failed. But isLocationOptInAllowed is true")
                    state.changeStatus(CheckLocationOptInStatusType.EventFinished)
                    return true
                }

                SdkLog.debug(TAG, "request failed. And isLocationOptInAllowed is false")
                return false
            }

            if (response.isSuccessful) {
                SdkLog.debug(TAG, "response success.")
                state.changeStatus(CheckLocationOptInStatusType.EventFinished)
                // Reset Opt-in for Location tracking status first, before storing the new state.
                preferences.resetOptIn()

                // A missing body counts as not opted in.
                val result = response.body()?.optin ?: false
                val newOptInState = if (result) {
                    OptInState.ENABLED
                } else {
                    state.changeStatus(CheckLocationOptInStatusType.EventNotGranted)
                    OptInState.DISABLED
                }
                preferences.isOptInEnabled = newOptInState
                return result
            } else {
                val code = response.code()
                // string() consumes the error body, so it is read only once here, for logging.
                val message = response.errorBody()?.string()

                // Shows the response code
                SdkLog.debug(TAG, "error code : $code")
                // Shows the Message on the server side
                SdkLog.debug(TAG, "error message : $message")

                // Error Response
                state.changeStatus(CheckLocationOptInStatusType.OptInInvalidResponse)
                preferences.optInLatestRetryTimes += 1

                if (isLocationOptInAllowed(preferences)) {
                    state.changeStatus(CheckLocationOptInStatusType.EventFinished)
                    return true
                }

                return false
            }
        }
    }

    private suspend fun getAsync(accessToken: String): Response<OptinResponse> {
        return OptInApi.getAsync(accessToken).await()
    }

    /**
     * Returns the time until the next re-request.
     * @param currentIntervalSecond Value to use as the base for the retry interval (in seconds)
     * @return Time until the next re-request (in seconds）
     */
    private fun getBackoffJitterValue(currentIntervalSecond: Long, retryCount: Int): Long {
        // With no prior failure there is no extra wait beyond the cache interval.
        if (retryCount <= 0) return 0L

        // Sets the second random number to use.
        var random: Double
        runCatching {
            // set both default Random type and seed as kotlin.random.Random.Default
            Random.nextDouble()
        }.getOrElse {
            // Falling back to the midpoint yields exactly the current interval.
            return@getOrElse 0.5
        }.also { random = it }

        // Calculate the second to retry.
        return getRandomValueFromInterval(RANDOMIZATION_FACTOR, random, currentIntervalSecond)
    }

    /**
     * Calculates random values within waiting time.
     *
     * @param randomizationFactor Minimum deviation range of intervals for retry.
     * @param random Deviation from intervals for retry.
     * @param currentIntervalSecond Second to be used for base for retry interval.
     * @return Random value within waiting time.
     */
    private fun getRandomValueFromInterval(
        randomizationFactor: Double,
        random: Double,
        currentIntervalSecond: Long
    ): Long {
        // With factor 0.5 and a 60 s interval, the result falls in [30, 90) seconds and is
        // truncated to whole seconds.
        val delta = randomizationFactor * currentIntervalSecond
        val minInterval = currentIntervalSecond - delta
        val maxInterval = currentIntervalSecond + delta

        // Get a random value from the range (minInterval, maxInterval).
        return (minInterval + (random * (maxInterval - minInterval))).toLong()
    }

    /**
     * Gets the next retry interval and sets it to the parameters.
     * @param pref SharedPreferences (Parameter which is used to set the retry interval.)
     */
    private fun incrementCurrentInterval(pref: SdkPreferences) {
        // Doubles the interval up to an 1800 s cap, e.g. 900 -> 1800, and 1200 -> 1800 rather than
        // 2400.
        pref.optInLatestRetryInterval = if (pref.optInLatestRetryInterval * MULTIPLIER >= MAX_INTERVAL_SECOND) {
            MAX_INTERVAL_SECOND
        } else {
            pref.optInLatestRetryInterval * MULTIPLIER
        }
    }

    /**
     * Confirms if User has opted in for location tracking or not. Returns True if User has opted in.
     *
     * @return <code>true</code> User opted in for location tracking, <code>false</code> others
     */
    private fun isLocationOptInAllowed(preferences: SdkPreferences): Boolean {
        return when (preferences.isOptInEnabled) {
            OptInState.ENABLED -> true
            // EXPIRED counts as not allowed. The exhaustive when must be updated if OptInState
            // gains a value.
            OptInState.DISABLED, OptInState.EXPIRED -> false
        }
    }

    @Suppress("unused")
    private fun isTokenExpired(headers: Headers): Boolean {
        val auth = headers["WWW-Authenticate"]
        return auth?.contains("error=\"invalid_token\"") ?: false
    }

    private fun shouldUpdateOptIn(waitTime: Long, preferences: SdkPreferences): Boolean {
        val now = SystemWrapper.currentTimeMillis()
        // Time since the last stored opt-in update must exceed 12 h plus waitTime, e.g. waitTime
        // 90 -> 43,290,000 ms.
        return now - preferences.updateTimeOfOptInEnabled > CACHE_UPDATE_INTERVAL + TimeUnit.SECONDS.toMillis(waitTime)
    }
}
