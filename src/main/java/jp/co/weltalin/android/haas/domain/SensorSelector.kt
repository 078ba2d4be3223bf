/*
 * Supplies the sensor-data rule for `JobAppSelector`: an app takes part when its
 * `sensorDataRetrieveEnabled` option is `ENABLED`.
 */
package jp.co.weltalin.android.haas.domain

import jp.co.weltalin.android.haas.HaasJobScheduler.LaunchOptions
import jp.co.weltalin.android.haas.model.AppStatus
import jp.co.weltalin.android.haas.model.FeatureAppsPriority

internal class SensorSelector : JobAppSelector.Selector {
    override fun isEnabled(app: AppStatus): Boolean {
        return app.options.sensorDataRetrieveEnabled == LaunchOptions.ENABLED
    }

    override fun select(
        all: List<AppStatus>,
        anyTimeFine: List<AppStatus>,
        anyTimeCoarse: List<AppStatus>,
        onlyInUse: List<AppStatus>
    ): FeatureAppsPriority {
        // The location-permission lists are ignored, so every app in `all` lands in the first
        // slot, and the other two slots are always empty.
        return FeatureAppsPriority(all, emptyList(), emptyList())
    }
}
