/*
 * Represents a moment by its last point, or null when it has none.
 */
package jp.co.weltalin.storevisit.moment.vector

import jp.co.weltalin.storevisit.moment.common.entity.Point

/**
 * last point of the moment
 */
class SelectLastMomentVec : MomentVecAbstract() {
    override fun choosePoint(points: List<Point>): Point? {
        return  points.lastOrNull()
    }
}
