package jp.co.weltalin.android.ads.listener

/** What the ad hears from its info icon. */
interface IconViewListener {
    /** The feedback popup is about to open. */
    fun onPopupOpen()

    /** The popup closed; message is what to show in place of the ad (null: the ad stays). */
    fun onPopupClosed(message: String?)

    /** The user chose the ad settings in the popup: open the opt-out page. */
    fun onPopupEvent(optoutUrl: String?)

    /** The icon has no popup: open the opt-out page. */
    fun onOptout(optoutUrl: String?)
}
