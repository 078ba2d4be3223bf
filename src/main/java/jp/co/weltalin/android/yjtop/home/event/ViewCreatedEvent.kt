package jp.co.weltalin.android.yjtop.home.event

/** Posted when a feed page has made its views. */
object ViewCreatedEvent
