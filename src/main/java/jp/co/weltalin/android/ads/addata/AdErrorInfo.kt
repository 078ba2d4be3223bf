package jp.co.weltalin.android.ads.addata

/** Why no ad came: a [jp.co.weltalin.android.ads.data.YJAdErrorCode] code (or -1) and its message. */
data class AdErrorInfo(val code: Int, val message: String?)
