/*
 * Represents a moment by its first point, or null when it has none.
 */
package jp.co.weltalin.storevisit.moment.vector

import jp.co.weltalin.storevisit.moment.common.entity.Point

/**
 * first point of the moment
 */
class SelectFirstMomentVec : MomentVecAbstract() {
    override fun choosePoint(points: List<Point>): Point? {
        return points.firstOrNull()
    }
}
