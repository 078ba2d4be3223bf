/*
 * Exposes each stored debug setting as its own flow: three as datastore types and three as plain
 * flags.
 */
package jp.co.weltalin.shared.data.debugsettings

import jp.co.weltalin.shared.datastore.api.model.AssistDeliveryLinkedStatusDataType
import jp.co.weltalin.shared.datastore.api.model.AssistMyScheduleDataType
import jp.co.weltalin.shared.datastore.api.model.UserVariationDataType
import kotlinx.coroutines.flow.Flow

/**
 * The debug settings as stored, one flow per setting.
 */
interface DebugSettingsLocalDataSource {
    /**
     * This is the datastore type, while DebugSettingsRepository exposes it as
     * DebugSettings.AssistDeliveryLinkedStatusDataType.
     */
    val assistDeliveryLinkedStatus: Flow<AssistDeliveryLinkedStatusDataType>
    val assistMySchedule: Flow<AssistMyScheduleDataType>
    val userVariation: Flow<UserVariationDataType>
    val autoDislikeMode: Flow<Boolean>
    val stbShow: Flow<Boolean>
    val needRefreshToken: Flow<Boolean>
}
