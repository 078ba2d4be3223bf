/*
 * Lists the keys for data meant to be kept permanently, as plain enum constants with no fields or
 * methods. Each name ends in a type word such as BOOLEAN, INT, LONG, STRING or SET, the same
 * pattern the PreferencesKey enums use.
 */
package jp.co.weltalin.android.weather.data.datastore.repository

/**
 * 恒久ストレージに保存する目的のデータ.
 */
enum class Main {
    READ_MAPBOX_TELEMETRY_DIALOG_BOOLEAN,

    /**
     * プッシュ通知のトークン
     */
    PUSH_TOKEN_STRING,

    MERGE_UDB_BOOLEAN,

    SHOULD_UPLOAD_MY_LOCATION_BOOLEAN,
    LAST_APP_VERSION_CODE_INT,
    FIRST_INSTALLED_VERSION_CODE_INT,
    SDK_VERSION_AT_LAST_START_INT,

    INSTALL_REFERRER_STRING,

    // 起動回数
    STARTUP_COUNT_INT,

    // 一日あたりのログ送信回数
    DAILY_LOG_COUNT_INT,

    // 現在のバージョンでの一日あたりのログ送信回数
    DAILY_LOG_COUNT_IN_CURRENT_VERSION_INT,

    // 最後に日次ログを送信した日付
    LAST_DATE_SENT_DAILY_LOG_LONG,

    // 通知に現在地を表示するか
    SHOW_CURRENT_LOCATION_ON_NOTIFICATION_BOOLEAN,
    /**
     * This and the two LAUNCH_RADAR entries below are the only SET-suffixed keys.
     */
    NOTIFICATION_AREA_SET,

    LAST_BUILD_DATE_OF_NOTICE_STRING,

    // Store the unread notice status
    UNREAD_NOTICE_BOOLEAN,

    LONG_FORECAST_SWITCH_MODE_STRING,

    LAUNCH_RADAR_BY_BADGE_SET,
    LAUNCH_RADAR_BY_LIGHTNING_BADGE_SET,
    APPEALED_TYPHOON_NUMBER_INT,

    LAST_AREA_ID_STRING,

    HOURLY_SNOW_APPEALED_LONG,
    HOURLY_LAST_EXPANDED_LONG,
    LONG_FORECAST_LAST_EXPANDED_LONG,
}
