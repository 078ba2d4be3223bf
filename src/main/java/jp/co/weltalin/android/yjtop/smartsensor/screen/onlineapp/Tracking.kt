package jp.co.weltalin.android.yjtop.smartsensor.screen.onlineapp

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent

/** Events of the online application's dialogs and FAQ that belong to no page view. */
object Tracking {
    fun backPressed() = event("back")
    fun signDialogShow() = event("sign_dialog")
    fun signSubmit() = event("sign_submit")
    fun readingCancel() = event("reading_cancel")
    fun faqItem(isExpanded: Boolean, pos: Int) =
        CustomEvent.create("onlineapp_faq", mapOf("act" to if (isExpanded) "close" else "open", "pos" to pos.toString()))

    private fun event(action: String) = CustomEvent.create("onlineapp_sign", mapOf("act" to action))
}
