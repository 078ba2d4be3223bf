/*
 * Picks index size / 2, the later middle for even sizes, and null when empty.
 */
package jp.co.weltalin.storevisit.moment.vector

import jp.co.weltalin.storevisit.moment.common.entity.Point

/**
 * middle point of the moment
 */
class SelectMiddleMomentVec : MomentVecAbstract() {
    override fun choosePoint(points: List<Point>): Point? {
        return  points.getOrNull(points.size / 2)
    }
}
