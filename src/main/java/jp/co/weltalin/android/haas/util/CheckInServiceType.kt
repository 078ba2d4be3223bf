package jp.co.weltalin.android.haas.util

import jp.co.weltalin.android.haas.storevisit.common.util.SvServiceType

/** The check-in job as WorkManager runs it (CheckinServiceType names the older JobService). */
internal enum class CheckInServiceType : SvServiceType {
    CheckInWorker;

    override val value: String get() = name
}
