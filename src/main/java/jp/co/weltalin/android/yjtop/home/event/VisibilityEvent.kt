package jp.co.weltalin.android.yjtop.home.event

/** Posted when a feed page comes into ([isVisible]) or leaves the user's sight. */
data class VisibilityEvent(val isVisible: Boolean)
