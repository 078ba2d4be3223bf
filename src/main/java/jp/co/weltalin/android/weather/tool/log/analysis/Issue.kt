/*
 * Enumerates the issue kinds that the log analysis tool distinguishes; blank lines group related
 * constants, and declaration order fixes each constant's ordinal.
 */
package jp.co.weltalin.android.weather.tool.log.analysis

internal enum class Issue {
    RADAR_TOO_MANY_REQUESTS,
    PARSE_ERROR,
    PUSH_ERROR,

    SSL_ERROR,
    SSL_ERROR_HIDDEN,

    UPDATE_APP_WIDGET,
    NOT_MODIFIED_FROM_MESH,
    NOT_MODIFIED_FROM_POINT,

    BANNER_TOUCH_EVENT,
    BANNER_HTTP_ERROR,
    BANNER_SSL_ERROR,

    MY_LOCATION_UPLOAD,
    MY_LOCATION_MERGE,
    MY_LOCATION_UP_HTTP,
    MY_LOCATION_MG_HTTP,
    MY_LOCATION_DL_HTTP,

    NOTIFY,

    DATASTORE_LOST,
}
