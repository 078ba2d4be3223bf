/*
 * Serializable enum stored by constant name. If saved JSON holds a name that no longer exists,
 * objectFlow falls back to its default value.
 */
package jp.co.weltalin.shared.datastore.api.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("jp.co.weltalin.shared.datastore.api.model.DebugSettings.AssistMyScheduleDataType")
enum class AssistMyScheduleDataType {
    DEFAULT,
    FULL,
    SCHEDULE,
    ADD_EVENT_PROMOTION,
    MY_SCHEDULE_PROMOTION,
    LOGIN_PROMOTION,
    ERROR,
}
