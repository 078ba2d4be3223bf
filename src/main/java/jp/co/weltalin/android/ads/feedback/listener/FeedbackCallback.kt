package jp.co.weltalin.android.ads.feedback.listener

/** The info icon's side of an open feedback popup (see [FeedbackManager]). */
interface FeedbackCallback {
    /** The popup closed with this message for the ad (null: the ad stays). */
    fun onPopupClosed(message: String?)

    /** The user chose the ad settings: the opt-out page to open. */
    fun onPopupEvent(optoutUrl: String?)
}
