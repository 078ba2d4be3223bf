/*
 * Holds one snapshot of debug options: three enum choices and three on/off flags. Each nested enum
 * has the same constant names as a datastore-layer enum, and its companion convert turns a stored
 * value into the model constant. This lets datastore values be turned into model values field by
 * field before this object is built.
 */
package jp.co.weltalin.shared.data.debugsettings.model

import jp.co.weltalin.shared.datastore.api.model.AssistDeliveryLinkedStatusDataType as AssistDeliveryLinkedStatusDataTypeDto
import jp.co.weltalin.shared.datastore.api.model.AssistMyScheduleDataType as AssistMyScheduleDataTypeDto
import jp.co.weltalin.shared.datastore.api.model.UserVariationDataType as UserVariationDataTypeDto

/**
 * Being a data class, two snapshots compare equal field by field, and copy() can change one option
 * while keeping the rest.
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
             * The when has no else branch, so it must cover every constant of the datastore enum.
             * Adding a constant there stops this from compiling until a branch is added here. Each
             * value maps to the constant of the same name, e.g. LOGIN_PROMOTION to
             * LOGIN_PROMOTION.
             */
            fun convert(value: AssistMyScheduleDataTypeDto): AssistMyScheduleDataType = when (value) {
                AssistMyScheduleDataTypeDto.DEFAULT -> DEFAULT
                AssistMyScheduleDataTypeDto.FULL -> FULL
                AssistMyScheduleDataTypeDto.SCHEDULE -> SCHEDULE
                AssistMyScheduleDataTypeDto.ADD_EVENT_PROMOTION -> ADD_EVENT_PROMOTION
                AssistMyScheduleDataTypeDto.MY_SCHEDULE_PROMOTION -> MY_SCHEDULE_PROMOTION
                AssistMyScheduleDataTypeDto.LOGIN_PROMOTION -> LOGIN_PROMOTION
                AssistMyScheduleDataTypeDto.ERROR -> ERROR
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
             * Maps one to one by name, exhaustively and without an else branch. For example, the
             * stored SAGAWA_NEAR_EXPIRED becomes SAGAWA_NEAR_EXPIRED, so the two enums must keep
             * matching constants.
             */
            fun convert(value: AssistDeliveryLinkedStatusDataTypeDto): AssistDeliveryLinkedStatusDataType = when (value) {
                AssistDeliveryLinkedStatusDataTypeDto.DEFAULT -> DEFAULT
                AssistDeliveryLinkedStatusDataTypeDto.YAMATO_EXPIRED -> YAMATO_EXPIRED
                AssistDeliveryLinkedStatusDataTypeDto.YAMATO_NEAR_EXPIRED -> YAMATO_NEAR_EXPIRED
                AssistDeliveryLinkedStatusDataTypeDto.SAGAWA_EXPIRED -> SAGAWA_EXPIRED
                AssistDeliveryLinkedStatusDataTypeDto.SAGAWA_NEAR_EXPIRED -> SAGAWA_NEAR_EXPIRED
                AssistDeliveryLinkedStatusDataTypeDto.ALL_EXPIRED -> ALL_EXPIRED
                AssistDeliveryLinkedStatusDataTypeDto.ALL_NEAR_EXPIRED -> ALL_NEAR_EXPIRED
                AssistDeliveryLinkedStatusDataTypeDto.ERROR -> ERROR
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
             * Maps by name with no else branch, so a new constant in the datastore enum must get a
             * branch here before the code builds again.
             */
            fun convert(value: UserVariationDataTypeDto): UserVariationDataType = when (value) {
                UserVariationDataTypeDto.DEFAULT -> DEFAULT
                UserVariationDataTypeDto.INFEED -> INFEED
                UserVariationDataTypeDto.INFEED_VIDEO -> INFEED_VIDEO
                UserVariationDataTypeDto.IMAGE -> IMAGE
            }
        }
    }
}
