package jp.co.weltalin.android.yjtop.pacific

import android.webkit.WebView
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogger
import jp.co.weltalin.android.yjtop.domain.model.PacificArticle
import jp.co.weltalin.android.yjtop.domain.model.PacificArticleOffset
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent

/**
 * The user-action logs of an article or video screen, sent by [UserActionLogger]; none is sent between [stop]
 * (a sheet opened over the screen) and [start].
 */
class DetailEventLogger {

    private var stopped = false

    fun start() {
        stopped = false
    }

    fun stop() {
        stopped = true
    }

    fun send(event: CustomEvent) {
        if (!stopped) UserActionLogger.send(event)
    }

    /**
     * How far the article's body ([offset]: its top and bottom in the page) has been read, in percent,
     * with the page's view [event]; without a header the body starts at the page's top.
     */
    fun sendScrollLog(webView: WebView, event: CustomEvent, offset: PacificArticleOffset, showHeader: Boolean) {
        val top = if (showHeader) offset.top else 0
        val height = offset.bottom - top
        val read = webView.scrollY + webView.height - top
        val depth = if (height <= 0) 100 else (read * 100 / height).coerceIn(0, 100)
        send(event.copy(params = event.params + ("depth" to depth.toString())))
    }

    /** A video screen's event: the video article, its page type and section. */
    fun send(article: PacificArticle, pageType: String, sec: String) =
        send(CustomEvent("video", mapOf("cid" to article.contentId, "pagetype" to pageType, "sec" to sec)))

    fun sendScrollLog(webView: WebView, article: PacificArticle, pageType: String, sec: String) =
        send(CustomEvent("videoScroll", mapOf("cid" to article.contentId, "pagetype" to pageType, "sec" to sec, "y" to webView.scrollY.toString())))
}
