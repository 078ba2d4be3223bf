package jp.co.weltalin.android.yjtop.domain.search

import android.net.Uri

/**
 * The address of a search results page: a vertical's base address ([Category.url]) with the encoding
 * (`ei`), where the search came from (`fr`) and the query (`p`).
 */
class SearchUrlBuilder {
    private var baseUrl = Category.WEB.url
    private var encoding: String? = null
    private var fr: String? = null
    private var query: String? = null

    fun baseUrl(url: String) = apply { baseUrl = url }

    fun encoding(encoding: String) = apply { this.encoding = encoding }

    /** The `fr` parameter. */
    fun param(fr: String) = apply { this.fr = fr }

    fun query(query: String?) = apply { this.query = query }

    fun build(): String = Uri.parse(baseUrl).buildUpon().apply {
        encoding?.let { appendQueryParameter("ei", it) }
        fr?.let { appendQueryParameter("fr", it) }
        appendQueryParameter("p", query.orEmpty())
    }.build().toString()
}
