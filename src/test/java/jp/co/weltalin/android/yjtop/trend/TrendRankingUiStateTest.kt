/*
 * Builds a ranking state whose next update is a set number of seconds from the current clock, and
 * checks the countdown text and whether an update is offered, before and after that time.
 */
package jp.co.weltalin.android.yjtop.trend

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class TrendRankingUiStateTest {

    /**
     * Every field but nextUpdateTimeSeconds is empty or does nothing, so only the update time can
     * change the results.
     */
    private fun ranking(nextUpdateTimeSeconds: Long) = TrendRankingUiState.RankingUiState(
        chart = null,
        lastUpdateTimeSeconds = 0,
        nextUpdateTimeSeconds = nextUpdateTimeSeconds,
        updateClicked = {},
        searchWords = emptyList(),
        helpLink = TrendRankingUiState.RankingUiState.HelpLink("https://help.example/") {},
    )

    @Test
    fun theCountdownShowsUncappedMinutesAndStopsAtZeroWhenTheUpdateIsDue() {
        val nowSeconds = System.currentTimeMillis() / 1000
        // 3725 seconds is 62 minutes 5 seconds. The extra second covers the clock ticking before
        // the text is formatted, so the text is "62:05" or "62:06". Only the "62:0" prefix is
        // checked. The minutes go past 59 rather than rolling into hours.
        val later = ranking(nowSeconds + 3725 + 1)
        // Five seconds past due: the countdown stops at "0:00" rather than going negative, and an
        // update becomes available.
        val due = ranking(nowSeconds - 5)

        assertTrue(later.remainingTimeDisplayText().startsWith("62:0"))
        assertFalse(later.updateAvailable())
        assertEquals("0:00", due.remainingTimeDisplayText())
        assertTrue(due.updateAvailable())
    }
}
