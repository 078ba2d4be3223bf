package jp.co.weltalin.android.yjtop.search.searchbottomsheet

import android.net.Uri

/**
 * A direct link of an article: its word (`highlightWord`) and the word's results page (`highlightUrl`,
 * marked with the article's `fr3`). Reading a link that is no hierarchical URI throws.
 */
class DirectLinkParser(directLinkUrl: String) {
    private val uri = Uri.parse(directLinkUrl)

    val highlightWord: String = uri.getQueryParameter("highlightWord").orEmpty()

    val highlightUrl: String = uri.getQueryParameter("highlightUrl")
        ?.let { Uri.parse(it).buildUpon().appendQueryParameter("fr3", "yjapp_and_pac").toString() }.orEmpty()

    /** Both the word and its page are given. */
    val isValid: Boolean get() = highlightWord.isNotBlank() && highlightUrl.isNotBlank()
}
