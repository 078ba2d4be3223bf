/*
 * Holds a camera-search availability flag together with two message-and-link pairs and a
 * permission record made of a version and terms text. Every nested type is Serializable, so the
 * whole object serializes as one graph. empty() yields an unavailable status with blank strings.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class CameraSearchStatus(
        val isAvailable: Boolean,
        val status: Status,
        val info: Info,
        val permission: Permission
) : Serializable {

    data class Status(
            val message: String,
            val link: String
    ) : Serializable {
        companion object {
            private const val serialVersionUID: Long = 4718131602264299245
        }
    }

    data class Permission(
            val version: Int,
            val terms: String
    ) : Serializable {
        companion object {
            private const val serialVersionUID: Long = 4718131602264299243
        }
    }

    data class Info(
            val message: String,
            val link: String
    ) : Serializable {
        companion object {
            private const val serialVersionUID: Long = 4718131602264299244
        }
    }

    companion object {
        private const val serialVersionUID: Long = 4718131602264299242
        /**
         * Placed in the permission by empty(); the constructor itself applies no range check to
         * version.
         */
        const val DEFAULT_PERMISSION_VERSION: Int = -1

        fun empty(): CameraSearchStatus {
            return CameraSearchStatus(false, Status("", ""), Info("", ""), Permission(DEFAULT_PERMISSION_VERSION, ""))
        }
    }

}
