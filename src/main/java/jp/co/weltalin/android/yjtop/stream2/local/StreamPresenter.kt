package jp.co.weltalin.android.yjtop.stream2.local

/** A tab page's presenter as its fragment runs it. */
interface StreamPresenter {
    val screenId: String
    fun onStart()
    fun onResume()
    fun onPause()
    fun clearToolContents()
    fun dispose()
}
