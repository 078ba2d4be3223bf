/*
 * Copies the camera search status answer into CameraSearchStatus: the availability flag plus the
 * status, info and permission groups.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.CameraSearchStatus
import jp.co.weltalin.android.yjtop.network.api.json.CameraSearchStatusJson

class CameraSearchStatusMapper : Function<CameraSearchStatusJson, CameraSearchStatus> {
    /**
     * Each nested group is copied field by field into its own model type, with no value changed or
     * defaulted.
     */
    override fun apply(json: CameraSearchStatusJson): CameraSearchStatus = CameraSearchStatus(
        json.isAvailable,
        CameraSearchStatus.Status(json.status.message, json.status.link),
        CameraSearchStatus.Info(json.info.message, json.info.link),
        CameraSearchStatus.Permission(json.permission.version, json.permission.terms)
    )
}
