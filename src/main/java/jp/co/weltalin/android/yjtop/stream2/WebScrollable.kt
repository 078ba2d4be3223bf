package jp.co.weltalin.android.yjtop.stream2

/** A feed page that shows a web page: the home asks whether it is scrolled down and scrolls it back. */
interface WebScrollable {
    fun isWebViewScrolled(): Boolean

    fun scrollWebViewTo(y: Int)
}
