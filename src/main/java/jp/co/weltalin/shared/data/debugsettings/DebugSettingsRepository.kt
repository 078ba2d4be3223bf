package jp.co.weltalin.shared.data.debugsettings

import jp.co.weltalin.shared.data.debugsettings.model.DebugSettings
import kotlinx.coroutines.flow.Flow

/**
 * The debug settings as domain models.
 */
interface DebugSettingsRepository {
    val assistMyScheduleFlow: Flow<DebugSettings.AssistMyScheduleDataType>
    val assistDeliveryLinkedStatusFlow: Flow<DebugSettings.AssistDeliveryLinkedStatusDataType>

    /** All settings together; emits again whenever one of them changes. */
    fun debugSettingsFlow(): Flow<DebugSettings>

    fun getAssistDeliveryLinkedStatusDataTypeFlow(): Flow<DebugSettings.AssistDeliveryLinkedStatusDataType>
}
