package jp.co.weltalin.android.haas.model

/**
 * HaaS機能を表す列挙型
 *
 * @property schedule スケジュール関連機能
 * @property haas HaaS位置情報関連機能
 * @property sv Store Visit関連機能
 * @property sv_polygon ポリゴン機能
 * @property sv_geofence ジオフェンス機能
 * @property sv_location FLP機能
 * @property agoop agoop機能
 * @property lastLocation 周辺情報機能
 * @property userBasicInfo ユーザ基本情報機能
 * @property sensorDataRetrieve センサ情報機能
 */
internal enum class FeatureType(val value: String) {
    /**
     * Match on value, not on the enum name; they differ, for example SV is "storevisit".
     */
    SCHEDULE("schedule"),
    HAAS("haas"),
    SV("storevisit"),
    SV_POLYGON("storevisitPolygon"),
    SV_GEOFENCE("storevisitGeofence"),
    SV_LOCATION("storevisitLocation"),
    SV_AREA("storevisitArea"),
    AGOOP("agoop"),
    LAST_LOCATION("lastLocation"),
    USER_BASIC_INFO("userBasicInfo"),
    SENSOR_DATA_RETRIEVE("sensorDataRetrieve");
}
