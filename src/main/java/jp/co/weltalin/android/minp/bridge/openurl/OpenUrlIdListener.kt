package jp.co.weltalin.android.minp.bridge.openurl

/**
 * A screen of the URL viewer that handles the back key itself.
 */
interface OpenUrlIdListener {
    fun onBackPressed()
}
