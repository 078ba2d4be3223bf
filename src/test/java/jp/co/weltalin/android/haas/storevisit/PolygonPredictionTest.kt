/*
 * Checks polygon prediction, which picks the shape covering the largest share of a GPS fix's
 * accuracy circle. The share is returned as accuracy, from 0 to 1. The state object is a stub that
 * records every status passed to changeStatus in reported. This lets the last test confirm that
 * bad WKT is reported rather than thrown.
 */
package jp.co.weltalin.android.haas.storevisit

import jp.co.weltalin.android.haas.storevisit.common.util.HaasSdkSvState
import jp.co.weltalin.android.haas.storevisit.common.util.SvPolygonStatusType
import jp.co.weltalin.android.haas.storevisit.predict.common.model.GpsData
import jp.co.weltalin.android.haas.storevisit.predict.polygon.data.PredictionRepository
import jp.co.weltalin.android.haas.storevisit.predict.polygon.model.PoiShapeData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import jp.co.weltalin.android.haas.util.ServiceType
import java.util.Locale

class PolygonPredictionTest {

    private val reported = mutableListOf<SvPolygonStatusType>()
    /**
     * Only changeStatus does anything here; the other members are fixed values that the prediction
     * can read.
     */
    private val state = object : HaasSdkSvState {
        override val listener = null
        override val service = ServiceType.PredictEdgeWorker
        override val stateId = 1
        override var svSendSuccessAny = false
        override fun changeStatus(type: SvPolygonStatusType) {
            reported += type
        }
    }
    private val repository = PredictionRepository(state)

    // a fix at (lng 139.7, lat 35.68) with 20 m accuracy
    private val gps = GpsData(0L, 35.68, 139.7, 20f, 0.0, 0f)

    @Test
    fun theShapeCoveringMostOfTheAccuracyCircleWins() {
        val covering = PoiShapeData("inside", "POLYGON((139.69 35.67, 139.71 35.67, 139.71 35.69, 139.69 35.69, 139.69 35.67))")
        // covers the eastern half of the circle only
        val half = PoiShapeData("half", "POLYGON((139.7 35.67, 139.71 35.67, 139.71 35.69, 139.7 35.69, 139.7 35.67))")
        // The covering square spans 0.02 degrees each way, far wider than a 20 m circle. The half
        // square starts exactly at the fix's longitude 139.7. Listing half first shows that the
        // winner is picked by coverage, not by list order.
        val result = repository.predict(gps, listOf(half, covering))!!
        assertEquals("inside", result.gid)
        assertEquals(1.0, result.accuracy, 1e-4)

        val halfOnly = repository.predict(gps, listOf(half))!!
        // With only the half square, about 0.5 of the circle is covered; the 0.05 tolerance allows
        // for how the circle's area is measured.
        assertEquals(0.5, halfOnly.accuracy, 0.05)
    }

    @Test
    fun aCommaDecimalLocaleStillPredicts() {
        val locale = Locale.getDefault()
        // The German locale writes decimals with a comma, so prediction must not depend on the
        // default locale when reading or writing numbers. The finally block restores the locale
        // for the other tests.
        Locale.setDefault(Locale.GERMANY)
        try {
            val covering = PoiShapeData("inside", "POLYGON((139.69 35.67, 139.71 35.67, 139.71 35.69, 139.69 35.69, 139.69 35.67))")
            assertEquals("inside", repository.predict(gps, listOf(covering))?.gid)
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun noOverlapGivesAnEmptyIdAndBadWktIsReported() {
        // The far ring lies about 0.3 degrees away and cannot touch the circle. The POINT text is
        // not a polygon at all.
        val far = PoiShapeData("far", "POLYGON((140.0 36.0, 140.1 36.0, 140.1 36.1, 140.0 36.0))")
        val broken = PoiShapeData("broken", "POINT(1 2)")
        val result = repository.predict(gps, listOf(far, broken))!!
        // With no overlap the result is still non-null, but its gid is empty and its accuracy is
        // 0.
        assertEquals("", result.gid)
        assertEquals(0.0, result.accuracy, 0.0)
        assertTrue(SvPolygonStatusType.EventInvalidWKT in reported)
    }
}
