package jp.co.weltalin.storevisit.moment.common.entity

/** A moment: the points measured while the user stayed in one place. */
interface MomentInterface<T : PointInterface> {
    val points: List<T>
}
