package jp.co.weltalin.android.yjtop.servicelogger.event

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent

/** The weather page's area settings in the browser: an area added from the page, the navibar's settings button. */
object WeatherLog {
    object WeatherSettingLog {
        fun areaAdded() = CustomEvent("weather_setting", mapOf("action" to "area_added"))
        fun navibarButtonClick() = CustomEvent("weather_setting", mapOf("action" to "navibar_button"))
    }
}
