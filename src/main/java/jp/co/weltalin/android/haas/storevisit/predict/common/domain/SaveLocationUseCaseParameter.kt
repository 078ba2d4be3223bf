package jp.co.weltalin.android.haas.storevisit.predict.common.domain

import com.google.android.gms.location.LocationResult

/**
 * 位置情報の永続化判定のパラメータ
 * @property accessToken アプリの認証Token
 * @property gpsModelData 位置情報データ
 * @property locationSource 位置情報の取得方法
 */
internal data class SaveLocationUseCaseParameter(
    val accessToken: String?,
    val gpsModelData: LocationResult?,
    val locationSource: LocationSource
)
