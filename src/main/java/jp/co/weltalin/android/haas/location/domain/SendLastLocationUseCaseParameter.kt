package jp.co.weltalin.android.haas.location.domain

/** The service key the last location is sent under. */
internal data class SendLastLocationUseCaseParameter(val serviceKey: String)
