/*
 * Asks VmapClient for the ad set of a Vmap whose URL points at a MockWebServer, fixing device,
 * video id, site and advertising id. The macros in the VMAP URL and in each ad tag URI must get
 * those values, and each AdBreak's timeOffset must become a named break with a start time in
 * milliseconds. A failing VMAP request must still give an ad set, with no breaks.
 */
package jp.co.weltalin.gyao.foundation.ad

import jp.co.weltalin.gyao.foundation.player.model.Device
import jp.co.weltalin.gyao.foundation.value.AdSet
import jp.co.weltalin.gyao.foundation.value.Vmap
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VmapClientTest {
    private val server = MockWebServer()
    private val client = VmapClient(OkHttpClient(), "gyao.example", "app-uuid")

    @After
    fun tearDown() = server.shutdown()

    /**
     * blockingGet waits for the single on the test thread; the three nulls leave those parameters
     * unset.
     */
    private fun adSetOf(vmap: Vmap): AdSet = client.getAdSet(
        vmap.url, vmap.siteId, vmap.isForcePlayback, AdvertisingInfoClient.Info("ad-id", false),
        Device.PHONE, "v1", null, null, null, "pf1"
    ).blockingGet()

    /**
     * Vmap.from reads url, forcePlayback and siteId from the JSON; forcePlayback true is the last
     * field of each expected break.
     */
    private fun vmapOf(path: String) = Vmap.from(JSONObject()
        .put("url", server.url(path).toString()).put("forcePlayback", true).put("siteId", "site1"))

    @Test
    fun readsTheAdBreaksOfTheVideosVmap() {
        server.enqueue(MockResponse().setBody("""
            <vmap:VMAP xmlns:vmap="http://www.iab.net/videosuite/vmap" version="1.0">
              <vmap:AdBreak timeOffset="start" breakType="linear">
                <vmap:AdSource><vmap:AdTagURI templateType="vast3"><![CDATA[https://ad.invalid/pre?vid=[VIDEO_ID]&dev=[DEVICE]]]></vmap:AdTagURI></vmap:AdSource>
              </vmap:AdBreak>
              <vmap:AdBreak timeOffset="00:05:00.000" breakType="linear">
                <vmap:AdSource><vmap:AdTagURI templateType="vast3"><![CDATA[https://ad.invalid/mid?site=[SITE_ID]]]></vmap:AdTagURI></vmap:AdSource>
              </vmap:AdBreak>
              <vmap:AdBreak timeOffset="end" breakType="linear">
                <vmap:AdSource><vmap:AdTagURI templateType="vast3"><![CDATA[https://ad.invalid/post]]></vmap:AdTagURI></vmap:AdSource>
              </vmap:AdBreak>
            </vmap:VMAP>""".trimIndent()))

        // The query holds four macros: video id, device id, video option and cache-busting.
        val adSet = adSetOf(vmapOf("/vmap?vid=[VIDEO_ID]&ifa=[DEVICE_ID]&opt=[VIDEO_OPTION]&cb=[CACHEBUSTING]"))

        assertEquals(listOf(
            AdSet.AdBreak("preroll", 0, listOf("https://ad.invalid/pre?vid=v1&dev=phone"), true),
            AdSet.AdBreak("midroll", 300_000, listOf("https://ad.invalid/mid?site=site1"), true),
            AdSet.AdBreak("postroll", -1, listOf("https://ad.invalid/post"), true)
        ), adSet.adBreaks)
        // the macros got the video's values; a parameter left without a value was dropped
        val path = server.takeRequest().path!!
        // ifa takes the advertising id "ad-id", opt has no value and is gone, and cb is any eight
        // digits.
        assertTrue(path, path.matches(Regex("/vmap\\?vid=v1&ifa=ad-id&cb=\\d{8}")))
    }

    @Test
    fun aFailedVmapRequestGivesNoAdBreaks() {
        server.enqueue(MockResponse().setResponseCode(500))

        // The 500 gives an empty list of breaks rather than an error.
        assertEquals(emptyList<AdSet.AdBreak>(), adSetOf(vmapOf("/vmap")).adBreaks)
    }
}
