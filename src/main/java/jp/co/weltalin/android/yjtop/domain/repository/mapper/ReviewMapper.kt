/*
 * Copies the result's prob, timeFrom, timeUntil and launchCount into Review in that order, with no
 * defaults or checks.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.Review
import jp.co.weltalin.android.yjtop.network.api.json.ReviewJson

class ReviewMapper : Function<ReviewJson, Review> {
    override fun apply(json: ReviewJson): Review = json.resultSet.result.let {
        Review(it.prob, it.timeFrom, it.timeUntil, it.launchCount)
    }
}
