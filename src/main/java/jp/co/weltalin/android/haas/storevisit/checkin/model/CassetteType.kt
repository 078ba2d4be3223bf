package jp.co.weltalin.android.haas.storevisit.checkin.model

/**
 * Check-in cassette (campaign slot) kind; [value] is what the check-in API and the worker's input
 * data carry.
 */
enum class CassetteType(val value: String) {
    Super("super"),
    Experiment("experiment")
}
