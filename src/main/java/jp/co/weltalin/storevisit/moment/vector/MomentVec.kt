package jp.co.weltalin.storevisit.moment.vector

import jp.co.weltalin.storevisit.moment.common.entity.Moment
import jp.co.weltalin.storevisit.moment.common.entity.Point

/** Chooses the point that represents a moment. */
interface MomentVec {
    fun getRepPoint(moment: Moment): Point?
}
