package jp.co.weltalin.android.yjtop.home.event

/** Posted when a part of the home starts loading its [type]. */
class LoadEventMessage(type: Type) : LoadEvent(type)
