package jp.co.weltalin.android.haas.storevisit.predict.polygon.model

/**
 * shape file から読み取った shape data 格納用
 * */
data class PoiShapeData(val gid: String, val shape: String)
