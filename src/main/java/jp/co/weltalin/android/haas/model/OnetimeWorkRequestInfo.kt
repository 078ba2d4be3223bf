/*
 * Lists one-time work entries, each with a fixed string used as its unique work name.
 */
package jp.co.weltalin.android.haas.model

internal enum class OnetimeWorkRequestInfo(val uniqueWorkName: String) {

    // CORE
    SAVE_POINT("haas-onetime-work-save-point"),
    /**
     * Each string must stay distinct, or two constants would share one unique name.
     */
    SEND_POINT("haas-onetime-work-send-point"),
    // HAAS
    SAVE_HAAS_LOCATION("haas-onetime-work-save-haas-location"),
    SEND_HAAS_LOCATION("haas-onetime-work-send-haas-location"),
    SAVE_SV_LOCATION_FLP("haas-onetime-work-save-sv-location-flp"),
    SAVE_SV_LOCATION_GEOFENCE("haas-onetime-work-save-sv-location-geofence"),
    SET_SCHEDULE("haas-onetime-work-set-schedule"),
    // EDGE
    PREDICT_EDGE("haas-onetime-work-predict-edge")
}
