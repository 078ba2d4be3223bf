package jp.co.weltalin.android.ads.omsdk

import java.io.Serializable

/** A viewability verification script an ad asks to be loaded with it. */
data class VerificationScript(val url: String, val vendorKey: String?, val params: String?) : Serializable
