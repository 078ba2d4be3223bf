/*
 * Ranks candidate apps into three priority tiers by location permission, and counts an app as
 * eligible only when its haasEnabled launch option is ENABLED.
 */
package jp.co.weltalin.android.haas.domain

import jp.co.weltalin.android.haas.HaasJobScheduler.LaunchOptions
import jp.co.weltalin.android.haas.model.AppStatus
import jp.co.weltalin.android.haas.model.FeatureAppsPriority

internal open class HaasSelector : JobAppSelector.Selector {
    override fun select(
        all: List<AppStatus>,
        anyTimeFine: List<AppStatus>,
        anyTimeCoarse: List<AppStatus>,
        onlyInUse: List<AppStatus>
    ): FeatureAppsPriority {
        // Fine-anytime apps rank high, coarse-anytime middle, in-use-only low.
        return FeatureAppsPriority(
            high = anyTimeFine,
            middle = anyTimeCoarse,
            low = onlyInUse
        )
    }

    /**
     * Final, so subclasses can reorder tiers through select but keep this eligibility test.
     */
    final override fun isEnabled(app: AppStatus): Boolean {
        return app.options.haasEnabled == LaunchOptions.ENABLED
    }
}
