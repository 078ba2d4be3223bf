/*
 * Describes the location permission entry: its on/off state, icon URL, and the Japanese title,
 * prompt and error texts shown for it.
 */
package jp.co.weltalin.android.minp.setting.model

/**
 * The message default is built from appName, which works only because appName is declared before
 * it.
 */
data class LocationPermission(
    override var enabled: Boolean = false,
    override val permissionType: PermissionType = PermissionType.LOCATION,
    val appName: String,
    override val imageURL: String,
    override val displayName: String = "位置情報",
    override val message: String =
        "${appName}の使用中に\n位置情報の利用を許可しますか？",
    val error: Pair<String, String> = Pair(
        "位置情報が取得できません",
        "近くの店舗を探すには「設定」から\n" +
                "位置情報の利用を許可してください"
    )
): Permission
