/*
 * Decides whether the SDK should be force-stopped by comparing its built-in version and the app's
 * package against the rules returned by ForceStopRepository. getWorkRequest stores feature type
 * values and a service type name as input data, and doWork reads them back. Outcomes are reported
 * through a HaasSdkState built from that service type. Every run holds a mutex shared by all
 * instances, so checks in one process never overlap. On success, the output holds one boolean per
 * requested feature, in the same order as the feature strings stored beside it.
 */
package jp.co.weltalin.android.haas.worker

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.data.repository.ForceStopRepository
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.util.ForceStopStatusType
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import jp.co.weltalin.android.haas.util.getServiceType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.math.pow

/**
 * Check Force Stop API.
 */
internal class CheckForceStopWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    companion object {
        private const val TAG = "CheckForceStopWorker"

        const val EXTRA_RESULTS = "force_stop_results"
        const val EXTRA_FEATURES = "feature_type"
        const val EXTRA_SERVICE = "service_type"

        private val MUTEX = Mutex()

        /**
         * Feature types are stored by their value strings, which doWork later matches against each
         * rule's disableFeature list.
         */
        internal fun getWorkRequest(
            featureTypes: Array<FeatureType>,
            serviceType: ServiceType
        ): OneTimeWorkRequest {
            return OneTimeWorkRequest.Builder(CheckForceStopWorker::class.java)
                .setInputData(
                    Data.Builder()
                        .put(EXTRA_FEATURES, featureTypes.map { featureType -> featureType.value }.toTypedArray())
                        .put(EXTRA_SERVICE, serviceType.name)
                        .build()
                )
                .build()
        }
    }

    private val state = HaasSdkState(inputData.getServiceType(), HaasJobScheduler.stateListener)

    /**
     * Used twice: as a number compared with the minimum version, and as exact text compared with
     * each rule's targetVersion.
     */
    private val currentSdkVersion: String
        get() = "2.1.1"

    private val packageName: String
        get() = applicationContext.packageName

    /**
     * This is a getter, so each access constructs a new repository.
     */
    private val forceStopRepository: ForceStopRepository
        get() = ForceStopRepository(applicationContext)

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // The lock is held for the whole check, including the repository call.
        MUTEX.withLock {
            SdkLog.debug(TAG, "execute.")

            // SDK のバージョンを取得する
            val sdkVersion = versionToDouble(currentSdkVersion) ?: return@withContext Result.failure()

            // Force Stop API を呼び出して disable パラメータを取得する
            val response = forceStopRepository.getForceStop() ?: kotlin.run {
                // A failed request is reported through state, but the run returns success, so
                // WorkManager does not retry it.
                state.changeStatus(ForceStopStatusType.ForceStopApiRequestFailed)
                return@withContext Result.success()
            }

            // SDK のバージョンが最低バージョンよりも小さい場合
            val sdkMinVersion =
                versionToDouble(response.enableMinVersion) ?: return@withContext Result.success()
            // For example, 2.1.1 becomes 2001001 and a minimum of 2.2.0 becomes 2002000, so the
            // SDK is stopped and the work fails.
            if (sdkVersion < sdkMinVersion) {
                state.changeStatus(ForceStopStatusType.ForceStopped)
                return@withContext Result.failure()
            }

            // Input Data を取得する
            val types = inputData.getStringArray(EXTRA_FEATURES) ?: return@withContext Result.success()

            // 現在の SDK バージョンと組み込まれた機能と一致する擬似 Map を作成する (Feature, Disable)
            val featureToEnableMap = types.map { featureType ->
                response.disable.any {
                    // A feature is flagged only when one rule at the same time has exactly this
                    // version string, lists the feature and lists this app's package.
                    it.targetVersion == currentSdkVersion &&
                            it.disableFeature.contains(featureType) &&
                            it.disableApp.contains(packageName)
                }
            }.toBooleanArray()

            // One flagged feature is enough to force-stop the SDK, yet the run still succeeds and
            // returns the per-feature results.
            if (featureToEnableMap.contains(true)) {
                // Force Stop の状態にする
                state.changeStatus(ForceStopStatusType.ForceStopped)
            }

            // Output Data を生成する
            val pairs = listOf(
                EXTRA_RESULTS to featureToEnableMap,
                EXTRA_FEATURES to types
            )

            val builder = Data.Builder()
            for (pair in pairs) {
                builder.put(pair.first, pair.second)
            }
            val result = builder.build()
            Result.success(result)
        }
    }

    /**
     * バージョン文字列を Double に変換して返す.
     * @return バージョン文字列が "^[0-9]{1,3}(\\.[0-9]{1,3}){2}$" に一致した場合 [Double] もしくはnull
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun versionToDouble(version: String): Double? {
        // matches() must cover the whole string, so only exactly three dot-separated groups of one
        // to three digits are accepted.
        val regex = Regex("([0-9]{1,3})(\\.[0-9]{1,3})(\\.[0-9]{1,3})")
        if (!regex.matches(version)) {
            SdkLog.debug(TAG, "Invalid version format. version=$version")
            return null
        }
        // For "2.1.1", the reversed parts 1, 1, 2 give 1 + 1×1000 + 2×1000000 = 2001001. Because
        // each group is at most three digits, the parts cannot overlap.
        return version.split(Regex("\\.")).reversed()
            .mapIndexed { index, s -> s.toInt() * 1_000.toDouble().pow(index) }
            .sum()
    }
}
