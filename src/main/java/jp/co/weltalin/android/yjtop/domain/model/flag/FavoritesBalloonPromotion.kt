/*
 * Gates the favorites balloon. The Flag-based override always returns false, so only the
 * two-argument overload can return true. That overload needs either reconstruction bucket pattern
 * to be active, no emergency or tutorial balloon showing, and a balloon status not yet expired at
 * the current time.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag

import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.balloon.status.BalloonStatus
import jp.co.weltalin.android.yjtop.domain.bucket.LifetoolReconstructionBucket

class FavoritesBalloonPromotion(
    domainRegistry: DomainRegistry,
    private val balloonStatus: BalloonStatus
) : Promotion() {

    private val bucketService = domainRegistry.bucketService

    override fun isShowable(flag: Flag): Boolean = false

    fun isShowable(isAnyEmgShowing: Boolean, isTutorialBalloonShowing: Boolean): Boolean {
        return when {
            bucketService.isActive(LifetoolReconstructionBucket.PATTERN_1).not()
                && bucketService.isActive(LifetoolReconstructionBucket.PATTERN_2).not() -> false
            // Another balloon or emergency display on screen takes priority over this one.
            isAnyEmgShowing || isTutorialBalloonShowing -> false
            else -> balloonStatus.isExpired(System.currentTimeMillis()).not()
        }
    }
}
