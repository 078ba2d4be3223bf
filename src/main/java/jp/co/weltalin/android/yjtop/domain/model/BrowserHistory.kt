package jp.co.weltalin.android.yjtop.domain.model

import jp.co.weltalin.android.yjtop.domain.util.DateTime

/** A page the browser showed, with the time it was shown; a section row heads the pages of one day (its title). */
data class BrowserHistory(
    val id: Long,
    val title: String,
    val url: String,
    val timestamp: DateTime,
    val isSection: Boolean = false,
)
