package jp.co.weltalin.shared.analytics.link

/**
 * A feature of the link logs (Assist, NoticeList, ...): makes the scope that collects the
 * parameters one log of that feature carries.
 */
interface FeatureBuilder<S : LinkScope> {
    fun builder(): S
}

/**
 * Collects one log's parameters, in the order they are set; a key set again keeps its last value.
 */
open class LinkScope {
    private val values = linkedMapOf<String, String>()

    val params: Map<String, String>
        get() = values

    protected fun put(key: String, value: String) {
        values[key] = value
    }

    protected fun put(key: String, value: Boolean) = put(key, if (value) "1" else "0")
}
