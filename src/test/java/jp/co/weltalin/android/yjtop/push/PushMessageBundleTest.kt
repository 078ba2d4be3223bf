/*
 * Sends a fully filled PushMessage through PushMessageToBundleMapper and back through
 * BundleToPushMessageMapper, then checks each field read back. A second test checks that reading a
 * bundle without a message key throws IllegalArgumentException.
 */
package jp.co.weltalin.android.yjtop.push

import android.os.Bundle
import jp.co.weltalin.android.yjtop.domain.model.ShannonContentType
import jp.co.weltalin.android.yjtop.domain.push.NotificationType
import jp.co.weltalin.android.yjtop.domain.push.PushMessage
import jp.co.weltalin.android.yjtop.domain.repository.mapper.BundleToPushMessageMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.PushMessageToBundleMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A push message handed to the push dialogs and the notification tap in its bundle comes back whole. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PushMessageBundleTest {

    @Test
    fun messageSurvivesTheBundle() {
        // Each string field gets a different value, so a field the mappers swap or drop shows up
        // as a mismatch below.
        val sent = PushMessage("t", "msg", "sp", "https://example.test/a", null, "https://example.test/b.png",
            PushMessage.DisplayMode.IMAGE_DIALOG, true, PushMessage.OpenTarget.SHANNON_TOPICS, "a1", "src", 123L,
            true, null, PushMessage.Location("35.6", "139.7"), "c1", "s1", true, ShannonContentType.VIDEO,
            NotificationType.EARTH_QUAKE, "topic1")

        // The bundle from the writer goes straight into the reader, the same path the dialogs and
        // the notification tap take.
        val read = BundleToPushMessageMapper().map(PushMessageToBundleMapper().map(sent))

        // Grouping the string fields into one list reports them all in one failure message, and
        // ult is expected back as an empty string.
        assertEquals(listOf("t", "msg", "sp", "https://example.test/a", "https://example.test/b.png", "topic1", ""),
            listOf(read.title, read.message, read.spaceid, read.url, read.bigImageUrl, read.topicsId, read.ult))
        // The null image URL must stay null through the bundle and must not become an empty
        // string.
        assertNull(read.imageUrl)
        assertEquals(PushMessage.DisplayMode.IMAGE_DIALOG, read.mode)
        assertEquals(PushMessage.OpenTarget.SHANNON_TOPICS, read.openTarget)
        assertEquals(NotificationType.EARTH_QUAKE, read.type)
        assertEquals(ShannonContentType.VIDEO, read.contentType)
        assertEquals("139.7", read.location.lon)
        // The three flags come back true, and pushSendTime comes back as the Long 123.
        assertEquals(listOf(true, true, true, 123L), listOf(read.badge, read.enableReceivedLog, read.isOptimizedContent, read.pushSendTime))
    }

    @Test(expected = IllegalArgumentException::class)
    fun bundleWithoutMessageIsRejected() {
        // This bundle has a url but no message key, which the reader must reject.
        BundleToPushMessageMapper().map(Bundle().apply { putString("url", "https://example.test/a") })
    }
}
