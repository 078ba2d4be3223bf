package jp.co.weltalin.android.yjtop.domain.search

import android.net.Uri

/**
 * The address of a search results page: a vertical's base address ([Category.url]) with the encoding
 * (`ei`), where the search came from (`fr`, `fr2`) and the query (`p`). The search screen adds how the
 * word was chosen: typed text before a suggestion or history entry was picked (`iq`), that entry's
 * position (`aq`), the suggestion answer's id (`ai`), the source (`src`: assist, history, autofill,
 * voice), the time since the screen was shown (`et`, ms), a search from the browser (`bs`) and the
 * pickup ranking filter of voice suggestions (`krf`). `aq` and `ai` are the names the suggest page
 * uses; the other names are ours.
 *
 * [useSync] is what the callers pass (login or voice state); nothing in the tree says it changes the address.
 */
class SearchUrlBuilder @JvmOverloads constructor(@Suppress("unused") private val useSync: Boolean = false) {
    private var baseUrl = Category.WEB.url
    private var encoding: String? = null
    private var fr: String? = null
    private var query: String? = null
    private val extra = linkedMapOf<String, String>()

    fun baseUrl(url: String) = apply { baseUrl = url }

    fun encoding(encoding: String) = apply { this.encoding = encoding }

    /** The `fr` parameter. */
    fun param(fr: String?) = apply { this.fr = fr }

    fun query(query: String?) = apply { this.query = query }

    fun fr2(fr2: String) = apply { put("fr2", fr2) }

    fun elapsedTime(millis: Long) = apply { put("et", millis.toString()) }

    fun setSuggestId(id: String?) = apply { put("ai", id) }

    fun setInputQuery(query: String?) = apply { put("iq", query) }

    fun setPosition(position: Int) = apply { put("aq", position.toString()) }

    fun setAssist() = apply { put("src", "assist") }

    fun setHistory() = apply { put("src", "history") }

    fun setAutofill() = apply { put("src", "autofill") }

    fun setVoice() = apply { put("src", "voice") }

    fun setBrowserSearch() = apply { put("bs", "1") }

    fun enablePickupRankingFilter() = apply { put("krf", "1") }

    /** Forgets how the last word was chosen (everything but base, encoding, `fr`, query and `fr2`). */
    fun reset() = apply { extra.keys.retainAll(setOf("fr2")) }

    private fun put(key: String, value: String?) {
        if (value.isNullOrEmpty()) extra.remove(key) else extra[key] = value
    }

    fun build(): String = Uri.parse(baseUrl).buildUpon().apply {
        encoding?.let { appendQueryParameter("ei", it) }
        fr?.let { appendQueryParameter("fr", it) }
        extra.forEach { (k, v) -> appendQueryParameter(k, v) }
        appendQueryParameter("p", query.orEmpty())
    }.build().toString()
}
