/*
 * Turns the follow check answer into FollowCheckStatus, with one Entity per JSON entity, in order,
 * holding its id and follow flag.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.FollowCheckStatus
import jp.co.weltalin.android.yjtop.network.api.json.FollowCheckStatusJson

class FollowCheckStatusMapper : Function<FollowCheckStatusJson, FollowCheckStatus> {
    /**
     * An empty entity list gives a status with no entities.
     */
    override fun apply(json: FollowCheckStatusJson): FollowCheckStatus =
        FollowCheckStatus(json.entity.map { FollowCheckStatus.Entity(it.entityId, it.isFollow) })
}
