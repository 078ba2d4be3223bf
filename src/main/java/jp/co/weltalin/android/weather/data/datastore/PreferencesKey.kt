package jp.co.weltalin.android.weather.data.datastore

/**
 * Sealed interface that holds Datastore keys.
 */
sealed interface PreferencesKey {

    /**
     * Entry names end with the stored value's type, such as _INT, _DOUBLE, _BOOLEAN or _STRING.
     */
    enum class Radar : PreferencesKey {
        DATA_VERSION_INT,
        ZOOM_LEVEL_DOUBLE,
        FINISHED_TUTORIAL_BOOLEAN,
        FINISHED_TELEMETRY2_BOOLEAN,
        BADGE_CLICKED_ID_TYPHOON_STRING,
        BADGE_CLICKED_ID_WIND_STRING,
        BADGE_CLICKED_ID_LIGHTNING_STRING,
        BADGE_CLICKED_ID_RAIN_SNOW_STRING,
        BADGE_CLICKED_ID_SNOW_DEPTH_STRING,
        FINISHED_TELEMETRY_BOOLEAN,
        BADGE_CLICKED_ID_SNOW_COVER_STRING;

        /**
         * FILE_NAME is read by reflection from this companion and must equal the class name, or
         * launchMaintenance throws.
         */
        companion object {
            // The file name must be the same as the class name.
            const val FILE_NAME = "Radar"
        }
    }

    /**
     * A new key class needs its own companion with a FILE_NAME equal to its class name to pass the
     * check.
     */
    enum class RadarExperience : PreferencesKey {
        DATA_VERSION_INT,
        POST_BUTTON_BOOLEAN,
        TIME_SEEK_BOOLEAN,
        AREA_WEATHER_BOOLEAN,
        MODE_RAIN_BOOLEAN,
        MODE_TYPHOON_BOOLEAN,
        MODE_WIND_BOOLEAN,
        MODE_LIGHTNING_BOOLEAN,
        MODE_RAIN_SNOW_BOOLEAN,
        MODE_SNOW_DEPTH_BOOLEAN,
        EXPAND_RAIN_BOOLEAN,
        EXPAND_TYPHOON_BOOLEAN,
        EXPAND_WIND_BOOLEAN,
        EXPAND_SNOW_DEPTH_BOOLEAN;

        companion object {
            // The file name must be the same as the class name.
            const val FILE_NAME = "RadarExperience"
        }
    }
}
