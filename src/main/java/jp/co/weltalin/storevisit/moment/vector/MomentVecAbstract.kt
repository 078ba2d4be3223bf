/*
 * getRepPoint hands the moment's points to choosePoint, which each subclass overrides to pick the
 * representative point or null.
 */
package jp.co.weltalin.storevisit.moment.vector

import jp.co.weltalin.storevisit.moment.common.entity.Moment
import jp.co.weltalin.storevisit.moment.common.entity.Point

abstract class MomentVecAbstract: MomentVec {
    internal abstract fun choosePoint(points: List<Point>): Point?

    override fun getRepPoint(moment: Moment): Point? {
        return choosePoint(moment.points)
    }
}
