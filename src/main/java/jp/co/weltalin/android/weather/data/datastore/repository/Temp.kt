/*
 * Lists keys for data stored only temporarily, as plain enum constants whose names end in a type
 * word such as BOOLEAN or STRING.
 */
package jp.co.weltalin.android.weather.data.datastore.repository

/**
 * 一時的に保存するデータ.
 */
enum class Temp {
    ZOOM_RADAR_TUTORIAL2_BOOLEAN,

    RADAR_BADGE_CLICK_ID_TYPHOON_STRING,
    RADAR_BADGE_CLICK_ID_WIND_STRING,
    RADAR_BADGE_CLICK_ID_LIGHTNING_STRING,
    RADAR_BADGE_CLICK_ID_RAIN_SNOW_STRING,

    SUBSCRIBED_TOPIC_ID_STRING,
    FORCE_UPDATE_TOPIC_ID_BOOLEAN,

    CURRENT_AREA_JIS_CODE_STRING,
    CURRENT_AREA_NAME_STRING,
    CURRENT_AREA_LATITUDE_STRING,
    CURRENT_AREA_LONGITUDE_STRING;
}
