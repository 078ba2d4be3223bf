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
    debugSettingsLocalDataSource.assistMySchedule.map { assistMyScheduleString ->
      DebugSettings.AssistMyScheduleDataType.convert(assistMyScheduleString)
    }

  /**
   * Provides a reactive stream of the assist delivery linked status data type.
   * Converts the stored value from the data source to the typed [DebugSettings.AssistDeliveryLinkedStatusDataType].
   */
  override val assistDeliveryLinkedStatusFlow: Flow<DebugSettings.AssistDeliveryLinkedStatusDataType> =
    debugSettingsLocalDataSource.assistDeliveryLinkedStatus.map { assistLinkedStatusString ->
      DebugSettings.AssistDeliveryLinkedStatusDataType.convert(assistLinkedStatusString)
    }

  /**
   * Properties initialise in declaration order, so these flows must stay above
   * combinedSettingsFlow. Moved below it, they would still be null when combine reads them.
   */
  private val assistFlagFlow: Flow<Boolean> = debugSettingsLocalDataSource.autoDislikeMode

  /**
   * combinedSettingsFlow reads its sources by array index, so debugFlagFlow must stay third and
   * assistFlagFlow fourth in that list to match the casts.
   */
  private val debugFlagFlow: Flow<Boolean> = debugSettingsLocalDataSource.stbShow

  /**
   * Each emitted string is mapped through UserVariationDataType.from, so every emission reaching
   * combine is already typed.
   */
  val userVariationFlow: Flow<DebugSettings.UserVariationDataType> = debugSettingsLocalDataSource.userVariation.map { userVariationString ->
      DebugSettings.UserVariationDataType.convert(userVariationString)
  }

  /**
   * The combined stream emits nothing until this and every other source has produced at least one
   * value.
   */
  val userFlagFlow: Flow<Boolean> = debugSettingsLocalDataSource.needRefreshToken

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
      assistMyScheduleDataType = values[0] as DebugSettings.AssistMyScheduleDataType,
      assistDeliveryLinkedStatusDataType = values[1] as DebugSettings.AssistDeliveryLinkedStatusDataType,
      isEnableStbShow = values[2] as Boolean,
      isEnableAutoDislikeMode = values[3] as Boolean,
      userVariationDataType = values[4] as DebugSettings.UserVariationDataType,
      isNeedRefreshToken = values[5] as Boolean
    )
  }

  override fun debugSettingsFlow(): Flow<DebugSettings> = combinedSettingsFlow

  override fun getAssistDeliveryLinkedStatusDataTypeFlow() = assistDeliveryLinkedStatusFlow

  fun getDebugFlagFlow(): Flow<Boolean> {
    return debugFlagFlow
  }

  fun getAssistFlagFlow(): Flow<Boolean> {
    return assistFlagFlow
  }
}
