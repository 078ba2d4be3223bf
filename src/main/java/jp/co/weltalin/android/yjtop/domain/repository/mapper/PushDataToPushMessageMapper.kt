package jp.co.weltalin.android.yjtop.domain.repository.mapper

import jp.co.weltalin.android.yjtop.domain.model.ShannonContentType
import jp.co.weltalin.android.yjtop.domain.push.NotificationType
import jp.co.weltalin.android.yjtop.domain.push.PushMessage
import jp.co.weltalin.android.yjtop.domain.repository.mapper.PushMessageToBundleMapper.Companion as Key

/**
 * Reads a push message from the data of a received FCM message (every value is text), under the same
 * keys as [PushMessageToBundleMapper]: numbers as digits, flags as "1" or "true". A message without
 * message, spaceid or url is no push message: null.
 */
class PushDataToPushMessageMapper {
    fun map(data: Map<String, String>): PushMessage? = try {
        PushMessage(
            data[Key.TITLE],
            data[Key.MESSAGE],
            data[Key.SPACE_ID],
            data[Key.URL],
            data[Key.IMAGE_URL],
            data[Key.BIG_IMAGE_URL],
            PushMessage.DisplayMode.getMode(data[Key.MODE]?.toIntOrNull() ?: PushMessage.DisplayMode.FAILURE.value),
            flag(data[Key.BADGE]),
            PushMessage.OpenTarget.getTarget(data[Key.OPEN_TARGET]?.toIntOrNull() ?: 0),
            data[Key.ARTICLE_ID],
            data[Key.ARTICLE_SOURCE],
            data[Key.PUSH_SEND_TIME]?.toLongOrNull() ?: 0L,
            flag(data[Key.ENABLE_RECEIVED_LOG]),
            data[Key.ULT],
            null,
            data[Key.CONTENT_ID],
            data[Key.SERVICE_ID],
            flag(data[Key.IS_OPTIMIZED_CONTENT]),
            data[Key.CONTENT_TYPE]?.let { ShannonContentType.of(it) },
            data[Key.TYPE]?.let { NotificationType.create(it) },
            data[Key.TOPICS_ID],
        )
    } catch (e: IllegalArgumentException) {
        null
    }

    private fun flag(value: String?): Boolean = value == "1" || value == "true"
}
