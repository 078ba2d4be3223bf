package jp.co.weltalin.android.yjtop.domain.model

import jp.co.weltalin.android.yjtop.domain.util.DateTime

/** A page the browser shows often: its last visit and its (decaying) visit count. */
data class MostVisited(val id: Long, val title: String, val url: String, val timestamp: DateTime, val count: Double)
