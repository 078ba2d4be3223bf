package jp.co.weltalin.android.yjtop.common.url

import android.net.Uri
import jp.co.weltalin.android.yjtop.externalboot.ExternalBootUri

/** Reads what a link of the app's promotions opens. */
class LinkParser {
    fun parse(url: String): Link = Link(Uri.parse(url))

    class Link(val uri: Uri) {
        /** The app's own link to a stream tab of the home (`yjand://tab?tab=…`). */
        fun isStreamTabLink(): Boolean = ExternalBootUri.isHomeTab(uri)
    }
}
