package jp.co.weltalin.android.haas.location.model

/**
 * One battery temperature reading, in tenths of a degree Celsius (BatteryManager.EXTRA_TEMPERATURE).
 */
data class BatteryTemperatureData(
    val battery_temperature: Int
)
