package jp.co.weltalin.android.commonbrowser.util

/** URLs as the browser's address bar shows them. */
object UrlUtil {

    /** On a narrow bar ([isSmartPhone]) the URL without its http(s) scheme, else the whole URL. */
    @JvmStatic
    fun toDisplayUrl(url: String, isSmartPhone: Boolean): String =
        if (isSmartPhone) url.replaceFirst(Regex("^https?://", RegexOption.IGNORE_CASE), "") else url
}
