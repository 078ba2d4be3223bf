/*
 * Checks how InStreamAd is built from three sources: the capitalized ad set inside a video JSON
 * read by RioVideo.from, the lower-case in-stream ad JSON, and the Content.InStreamAd answers of
 * the playback model. Each path converts ad times to whole milliseconds and sets the provider and
 * optional VMAP. The provider and VMAP decide between fixed ad breaks and a VMAP-driven schedule.
 */
package jp.co.weltalin.gyao.foundation.value

import jp.co.weltalin.gyao.foundation.player.model.Content
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class InStreamAdTest {

    @Test
    fun aVideosAdBreaksAreReadFromItsAdSet() {
        // The id joins cpId, programId and videoId with colons, giving "c:p:v".
        val video = RioVideo.from(JSONObject("""{"Name":"n","attributes":{"cpId":"c","programId":"p","videoId":"v"},
            "Program":{"SpaceId":"s1"},
            "VideoFileSet":{"VideoFile":{"GwUrl":"https://v.example/a.m3u8","AdSet":{"Ad":[
              {"Location":"f","Position":"0","Insertion":"00:00:00.000","ForcePlayback":1},
              {"Location":"M","Position":"1,2","Insertion":"00:01:30.500","ForcePlayback":0},
              {"Location":"X","Position":"","Insertion":"later"}]}}}}"""))

        assertEquals("c:p:v", video.id)
        assertEquals("s1", video.inStreamAd.spaceId)
        // Location "f" becomes "preroll", "M" becomes "midroll" and the unknown "X" becomes "".
        // Position is split on commas, so "" gives [""]. Insertion "00:01:30.500" is 60000 + 30500
        // = 90500 ms, and the unreadable "later" gives 0. ForcePlayback 1 is true, while 0 or a
        // missing value is false.
        assertEquals(
            listOf(
                InStreamAd.VideoAd("preroll", listOf("0"), 0, true),
                InStreamAd.VideoAd("midroll", listOf("1", "2"), 90500, false),
                InStreamAd.VideoAd("", listOf(""), 0, false)
            ),
            video.inStreamAd.ads
        )
        assertFalse(video.inStreamAd.hasVmap())
    }

    @Test
    fun aBroadcastersAdsComeFromVmapOnlyWhenItHasAUrl() {
        // Here the time is in seconds, so 1.2345 becomes 1234 ms, with the fraction of a
        // millisecond cut off rather than rounded.
        val withVmap = InStreamAd.from(JSONObject("""{"spaceId":"s","providerType":"broadcaster",
            "ads":[{"location":"preroll","positions":["a"],"time":1.2345,"forcePlayback":true}],
            "vmap":{"url":"https://vmap.example/v","siteId":"site"}}"""))
        // Any providerType other than "broadcaster" is NORMAL, and without a vmap object hasVmap
        // is false.
        val withoutVmap = InStreamAd.from(JSONObject("""{"spaceId":"s","providerType":"other"}"""))

        assertEquals(InStreamAd.Provider.BROADCASTER, withVmap.provider)
        assertEquals(listOf(InStreamAd.VideoAd("preroll", listOf("a"), 1234, true)), withVmap.ads)
        assertTrue(withVmap.hasVmap())
        assertEquals(InStreamAd.Provider.NORMAL, withoutVmap.provider)
        assertFalse(withoutVmap.hasVmap())
    }

    @Test
    fun thePlaybackAnswersAdsAreTheYjAdsTheCatchUpVmapOrNone() {
        // A YJ ad time of 30.5f seconds becomes 30500 ms, and the forcePlayback given to the whole
        // set is copied onto each ad.
        val yj = InStreamAd.from(Content.InStreamAd.YJInStreamAds(
            listOf(Content.InStreamAd.YJInStreamAds.Ad("midroll", 30.5f, emptyList())), forcePlayback = true))
        // A catch-up VMAP makes a broadcaster ad with a Vmap built from the url, the flag and the
        // site id, and with no fixed ad breaks.
        val catchUp = InStreamAd.from(Content.InStreamAd.CatchupVmap("https://vmap.example/c", false, "site", null, null, "pf"))
        val none = InStreamAd.from(Content.InStreamAd.NoAd())

        assertEquals(InStreamAd.Provider.NORMAL, yj.provider)
        assertEquals(listOf(InStreamAd.VideoAd("midroll", emptyList(), 30500, true)), yj.ads)
        assertFalse(yj.hasVmap())
        assertEquals(InStreamAd.Provider.BROADCASTER, catchUp.provider)
        assertEquals(Vmap("https://vmap.example/c", false, "site"), catchUp.vmap)
        assertTrue(catchUp.ads.isEmpty())
        // NoAd must equal the shared empty value, so callers can compare against
        // InStreamAd.empty().
        assertEquals(InStreamAd.empty(), none)
    }
}
