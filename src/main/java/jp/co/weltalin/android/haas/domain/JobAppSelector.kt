/*
 * Chooses which apps should run each of three location features, and whether each chosen app runs
 * in the background or the foreground. select first adjusts apps on older SDK versions. selectApps
 * then has every Selector split the eligible apps into high, middle and low priority lists, and
 * derives from them what each feature wants. It tries ordered subsets of the candidate apps,
 * smallest first, and scores each by how many feature requests it meets. The best subset wins,
 * with fewer apps and then fewer background apps breaking ties, and becomes the returned
 * SelectedAppInfo list.
 */
package jp.co.weltalin.android.haas.domain

import jp.co.weltalin.android.haas.HaasJobScheduler.LaunchOptions
import jp.co.weltalin.android.haas.model.AppStatus
import jp.co.weltalin.android.haas.model.FeatureAppsPriority
import jp.co.weltalin.android.haas.model.FeatureExecuteType
import jp.co.weltalin.android.haas.model.FeatureRequest
import jp.co.weltalin.android.haas.model.SelectedAppInfo

internal class JobAppSelector(
    storeVisitSelector: StoreVisitSelector,
    haasSelector: HaasSelector,
    sensorSelector: SensorSelector,
    private val logEnabled: Boolean = true,
) {

    /**
     * A per-feature policy: isEnabled decides which apps take part in the feature, and select
     * ranks the pre-filtered permission groups into high, middle and low lists.
     */
    interface Selector {

        fun isEnabled(app: AppStatus): Boolean

        fun select(
            all: List<AppStatus>,
            anyTimeFine: List<AppStatus>,
            anyTimeCoarse: List<AppStatus>,
            onlyInUse: List<AppStatus>,
        ): FeatureAppsPriority
    }

    /**
     * Positions of each feature in selectors; getAppsByFeature returns its results in that same
     * order, so these indices pick a feature's entry in appsByFeature and request.
     */
    private val indexStoreVisit: Int
    private val indexHaas: Int
    private val indexSensor: Int
    private val selectors = mutableListOf<Selector>()

    init {
        selectors.add(storeVisitSelector)
        selectors.add(haasSelector)
        selectors.add(sensorSelector)
        indexStoreVisit = selectors.indexOfFirst { it is StoreVisitSelector }
        indexHaas = selectors.indexOfFirst { it is HaasSelector }
        indexSensor = selectors.indexOfFirst { it is SensorSelector }
    }

    fun select(apps: List<AppStatus>): List<SelectedAppInfo> {
        val updatedApps = apps.map {
            // Below SDK version 2 the single locationPermissionGranted value fills both fine and
            // coarse, so these apps pass the permission filters in getAppsByFeature.
            if (it.sdkVersionCode < 2L) {
                // Older SDK versions report a single location permission; use it for both fine and coarse,
                // and map each feature flag to 1 (enabled) or 3.
                val granted = it.locationPermissionGranted
                it.copy(
                    fineLocationPermissionGranted = granted,
                    coarseLocationPermissionGranted = granted,
                    options = it.options.copy(
                        haasEnabled = if (it.options.haasEnabled == LaunchOptions.ENABLED) LaunchOptions.ENABLED else LaunchOptions.NG,
                        storeVisitEnabled = if (it.options.storeVisitEnabled == LaunchOptions.ENABLED) LaunchOptions.ENABLED else LaunchOptions.NG,
                        sensorDataRetrieveEnabled = if (it.options.sensorDataRetrieveEnabled == LaunchOptions.ENABLED) LaunchOptions.ENABLED else LaunchOptions.NG,
                    )
                )
            } else it
        }
        return selectApps(updatedApps)
    }

    private fun getAppsByFeature(apps: List<AppStatus>): List<FeatureAppsPriority> {
        val isLoggedInAppList = apps.filter { it.isLoggedIn }
        val applicable = isLoggedInAppList.filter { !it.locationOptInNotGranted }
        // Apps need fine or coarse location; they are then split by background permission, and
        // background apps are split again into fine versus coarse-only, so each app lands in at
        // most one of the three narrower groups.
        val withLocation = applicable.filter { it.fineLocationPermissionGranted || it.coarseLocationPermissionGranted }
        val withBackground = withLocation.filter { it.backgroundLocationPermissionGranted }
        val onlyWhileInUse = withLocation.filter { !it.backgroundLocationPermissionGranted }
        val anyTimeFine = withBackground.filter { it.fineLocationPermissionGranted }
        val anyTimeCoarse = withBackground.filter { !it.fineLocationPermissionGranted && it.coarseLocationPermissionGranted }
        // Each selector only sees apps its isEnabled accepts; the mapped list keeps the selectors
        // order.
        return selectors.map {
            it.select(
                applicable.filter { app -> it.isEnabled(app) },
                anyTimeFine.filter { app -> it.isEnabled(app) },
                anyTimeCoarse.filter { app -> it.isEnabled(app) },
                onlyWhileInUse.filter { app -> it.isEnabled(app) },
            )
        }
    }

    /**
     * Assigns one feature's execute type to each app of a candidate ordering, position by
     * position. Only the first high app in the ordering gets BACKGROUND. For example, with high =
     * [a, b] the ordering [b, a] gives [BACKGROUND, NONE].
     */
    private fun getExecuteType(
        apps: List<AppStatus>,
        appsPriority: FeatureAppsPriority,
    ): List<FeatureExecuteType> {
        var priorityEnabled = false
        var middlePriorityEnabled = false
        return apps.map { app ->
            when {
                appsPriority.high.contains(app) -> {
                    if (!priorityEnabled) {
                        priorityEnabled = true
                        FeatureExecuteType.BACKGROUND
                    } else {
                        FeatureExecuteType.NONE
                    }
                }
                appsPriority.middle.contains(app) -> {
                    // This checks the feature's whole high list, not the ordering, so when any
                    // high app exists every middle app gets NONE, even if no high app is in this
                    // candidate.
                    if (appsPriority.high.isEmpty() && !middlePriorityEnabled) {
                        middlePriorityEnabled = true
                        FeatureExecuteType.BACKGROUND
                    } else {
                        FeatureExecuteType.NONE
                    }
                }
                appsPriority.low.contains(app) -> {
                    // With no high or middle apps, every low app in the ordering runs in the
                    // foreground, not just the first.
                    if (appsPriority.high.isEmpty() && appsPriority.middle.isEmpty()) {
                        FeatureExecuteType.FOREGROUND
                    } else {
                        FeatureExecuteType.NONE
                    }
                }
                else -> FeatureExecuteType.NONE
            }
        }
    }

    /**
     * Summarizes the assigned types as (any background, foreground count) and compares the result
     * to the request with FeatureRequest equality.
     */
    private fun isRequestMet(request: FeatureRequest, enabled: List<FeatureExecuteType>): Boolean =
        FeatureRequest(
            enabled.any { it == FeatureExecuteType.BACKGROUND },
            enabled.count { it == FeatureExecuteType.FOREGROUND }
        ) == request

    private fun selectApps(apps: List<AppStatus>): List<SelectedAppInfo> {
        val appsByFeature = getAppsByFeature(apps)
        // sortedBy is stable, so known packages come first in AppPriority order, and the remaining
        // apps keep their shuffled relative order. Permutations are generated in this order, so on
        // ties the earlier apps win.
        val allApps = appsByFeature.map { it.high + it.middle + it.low }
            .flatten()
            .distinct()
            .shuffled()
            .sortedBy { AppPriority.get(it.packageName) } // priority order 1:app 2:yjtop 3:weather 4:transit 5:map 6:emg 7:carNavi other:shuffled
        // A feature with any high or middle app asks for one background app and no foreground
        // apps. Otherwise it asks for all of its low apps in the foreground, e.g. three low apps
        // give a request of (false, 3).
        val request = appsByFeature.map { priority ->
            FeatureRequest(
                priority.middle.any() || priority.high.any(),
                if (priority.middle.any() || priority.high.any()) 0 else priority.low.size
            )
        }
        val featureCount = selectors.size
        // These start at 0 and Int.MAX_VALUE so that the empty candidate at size 0 is always kept,
        // which means even zero matches still returns a list.
        var maxScore = 0
        var minCount = Int.MAX_VALUE
        var minBgCount = Int.MAX_VALUE
        var selected = emptyList<SelectedAppInfo>()
        for (numberOfApp in 0..allApps.size) {
            // Try growing numbers of apps, from none up to all of them, until every feature request is met.
            permutation(list = allApps, k = numberOfApp).forEach { permutation ->
                val executeTypeStoreVisit = getExecuteType(permutation, appsByFeature[indexStoreVisit])
                val executeTypeHaas = getExecuteType(permutation, appsByFeature[indexHaas])
                val executeTypeSensor = getExecuteType(permutation, appsByFeature[indexSensor])
                // An app's overall type is BACKGROUND if any feature gave it BACKGROUND, otherwise
                // FOREGROUND if any gave FOREGROUND. Apps left at NONE are dropped, so the count
                // only reflects apps that actually run.
                val current = permutation.mapIndexed { index, appStatus ->
                    val enableBgLocation = executeTypeStoreVisit[index]
                    val enableHaas = executeTypeHaas[index]
                    val enableSensor = executeTypeSensor[index]
                    val hasAny = listOf(enableBgLocation, enableHaas, enableSensor)
                    val executeType = when {
                        hasAny.any { it == FeatureExecuteType.BACKGROUND } -> FeatureExecuteType.BACKGROUND
                        hasAny.any { it == FeatureExecuteType.FOREGROUND } -> FeatureExecuteType.FOREGROUND
                        else -> FeatureExecuteType.NONE
                    }
                    // Each feature flag becomes 1 when that feature gave the app any execute type,
                    // otherwise 3.
                    SelectedAppInfo(
                        packageName = appStatus.packageName,
                        options = appStatus.options.copy(
                            haasEnabled = if (enableHaas != FeatureExecuteType.NONE) 1
                            else 3,
                            storeVisitEnabled = if (enableBgLocation != FeatureExecuteType.NONE) 1
                            else 3,
                            sensorDataRetrieveEnabled = if (enableSensor != FeatureExecuteType.NONE) 1
                            else 3,
                        ),
                        executeType = executeType
                    )
                }.filter {
                    it.executeType != FeatureExecuteType.NONE
                }
                // The score counts how many of the three feature requests this candidate meets
                // exactly, from 0 to 3.
                val score = listOf(
                    isRequestMet(request[indexStoreVisit], executeTypeStoreVisit),
                    isRequestMet(request[indexHaas], executeTypeHaas),
                    isRequestMet(request[indexSensor], executeTypeSensor),
                ).count { it }
                val count = current.size
                val bgCount = current.count { it.executeType == FeatureExecuteType.BACKGROUND }
                // A higher score wins first, then fewer running apps, then fewer background apps.
                // The comparisons are strict, so on a full tie the candidate found first is kept.
                if (score > maxScore) {
                    selected = current
                    minCount = count
                    minBgCount = bgCount
                    maxScore = score
                } else if (score == maxScore) {
                    if (count < minCount) {
                        selected = current
                        minCount = count
                        minBgCount = bgCount
                    } else if (count == minCount) {
                        if (bgCount < minBgCount) {
                            selected = current
                            minBgCount = bgCount
                        }
                    }
                }
            }
            // The stop check runs only after every ordering of the current size has been tried, so
            // the smallest size that meets all requests is still searched fully for the
            // tie-breaks.
            if (maxScore == featureCount) break
        }
        return selected
    }

    /**
     * Lower priority values sort earlier in selectApps. Packages that match no entry get
     * Int.MAX_VALUE and keep their shuffled order.
     */
    enum class AppPriority(val packageName: String, val priority: Int) {

        SAMPLE_APP("jp.co.weltalin.android.haas.sampleapp", 1),
        YJTOP("jp.co.weltalin.android.yjtop", 2),
        WEATHER("jp.co.weltalin.android.weather.type1", 3),
        TRANSIT("jp.co.weltalin.android.apps.transit", 4),
        MAP("jp.co.weltalin.android.apps.map", 5),
        EMG("jp.co.weltalin.android.emg", 6),
        CARNAVI("jp.co.weltalin.android.apps.navi", 7);

        companion object {
            /**
             * Matches by prefix, taking the first constant in declaration order whose packageName
             * starts the given name.
             */
            fun get(packageName: String) =
                values().firstOrNull { packageName.startsWith(it.packageName) }?.priority ?: Int.MAX_VALUE
        }
    }
}


