package jp.co.weltalin.android.yjtop.home.event

/** Posted when the tool strip kept the account's locations anew with another main one: Home picks its tabs' pages again. */
class LocationChangedEvent
