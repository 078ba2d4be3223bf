/*
 * Rebuilds a PushMessage from a Bundle by reading each value under the key constants of
 * PushMessageToBundleMapper's companion, in the order the PushMessage constructor takes them.
 * Strings, flags and numbers are passed through as they are. The display mode, open target,
 * location, content type and notification type are turned back into their types here, so the keys
 * and conversions must stay in step with the packing mapper.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import android.os.Bundle
import jp.co.weltalin.android.yjtop.domain.model.ShannonContentType
import jp.co.weltalin.android.yjtop.domain.push.NotificationType
import jp.co.weltalin.android.yjtop.domain.push.PushMessage
import jp.co.weltalin.android.yjtop.domain.repository.mapper.PushMessageToBundleMapper.Companion as Key

/**
 * Reads back a push message packed by [PushMessageToBundleMapper]. Like the constructor of [PushMessage], it
 * throws IllegalArgumentException when message, spaceid or url is missing.
 */
class BundleToPushMessageMapper {
    /**
     * A key that is absent yields the Bundle default: null for strings, false for booleans and 0
     * for ints and longs. The display mode is the one exception and defaults to
     * DisplayMode.FAILURE's value, which getMode then maps. The open target gets 0 when absent. A
     * location of another type becomes null through the as? cast. Content type and notification
     * type are converted only when their string is present and are null otherwise.
     */
    fun map(bundle: Bundle): PushMessage = PushMessage(
        bundle.getString(Key.TITLE),
        bundle.getString(Key.MESSAGE),
        bundle.getString(Key.SPACE_ID),
        bundle.getString(Key.URL),
        bundle.getString(Key.IMAGE_URL),
        bundle.getString(Key.BIG_IMAGE_URL),
        PushMessage.DisplayMode.getMode(bundle.getInt(Key.MODE, PushMessage.DisplayMode.FAILURE.value)),
        bundle.getBoolean(Key.BADGE),
        PushMessage.OpenTarget.getTarget(bundle.getInt(Key.OPEN_TARGET)),
        bundle.getString(Key.ARTICLE_ID),
        bundle.getString(Key.ARTICLE_SOURCE),
        bundle.getLong(Key.PUSH_SEND_TIME),
        bundle.getBoolean(Key.ENABLE_RECEIVED_LOG),
        bundle.getString(Key.ULT),
        @Suppress("DEPRECATION") (bundle.getSerializable(Key.LOCATION) as? PushMessage.Location),
        bundle.getString(Key.CONTENT_ID),
        bundle.getString(Key.SERVICE_ID),
        bundle.getBoolean(Key.IS_OPTIMIZED_CONTENT),
        bundle.getString(Key.CONTENT_TYPE)?.let { ShannonContentType.of(it) },
        bundle.getString(Key.TYPE)?.let { NotificationType.create(it) },
        bundle.getString(Key.TOPICS_ID),
    )
}
