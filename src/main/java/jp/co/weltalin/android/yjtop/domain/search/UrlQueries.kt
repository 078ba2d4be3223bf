package jp.co.weltalin.android.yjtop.domain.search

import android.net.Uri

/** The text the search box shows for a page: a results page's query (`p`), any other page's address. */
object UrlQueries {

    /** [loggedOut] is what the caller knows of the login; nothing in the tree says it changes the text. */
    @JvmStatic
    fun build(url: String, @Suppress("UNUSED_PARAMETER") loggedOut: Boolean): String =
        if (Category.fromUrl(url) == Category.UNKNOWN) url else Uri.parse(url).getQueryParameter("p").orEmpty()
}
