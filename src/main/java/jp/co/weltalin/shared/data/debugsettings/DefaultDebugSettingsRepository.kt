package jp.co.weltalin.shared.data.debugsettings

import jp.co.weltalin.shared.data.debugsettings.model.DebugSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

/**
 * Default implementation of [DebugSettingsRepository].
 *
 * This repository implementation provides access to debug settings from the local data source,
 * transforming the stored datastore values to domain models.
 *
 * @property debugSettingsLocalDataSource The data source responsible for accessing debug settings from local storage.
 */
class DefaultDebugSettingsRepository(
  private val debugSettingsLocalDataSource: DebugSettingsLocalDataSource
) : DebugSettingsRepository {

  /**
   * Provides a reactive stream of the assist my schedule data type.
   * Converts the stored value from the data source to the typed [DebugSettings.AssistMyScheduleDataType].
   */
  override val assistMyScheduleFlow: Flow<DebugSettings.AssistMyScheduleDataType> =
    debugSettingsLocalDataSource.assistMyScheduleFlow.map { assistMyScheduleString ->
      DebugSettings.AssistMyScheduleDataType.from(assistMyScheduleString)
    }

  /**
   * Provides a reactive stream of the assist delivery linked status data type.
   * Converts the stored value from the data source to the typed [DebugSettings.AssistDeliveryLinkedStatusDataType].
   */
  override val assistDeliveryLinkedStatusFlow: Flow<DebugSettings.AssistDeliveryLinkedStatusDataType> =
    debugSettingsLocalDataSource.assistDeliveryLinkedStatusFlow.map { assistLinkedStatusString ->
      DebugSettings.AssistDeliveryLinkedStatusDataType.from(assistLinkedStatusString)
    }

  /**
   * Properties initialise in declaration order, so these flows must stay above
   * combinedSettingsFlow. Moved below it, they would still be null when combine reads them.
   */
  private val assistFlagFlow: Flow<Boolean> = debugSettingsLocalDataSource.assistFlagFlow

  /**
   * combinedSettingsFlow reads its sources by array index, so debugFlagFlow must stay third and
   * assistFlagFlow fourth in that list to match the casts.
   */
  private val debugFlagFlow: Flow<Boolean> = debugSettingsLocalDataSource.debugFlagFlow

  /**
   * Each emitted string is mapped through UserVariationDataType.from, so every emission reaching
   * combine is already typed.
   */
  val userVariationFlow: Flow<DebugSettings.UserVariationDataType> = debugSettingsLocalDataSource.userVariationFlow.map { userVariationString ->
      DebugSettings.UserVariationDataType.from(userVariationString)
  }

  /**
   * The combined stream emits nothing until this and every other source has produced at least one
   * value.
   */
  val userFlagFlow: Flow<Boolean> = debugSettingsLocalDataSource.userFlagFlow

  /**
   * Combines all debug settings into a single reactive stream.
   * This provides a complete snapshot of all debug configuration in a single flow.
   */
  private val combinedSettingsFlow: Flow<DebugSettings> = combine(
    assistMyScheduleFlow,
    assistDeliveryLinkedStatusFlow,
    debugFlagFlow,
    assistFlagFlow,
    userVariationFlow,
    userFlagFlow
  ) { values ->
    DebugSettings(
      assistMyScheduleData = values[0] as DebugSettings.AssistMyScheduleDataType,
      assistDeliveryLinkedStatusData = values[1] as DebugSettings.AssistDeliveryLinkedStatusDataType,
      debugFlagStatus = values[2] as Boolean,
      assistFlagStatus = values[3] as Boolean,
      userVariationData = values[4] as DebugSettings.UserVariationDataType,
      userFlagStatus = values[5] as Boolean
    )
  }

  fun getDebugFlagFlow(): Flow<Boolean> {
    return assistFlagFlow
  }

  fun getAssistFlagFlow(): Flow<Boolean> {
    return debugFlagFlow
  }
}
