/*
 * Common shape of a permission that can be shown and switched on or off; PermissionFactory builds
 * the concrete type from a PermissionType plus the mini program's app info.
 */
package jp.co.weltalin.android.minp.setting.model

import java.io.Serializable

import jp.co.weltalin.android.minp.model.MiniProgramInfo

interface Permission : Serializable {

    val permissionType: PermissionType
    val displayName: String
    val message: String
    val imageURL: String
    var enabled: Boolean

    companion object PermissionFactory {
        /**
         * Only LOCATION maps to a class; every other type, UNKNOWN included, returns null, so
         * callers must handle null.
         */
        fun create(permissionType: PermissionType, info: MiniProgramInfo): Permission? {
            return when (permissionType) {
                PermissionType.LOCATION -> LocationPermission(
                    appName = info.appInfo.appName,
                    imageURL = info.appInfo.imageURL,
                )
                else -> null
            }
        }
    }
}
