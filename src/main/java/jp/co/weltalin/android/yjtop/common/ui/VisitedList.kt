package jp.co.weltalin.android.yjtop.common.ui

/**
 * The links the user has opened (articles, pages, pushes), so lists can show them as read. Keys are
 * made by [toKey] from a URL or an article id; the [MAX_SIZE] most recently opened are kept for the
 * life of the process.
 */
class VisitedList private constructor() {

    private val keys = object : LinkedHashMap<String, Boolean>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Boolean>?) = size > MAX_SIZE
    }

    /** Marks [key] as opened; an empty key is ignored. */
    @Synchronized
    fun add(key: String) {
        if (key.isNotEmpty()) keys[key] = true
    }

    @Synchronized
    fun isVisited(key: String): Boolean = keys.containsKey(key)

    companion object {
        const val MAX_SIZE = 500

        private val instance = VisitedList()

        @JvmStatic
        fun getInstance(): VisitedList = instance

        /** The key of a URL or an id: without its fragment, so a page opened at an anchor counts as the page. */
        @JvmStatic
        fun toKey(value: String): String = value.substringBefore('#')
    }
}
