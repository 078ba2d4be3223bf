package jp.co.weltalin.android.ads.feedback.listener

/** The block page's choices. */
interface BlockPopupCallback {
    fun onCancel()
    fun onSetting()
    fun onOpinion()
    fun onHidden()
}

/** The survey page's choices; onAnswer gets the chosen item's index. */
interface EnqueteAnswerCallback {
    fun onCancel()
    fun onSetting()
    fun onAnswer(index: Int)
}

/** The error page's close button. */
interface CloseCallback {
    fun onClose()
}

/**
 * What the ad that opened the popup hears when it closes: the message to show in place of the ad
 * (null: the ad stays), and the opt-out page to open when the user chose the ad settings.
 */
interface FeedbackListener {
    fun onMessage(message: String?)
    fun onReport(url: String?)
}
