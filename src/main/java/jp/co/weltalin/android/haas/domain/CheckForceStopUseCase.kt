package jp.co.weltalin.android.haas.domain

import android.content.Context
import androidx.annotation.VisibleForTesting
import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.data.repository.ForceStopRepository
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.util.ForceStopStatusType
import jp.co.weltalin.android.haas.util.HaasSdkState
import kotlin.math.pow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * UseCase class for checking the ForceStop status.
 *
 * @param context Context
 * @param state State class for logging
 */
internal class CheckForceStopUseCase(context: Context, private val state: HaasSdkState) : UseCase<FeatureType, Boolean>() {
    companion object {
        private const val TAG = "CheckForceStopUseCase"
        /**
         * Shared by every instance, so concurrent force-stop checks from different instances run
         * one at a time.
         */
        private val MUTEX = Mutex()
    }

    private val forceStopRepository = ForceStopRepository(context)
    private val currentSdkVersion = "2.1.1"
    private val packageName = context.packageName

    /**
     * Checks whether the given feature is force-stopped for this SDK version and app.
     *
     * @return true if ForceStop applies or the SDK version cannot be parsed, false otherwise.
     */
    override suspend fun execute(parameter: FeatureType): Boolean {
        MUTEX.withLock {
            SdkLog.debug(TAG, "execute.")

            // A value that fails the a.b.c check makes every feature count as force-stopped,
            // without any status change.
            val currentSdkVersionValue = versionToDouble(currentSdkVersion)

            // If it is not a version format, stop here.
            if (currentSdkVersionValue == null) {
                // Does not set ForceStop status.
                return true
            }

            // Exit if the response is invalid.
            val response = forceStopRepository.getForceStop()
            if (response == null) {
                // When a response is invalid, ForceStop status is false and executes job.
                state.changeStatus(ForceStopStatusType.ForceStopApiRequestFailed)
                return false
            }

            // Do ForceStop if your SDK version is less than the enable_min_version.
            val minimumSdkVersion = versionToDouble(response.enableMinVersion) ?: return false

            if (currentSdkVersionValue < minimumSdkVersion) {
                // Do ForceStop
                state.changeStatus(ForceStopStatusType.ForceStopped)
                return true
            }

            // Returns ForceStop status if FeatureType, version, and packageName match a DisableItem.
            val result = response.disable.any {
                // Compares version strings exactly, not their numeric values, so "2.1.01" would
                // not match "2.1.1".
                it.targetVersion == currentSdkVersion &&
                    it.disableFeature.contains(parameter.value) &&
                    it.disableApp.contains(packageName)
            }
            if (result) {
                state.changeStatus(ForceStopStatusType.ForceStopped)
            }
            return result
        }
    }

    /**
     * Check version format.
     *
     * @param version Version name
     * @return
     *      If the version is in the format a.b.c, it converts it to a Double value and returns it.
     *      If not, returns null.
     */
    @VisibleForTesting
    internal fun versionToDouble(version: String): Double? {
        // version not in a.b.c format.
        if (!Regex("([0-9]{1,3})(\\.[0-9]{1,3})(\\.[0-9]{1,3})").matches(version)) {
            SdkLog.debug(TAG, "Invalid version format. version=$version")
            return null
        }

        // Segments are weighted from the right by powers of 1000, e.g. "2.1.1" -> 1 + 1*1000 +
        // 2*1000000 = 2001001.0. The regex caps each segment at three digits, so a segment never
        // spills into the next one.
        return version.split(Regex("\\.")).reversed()
            .mapIndexed { index, char -> char.toInt() * 1000.0.pow(index.toDouble()) }
            .sum()
    }
}
