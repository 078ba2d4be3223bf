package jp.co.weltalin.android.yjtop.common

/** What the privacy-policy agreement modal reports to the home while it runs. */
interface PpaModalListener {
    fun onShown()
    fun onAgreementResult(result: Boolean)
    /** The modal ended: [result] whether it was shown and answered. */
    fun onClosed(result: Boolean)
    fun onLog(event: String, data: HashMap<String, String>)
}
