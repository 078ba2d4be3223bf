/*
 * Writes a PushMessage into an Android Bundle, one entry per field. The companion holds the key
 * strings, and PushDataToPushMessageMapper imports it as Key to read the same names.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import android.os.Bundle
import jp.co.weltalin.android.yjtop.domain.push.PushMessage

/**
 * Packs a push message into the "pushMessageBundle" extra that the push dialogs and the notification's
 * content intent carry; [BundleToPushMessageMapper] reads it back. Enums are stored by their codes.
 */
class PushMessageToBundleMapper {
    fun map(message: PushMessage): Bundle = Bundle().apply {
        putString(TOPICS_ID, message.topicsId)
        putString(TITLE, message.title)
        putString(MESSAGE, message.message)
        putString(SPACE_ID, message.spaceid)
        putString(URL, message.url)
        putString(IMAGE_URL, message.imageUrl)
        putString(BIG_IMAGE_URL, message.bigImageUrl)
        // A null mode is stored as FAILURE's code and a null open target as DEFAULT's, so both int
        // entries are always present. The push data reader likewise falls back to FAILURE, and to
        // 0, when its text is missing.
        putInt(MODE, (message.mode ?: PushMessage.DisplayMode.FAILURE).value)
        putBoolean(BADGE, message.badge)
        putInt(OPEN_TARGET, (message.openTarget ?: PushMessage.OpenTarget.DEFAULT).value)
        putString(ARTICLE_ID, message.articleId)
        putString(ARTICLE_SOURCE, message.articleSource)
        putLong(PUSH_SEND_TIME, message.pushSendTime)
        putBoolean(ENABLE_RECEIVED_LOG, message.enableReceivedLog)
        putString(ULT, message.ult)
        // location is the only value stored as a Serializable, which putSerializable requires of
        // its type.
        putSerializable(LOCATION, message.location)
        putString(CONTENT_ID, message.contentId)
        putString(SERVICE_ID, message.serviceId)
        putBoolean(IS_OPTIMIZED_CONTENT, message.isOptimizedContent)
        // Content type and notification type are stored as their text forms, and as null when
        // absent. The push data reader rebuilds them with ShannonContentType.of and
        // NotificationType.create.
        putString(CONTENT_TYPE, message.contentType?.value)
        putString(TYPE, message.type?.raw)
    }

    /**
     * The companion is internal so that other mappers in the module share these strings; renaming
     * one changes what both writer and reader expect.
     */
    internal companion object {
        const val TOPICS_ID = "topicsId"
        const val TITLE = "title"
        const val MESSAGE = "message"
        const val SPACE_ID = "spaceid"
        const val URL = "url"
        const val IMAGE_URL = "imageUrl"
        const val BIG_IMAGE_URL = "bigImageUrl"
        const val MODE = "mode"
        const val BADGE = "badge"
        const val OPEN_TARGET = "openTarget"
        const val ARTICLE_ID = "articleId"
        const val ARTICLE_SOURCE = "articleSource"
        const val PUSH_SEND_TIME = "pushSendTime"
        const val ENABLE_RECEIVED_LOG = "enableReceivedLog"
        const val ULT = "ult"
        const val LOCATION = "location"
        const val CONTENT_ID = "contentId"
        const val SERVICE_ID = "serviceId"
        const val IS_OPTIMIZED_CONTENT = "isOptimizedContent"
        const val CONTENT_TYPE = "contentType"
        const val TYPE = "type"
    }
}
