package jp.co.weltalin.yconnect.core.ult

/** One section of a page's link log: the section name and its links (slk) with positions. */
class UltParameter(val sec: String?) {
    class SlkPos(val slk: String?, val pos: String?)

    val slkPosList = mutableListOf<SlkPos>()

    fun add(slk: String, pos: String) {
        slkPosList.add(SlkPos(slk, pos))
    }
}
