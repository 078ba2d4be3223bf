package jp.co.weltalin.android.yjtop.home.event

/** The home screen was pulled to refresh: the parts shown on it load again. */
class RefreshEvent
