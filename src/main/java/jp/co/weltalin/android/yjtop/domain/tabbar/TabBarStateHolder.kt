package jp.co.weltalin.android.yjtop.domain.tabbar

/**
 * When the user last picked a bottom tab and when the tab badges were last cleared, for as long
 * as the process lives (0 = not yet).
 */
class TabBarStateHolder {

    var lastSelectedAt: Long = 0L
        private set

    var lastClearedAt: Long = 0L
        private set

    fun recordSelection(time: Long) {
        lastSelectedAt = time
    }

    fun recordClearedAt(time: Long) {
        lastClearedAt = time
    }
}
