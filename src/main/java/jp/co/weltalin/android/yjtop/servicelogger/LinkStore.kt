package jp.co.weltalin.android.yjtop.servicelogger

/** The links of a list's rows, by position, made anew from the rows whenever the list changes. */
class LinkStore {

    private var links: List<LinkGroup> = emptyList()

    fun <T> update(items: List<T>, create: (T) -> LinkGroup) {
        links = items.map(create)
    }

    fun links(): List<LinkGroup> = links
}
