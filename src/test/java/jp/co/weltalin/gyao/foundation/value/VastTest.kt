/*
 * Checks that Vast.from reads a parsed VAST 3.0 DOM. It takes the inline ad's id, trimmed title,
 * duration, click-through, media files and tracking URLs. With no ad, it keeps the top-level error
 * URLs for reporting a no-ad answer.
 */
package jp.co.weltalin.gyao.foundation.value

import javax.xml.parsers.DocumentBuilderFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class VastTest {

    /**
     * Parses the XML string with a default DocumentBuilder, which gives the DOM Document that
     * Vast.from expects.
     */
    private fun parse(xml: String) =
        Vast.from(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml.byteInputStream()))

    @Test
    fun readsTheAdOfAnAdBreak() {
        val vast = parse(
            """<VAST version="3.0"><Ad id="a1"><InLine><AdTitle> spot </AdTitle>
              <Impression>https://t.example/imp?cb=[CACHEBUSTING]</Impression>
              <Creatives><Creative><Linear skipoffset="00:00:05">
                <Duration>00:00:15.500</Duration>
                <TrackingEvents><Tracking event="skip">https://t.example/skip</Tracking></TrackingEvents>
                <VideoClicks><ClickThrough>https://lp.example/</ClickThrough></VideoClicks>
                <MediaFiles><MediaFile delivery="progressive" type="video/mp4" bitrate="800" width="640" height="360">https://cdn.example/a.mp4</MediaFile></MediaFiles>
              </Linear></Creative></Creatives></InLine></Ad></VAST>"""
        )

        val ad = vast.adList.single()
        assertEquals("a1", ad.id)
        assertEquals("spot", ad.title)
        // "00:00:15.500" is 15 × 1000 + 500 = 15500 ms.
        assertEquals(15500, ad.durationMillis)
        assertEquals("https://lp.example/", ad.clickThrough)
        assertEquals("https://cdn.example/a.mp4", ad.mediaFileList.single().url)
        assertEquals(listOf("https://t.example/skip"), ad.getSkipTrackingList())
        // The [CACHEBUSTING] macro is replaced with eight digits when the impression list is read,
        // so the test matches a pattern and not a fixed string.
        assertTrue(ad.getImpressionList().single().matches(Regex("https://t.example/imp\\?cb=\\d{8}")))
    }

    @Test
    fun noAdAnswerKeepsItsErrorUrls() {
        // The blank second Error element is dropped, so only the one real URL is kept as a no-ad
        // error.
        val vast = parse("""<VAST version="3.0"><Error>https://t.example/err</Error><Error> </Error></VAST>""")

        assertTrue(vast.adList.isEmpty())
        assertEquals(listOf("https://t.example/err"), vast.getNoAdErrorList())
    }
}
