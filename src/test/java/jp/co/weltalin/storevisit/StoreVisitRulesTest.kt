/*
 * Checks three parts of store-visit tracking. These are the enciphering of tracking data with its
 * ten-digit timestamp rule, Japanese grid mesh codes and their parents, and the extractor that
 * groups GPS and Wi-Fi points into moments. The last test checks that averaging a moment leaves
 * its input points unchanged.
 */
package jp.co.weltalin.storevisit

import jp.co.weltalin.storevisit.encipher.SVEncipherError
import jp.co.weltalin.storevisit.encipher.SVHaasEncipher
import jp.co.weltalin.storevisit.encipher.entity.TrackingDataEntity
import jp.co.weltalin.storevisit.mesh.SvJapanMesh
import jp.co.weltalin.storevisit.mesh.entity.SvPoint
import jp.co.weltalin.storevisit.moment.MomentExtractor
import jp.co.weltalin.storevisit.moment.common.entity.Gps
import jp.co.weltalin.storevisit.moment.common.entity.Moment
import jp.co.weltalin.storevisit.moment.common.entity.Point
import jp.co.weltalin.storevisit.moment.common.entity.Wifi
import jp.co.weltalin.storevisit.moment.vector.AverageMomentVec
import org.junit.Assert.assertEquals
import org.junit.Test

class StoreVisitRulesTest {

    @Test
    fun encipherRoundTripAndTimestampRule() {
        // The timestamp 1_700_000_000 has ten digits, so it passes the rule.
        val data = TrackingDataEntity(guid = "g", uuid = "u", ts = 1_700_000_000L)
        val chunks = SVHaasEncipher.encipher(data)
        assertEquals(data, SVHaasEncipher.decrypt(chunks))
        // A timestamp that is not 10 digits is rejected.
        try {
            // A timestamp of 0 has one digit, so encipher throws SVEncipherError.
            SVHaasEncipher.encipher(data.copy(ts = 0))
            // An AssertionError is not an SVEncipherError, so it escapes the catch below and fails
            // the test.
            throw AssertionError("expected SVEncipherError")
        } catch (e: SVEncipherError) {
        }
    }

    @Test
    fun japanMeshCodeAndParent() {
        // This is the standard Japanese grid square code. 35.6812 × 1.5 = 53.52 and 139.7671 − 100
        // = 39.77 give 5339. Eighths of the remainders give 4 and 6, and tenths of what is left
        // give 1 and 1, so the code is 53394611.
        val mesh = SvJapanMesh(SvPoint(35.6812, 139.7671), 3)
        assertEquals("53394611", mesh.code)
        // Level 1 is the first-level square, so the parent is the first four digits.
        assertEquals("5339", mesh.getParent(1).code)
    }

    @Test
    fun extractorGroupsStaysByWifiSimilarity() {
        val wifi = listOf(Wifi("a", "00:00:00:00:00:01", -50, 2400), Wifi("b", "00:00:00:00:00:02", -60, 2400))
        // Points are t minutes apart (t × 60000 ms), and all of them see the same two access
        // points.
        fun p(t: Long, acc: Float) = Point("u$t", t * 60_000, "STILL", 0.0, Gps(35.0, 139.0, acc, 0.0), wifi, emptyList())
        // Four similar points within minutes make one moment; its best-accuracy gps is kept.
        val rep = MomentExtractor.extract(listOf(p(0, 30f), p(1, 10f), p(2, 20f), p(3, 40f)))
        assertEquals(1, rep.size)
        // A lower accuracy value is better, so the 10f reading wins.
        assertEquals(10f, rep[0].gps!!.accuracy)
        // A gap of five minutes or more splits the measurement into separate segments.
        assertEquals(2, MomentExtractor.extract(listOf(p(0, 30f), p(10, 10f))).size)
    }

    @Test
    fun theAveragedPointLeavesTheMomentsOwnReadingsAsMeasured() {
        // Here t is in milliseconds, and each point sees one access point at the given signal
        // strength.
        fun p(t: Long, rssi: Int) = Point("u$t", t, "STILL", 0.0, null, listOf(Wifi("a", "00:00:00:00:00:01", rssi, 2400)), emptyList())
        val moment = Moment(listOf(p(0, -50), p(1, -60)))
        // The representative rssi is the mean, (−50 + −60) / 2 = −55.
        assertEquals(-55, AverageMomentVec().getRepPoint(moment)!!.wifi.single().rssi)
        // The second point still reads −60, so averaging does not write into the moment's own
        // points.
        assertEquals(-60, moment.points[1].wifi.single().rssi)
        // A second call gives the same −55, so nothing from the first call carries over.
        assertEquals(-55, AverageMomentVec().getRepPoint(moment)!!.wifi.single().rssi)
    }
}