/**
 * Lazily yields every k-element subset of list, in list order. Each element is appended to
 * selected and only the elements after it recurse, e.g. [a, b, c] with k = 2 gives [a, b], [a, c],
 * [b, c].
 */
@Suppress("ReturnCount")
fun <T> combination(selected: List<T> = emptyList(), list: List<T>, k: Int): Sequence<List<T>> {
    // k reaching 0 yields the accumulated selection once. If k is larger than the list size, no
    // element path reaches 0, so nothing is yielded.
    if (k == 0) return sequence { yield(selected) }

    val allCombinationSequence = sequence {
        list.forEachIndexed { index, o ->
            combination(
                selected = selected + o,
                list = list.drop(index + 1),
                k = k - 1
            ).forEach {
                yield(it)
            }
        }
    }
    return allCombinationSequence
}

/**
 * Lazily yields every ordered selection of k elements, so with k = 2 the list [a, b, c] gives [a,
 * b], [a, c], [b, a], [b, c], [c, a], [c, b]. With k = 0 it yields one empty list, which
 * selectApps uses as its first candidate.
 */
@Suppress("ReturnCount")
// O(n * n!)
fun <T> permutation(selected: List<T> = emptyList(), list: List<T>, k: Int): Sequence<List<T>> {
    if (k == 0) return sequence { yield(selected) }

    val allPermutationSequence = sequence {
        list.forEachIndexed { index, o ->
            val restList = list.take(index) + list.drop(index + 1)
            permutation(
                selected = selected + o,
                list = restList,
                k = k - 1
            ).forEach {
                yield(it)
            }
        }
    }

    return allPermutationSequence
}
