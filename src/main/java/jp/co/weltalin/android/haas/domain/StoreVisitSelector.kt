/*
 * Picks which apps run store-visit detection: an app qualifies when its store-visit launch option
 * equals ENABLED, and candidates are ranked by which input list they arrive in.
 */
package jp.co.weltalin.android.haas.domain

import jp.co.weltalin.android.haas.HaasJobScheduler.LaunchOptions
import jp.co.weltalin.android.haas.model.AppStatus
import jp.co.weltalin.android.haas.model.FeatureAppsPriority

/**
 * 滞在検知するアプリを決定する
 */
internal open class StoreVisitSelector : JobAppSelector.Selector {
    override fun isEnabled(app: AppStatus): Boolean {
        return app.options.storeVisitEnabled == LaunchOptions.ENABLED
    }

    override fun select(
        all: List<AppStatus>,
        anyTimeFine: List<AppStatus>,
        anyTimeCoarse: List<AppStatus>,
        onlyInUse: List<AppStatus>
    ): FeatureAppsPriority {
        // Each input list maps to one priority level: anyTimeFine becomes high, anyTimeCoarse
        // middle and onlyInUse low.
        return FeatureAppsPriority(high = anyTimeFine, middle = anyTimeCoarse, low = onlyInUse)
    }
}
