package jp.co.weltalin.android.yjtop.servicelogger

/** The links of a list's rows, by position, made anew from the rows whenever the list changes. */
class LinkStore {

    private var links: List<LinkGroup> = emptyList()

    fun <T> update(items: List<T>, create: (T) -> LinkGroup) {
        links = items.map(create)
    }

    /** As [update], with each item's place; an item that [create] gives no links (null) has none. */
    fun <T> update(items: List<T>, create: (T, Int) -> LinkGroup?) {
        links = items.mapIndexed { i, item -> create(item, i) ?: LinkGroup.of() }
    }

    /** The links of a list's top marker row (the buzz page's top, viewed with the list). */
    fun createDummyTopLinks(): LinkGroup = LinkGroup.of(LinkLog("toplink2nd", "top"))

    fun links(): List<LinkGroup> = links
}
