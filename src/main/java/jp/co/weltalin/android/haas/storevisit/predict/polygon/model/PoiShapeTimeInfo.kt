package jp.co.weltalin.android.haas.storevisit.predict.polygon.model

/**
 * polygon shape 更新時間格納用
 * */
data class PoiShapeTimeInfo(val updateTime: Long, val lastModified: String)
