package jp.co.weltalin.android.haas.storevisit.predict.polygon.model

/**
 * polygon shape data から読み取った長さ格納用
 * meshCoord パラメータ単位で格納
 * */
data class PoiShapeFileLength(val meshCoord: MeshCoord, val length: Long, val updateTime: Long)
