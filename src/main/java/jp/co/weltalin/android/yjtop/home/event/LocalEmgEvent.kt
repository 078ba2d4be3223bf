package jp.co.weltalin.android.yjtop.home.event

/** Asks the local emergency card to load again. */
class LocalEmgEvent
