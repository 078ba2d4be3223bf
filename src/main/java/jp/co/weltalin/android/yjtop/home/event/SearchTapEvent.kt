package jp.co.weltalin.android.yjtop.home.event

/** Posted when a feed page's search box is tapped: the home opens the search screen. */
object SearchTapEvent
