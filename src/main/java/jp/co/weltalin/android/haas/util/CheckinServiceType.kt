/*
 * Defines a single check-in service constant whose value is the service name string required by
 * SvServiceType.
 */
package jp.co.weltalin.android.haas.util

import jp.co.weltalin.android.haas.storevisit.common.util.SvServiceType

internal enum class CheckinServiceType : SvServiceType {
    CheckInJobService {
        /** サービス名 */
        override val value: String
            get() = "CheckInJobService"
    }
}
