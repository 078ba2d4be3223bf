/*
 * Turns raw measurement points into representative points. The points are copied, sorted by time,
 * and split wherever neighbours are at least five minutes apart. Segments longer than two points
 * are grouped into moments. Every moment is then reduced to one point, and null results are
 * dropped.
 */
package jp.co.weltalin.storevisit.moment

import java.util.concurrent.TimeUnit

import jp.co.weltalin.storevisit.moment.common.entity.Moment
import jp.co.weltalin.storevisit.moment.common.entity.Point
import jp.co.weltalin.storevisit.moment.grouping.Grouping
import jp.co.weltalin.storevisit.moment.grouping.GroupingMomentLogic
import jp.co.weltalin.storevisit.moment.vector.AverageMomentVec
import jp.co.weltalin.storevisit.moment.vector.MomentVec

object MomentExtractor {
    private val grouping: Grouping = GroupingMomentLogic()
    private val momentVec: MomentVec = AverageMomentVec()
    private val FIVE_MINUTES = TimeUnit.MINUTES.toMillis(5)

    /**
     * A gap of at least five minutes closes the current segment, so times 0, 1 and 7 minutes give
     * [0, 1] and [7]. Empty input yields one empty segment.
     */
    internal fun createSegmentList(pointList: List<Point>): List<List<Point>> {
        var i = 0
        val momentList = mutableListOf<List<Point>>()
        pointList.forEachIndexed { idx, point ->
            if (idx < pointList.size - 1 &&
                pointList[idx + 1].time - point.time >= FIVE_MINUTES) {
                momentList += pointList.subList(i, idx+1)
                i = idx + 1
            }
        }
        // The last segment is added here because no gap follows the final point.
        momentList += pointList.subList(i, pointList.size)
        return momentList
    }

    fun extract(measurement: List<Point>): List<Point> {
        return measurement
            .map { it.copy() }
            .sortedBy { it.time }
            .let { createSegmentList(it) }
            .map { points ->
                when (points.size > 2) {
                    true ->  grouping.generateMoment(points)
                    // Segments of one or two points skip grouping, and each point becomes its own
                    // moment.
                    false -> points.map { point -> Moment(listOf(point)) }
                }
            }
            .flatten()
            .mapNotNull { moment -> momentVec.getRepPoint(moment) }
    }
}
