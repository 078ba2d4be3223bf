package jp.co.weltalin.android.yjtop.domain.analysis

/** The events the app reports to Firebase Analytics, by their event names. */
enum class FirebaseEvent(val eventName: String) {
    SESSION("session"),
    SESSION_NEW("session_new"),
    SEARCH("search"),
    TIMELINE("timeline")
}
