package jp.co.weltalin.android.yjtop.servicelogger.screen.home

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/**
 * The log of the pickup ranking (section `krank`) under the screen it is shown on: each word shown and
 * the word tapped, at its rank (1 to 9).
 */
class PickupRankingStore : ScreenModule() {

    fun view() = Views()

    fun click() = Clicks()

    inner class Views {
        /** The word at the zero-based [position] of the list. */
        fun word(position: Int, word: String): ViewLog =
            ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create(SEC, SLK, (position + 1).toString(), mapOf("word" to word)))
    }

    inner class Clicks {
        fun word(rank: Int): ClickLog = ClickLog.create(getSpaceId(), getPageParams(), LinkLog.create(SEC, SLK, rank.toString()))
    }

    private companion object {
        const val SEC = "krank"
        const val SLK = "word"
    }
}
