package jp.co.weltalin.android.haas.data

/** Location opt-in of the signed-in user; a missing value counts as not opted in. */
internal data class OptinResponse(val optin: Boolean?)
