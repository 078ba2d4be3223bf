package jp.co.weltalin.android.yjtop.domain.model

/** The text an in-feed ad's place shows once the user muted the ad. */
data class AdMuteText(val text: String)
