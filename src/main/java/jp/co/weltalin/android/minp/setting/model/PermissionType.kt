/*
 * Maps each supported permission's string id to the Android runtime permission it requires.
 */
package jp.co.weltalin.android.minp.setting.model

import android.Manifest

enum class PermissionType(
    val permissionId: String,
    val osPermission: String
) {
    LOCATION("location", Manifest.permission.ACCESS_FINE_LOCATION),

    UNKNOWN("", "");

    companion object PermissionTypeLookup {
        /**
         * Scans every constant; an id matching none falls back to UNKNOWN rather than throwing.
         */
        fun fromPermissionId(permissionId: String): PermissionType {
            return values().firstOrNull {
                it.permissionId == permissionId
            } ?: UNKNOWN
        }
    }
}
