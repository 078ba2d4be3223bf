package jp.co.weltalin.android.minp.dialog

import jp.co.weltalin.android.minp.smartsensor.screen.location.LocationSensorModule
import jp.co.weltalin.android.minp.smartsensor.sensor.ModuleSmartSensor

/**
 * Makes the smart sensor of the permission sheet; tests may hand in another.
 */
interface SmartSensorProvider {
    fun provide(): ModuleSmartSensor<LocationSensorModule>
}

class DefaultSmartSensorProvider : SmartSensorProvider {
    override fun provide() = ModuleSmartSensor(LocationSensorModule())
}
