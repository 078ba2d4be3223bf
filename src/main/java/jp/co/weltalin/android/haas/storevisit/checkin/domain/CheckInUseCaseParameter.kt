/*
 * Carries the upload target, location, credentials, the send-or-skip flag and the cassette type
 * for one check-in run.
 */
package jp.co.weltalin.android.haas.storevisit.checkin.domain

import jp.co.weltalin.android.haas.storevisit.checkin.model.CassetteType

internal data class CheckInUseCaseParameter(
    val gid: String,
    val floor: Int,
    val position: Int,
    val accessToken: String,
    val sendToServer: Boolean,
    val cassette: CassetteType
)
