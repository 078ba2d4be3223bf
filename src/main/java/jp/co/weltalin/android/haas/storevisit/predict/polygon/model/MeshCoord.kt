package jp.co.weltalin.android.haas.storevisit.predict.polygon.model

/**
 * polygon shape 取得用のメッシュ座標 (lat, lng) パラメータ格納用
 * */
data class MeshCoord(val lat: String, val lng: String)
