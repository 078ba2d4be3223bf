package jp.co.weltalin.android.haas.storevisit.predict.polygon.model

/**
 * 暗号化されたshapeファイルデータ格納用
 * */
data class EncryptedData(val data: String, val keyVersion: String)
