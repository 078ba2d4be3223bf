package jp.co.weltalin.yconnect.core.ult

/** One link of a log section: its name (slk) and position. */
class UltItem(val slk: String?, val pos: String?)

/** One section of a page's link log: the section name and its links. */
class UltParameter(val sec: String?) {
    val slkPosList = mutableListOf<UltItem>()

    fun add(slk: String, pos: String) {
        slkPosList.add(UltItem(slk, pos))
    }
}
