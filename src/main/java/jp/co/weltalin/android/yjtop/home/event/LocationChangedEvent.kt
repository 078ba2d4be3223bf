package jp.co.weltalin.android.yjtop.home.event

/** Posted when the user's stored areas changed (read again by the tool strip). */
class LocationChangedEvent
