package jp.co.weltalin.shared.data.debugsettings.model

import jp.co.weltalin.shared.datastore.api.model.DebugSettings as DebugSettingsDto

/**
 * Domain copy of the datastore DebugSettings, so callers above the data layer do not depend on the
 * datastore model types.
 */
data class DebugSettings(
    val assistMyScheduleDataType: AssistMyScheduleDataType,
    val assistDeliveryLinkedStatusDataType: AssistDeliveryLinkedStatusDataType,
    val isEnableStbShow: Boolean,
    val isEnableAutoDislikeMode: Boolean,
    val userVariationDataType: UserVariationDataType,
    val isNeedRefreshToken: Boolean,
) {
    enum class AssistMyScheduleDataType {
        DEFAULT,
        FULL,
        SCHEDULE,
        ADD_EVENT_PROMOTION,
        MY_SCHEDULE_PROMOTION,
        LOGIN_PROMOTION,
        ERROR;
        companion object {
            /**
             * The `when` has no `else` branch, so adding a constant to the datastore enum stops
             * compilation until it is mapped here.
             */
            fun convert(value: DebugSettingsDto.AssistMyScheduleDataType): AssistMyScheduleDataType = when (value) {
                DebugSettingsDto.AssistMyScheduleDataType.DEFAULT -> DEFAULT
                DebugSettingsDto.AssistMyScheduleDataType.FULL -> FULL
                DebugSettingsDto.AssistMyScheduleDataType.SCHEDULE -> SCHEDULE
                DebugSettingsDto.AssistMyScheduleDataType.ADD_EVENT_PROMOTION -> ADD_EVENT_PROMOTION
                DebugSettingsDto.AssistMyScheduleDataType.MY_SCHEDULE_PROMOTION -> MY_SCHEDULE_PROMOTION
                DebugSettingsDto.AssistMyScheduleDataType.LOGIN_PROMOTION -> LOGIN_PROMOTION
                DebugSettingsDto.AssistMyScheduleDataType.ERROR -> ERROR
            }
        }
    }

    enum class AssistDeliveryLinkedStatusDataType {
        DEFAULT,
        YAMATO_EXPIRED,
        YAMATO_NEAR_EXPIRED,
        SAGAWA_EXPIRED,
        SAGAWA_NEAR_EXPIRED,
        ALL_EXPIRED,
        ALL_NEAR_EXPIRED,
        ERROR;
        companion object {
            /**
             * Mapping is one-to-one by name. Keep both enums in step, because the exhaustive
             * `when` rejects any unmapped datastore constant.
             */
            fun convert(value: DebugSettingsDto.AssistDeliveryLinkedStatusDataType): AssistDeliveryLinkedStatusDataType = when (value) {
                DebugSettingsDto.AssistDeliveryLinkedStatusDataType.DEFAULT -> DEFAULT
                DebugSettingsDto.AssistDeliveryLinkedStatusDataType.YAMATO_EXPIRED -> YAMATO_EXPIRED
                DebugSettingsDto.AssistDeliveryLinkedStatusDataType.YAMATO_NEAR_EXPIRED -> YAMATO_NEAR_EXPIRED
                DebugSettingsDto.AssistDeliveryLinkedStatusDataType.SAGAWA_EXPIRED -> SAGAWA_EXPIRED
                DebugSettingsDto.AssistDeliveryLinkedStatusDataType.SAGAWA_NEAR_EXPIRED -> SAGAWA_NEAR_EXPIRED
                DebugSettingsDto.AssistDeliveryLinkedStatusDataType.ALL_EXPIRED -> ALL_EXPIRED
                DebugSettingsDto.AssistDeliveryLinkedStatusDataType.ALL_NEAR_EXPIRED -> ALL_NEAR_EXPIRED
                DebugSettingsDto.AssistDeliveryLinkedStatusDataType.ERROR -> ERROR
            }
        }
    }

    enum class UserVariationDataType {
        DEFAULT,
        INFEED,
        INFEED_VIDEO,
        IMAGE;
        companion object {
            /**
             * Exhaustive over the datastore enum. A new constant there must get a matching
             * constant and branch here.
             */
            fun convert(value: DebugSettingsDto.UserVariationDataType): UserVariationDataType = when (value) {
                DebugSettingsDto.UserVariationDataType.DEFAULT -> DEFAULT
                DebugSettingsDto.UserVariationDataType.INFEED -> INFEED
                DebugSettingsDto.UserVariationDataType.INFEED_VIDEO -> INFEED_VIDEO
                DebugSettingsDto.UserVariationDataType.IMAGE -> IMAGE
            }
        }
    }
}
