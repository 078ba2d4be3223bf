package jp.co.weltalin.android.yjtop.application.review

import java.util.Calendar
import jp.co.weltalin.android.yjtop.domain.model.Review
import jp.co.weltalin.android.yjtop.domain.repository.preference2.ReviewPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.util.Clock
import kotlin.random.Random

/** Whether the store review dialog is shown now for the served [Review] conditions. */
interface ReviewDisplayChecker {
    fun shouldShow(review: Review): Boolean
}

/** The hours of the day the review may be asked for: from [Review.getTimeFrom] up to [Review.getTimeUntil]. */
class ReviewDisplayTerm {
    fun contains(review: Review, hourOfDay: Int): Boolean = hourOfDay >= review.timeFrom && hourOfDay < review.timeUntil
}

/**
 * Shown when the user has not answered a review dialog yet, the app was launched at least the served number
 * of times, the hour is within the served term, and the served probability (percent) draws it.
 */
class DefaultReviewDisplayChecker(
    private val clock: Clock,
    private val term: ReviewDisplayTerm,
    private val preference: ReviewPreferenceRepository,
    private val random: Random = Random.Default
) : ReviewDisplayChecker {
    override fun shouldShow(review: Review): Boolean {
        val hour = Calendar.getInstance().apply { timeInMillis = clock.now() }.get(Calendar.HOUR_OF_DAY)
        return !preference.isSuppressed() && preference.getLaunchCount() >= review.launchCount &&
            term.contains(review, hour) && random.nextInt(100) < review.prob
    }
}

/** Counts a launch of the home for the review conditions. */
class DisplayCheckerImpl(private val clock: Clock, private val preference: ReviewPreferenceRepository) {
    fun update() {
        preference.setLaunchCount(preference.getLaunchCount() + 1)
        preference.saveLaunchTime(clock.now())
    }
}
