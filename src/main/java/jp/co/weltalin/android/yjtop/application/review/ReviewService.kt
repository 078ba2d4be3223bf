package jp.co.weltalin.android.yjtop.application.review

import io.reactivex.Single
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.Review

/** When and how often the store review is asked for (`v1/review`). */
class ReviewService(private val domainRegistry: DomainRegistry) {
    fun getReview(): Single<Review> = domainRegistry.apiRepository.getReview(domainRegistry.screenSizeService.isTablet)
}
