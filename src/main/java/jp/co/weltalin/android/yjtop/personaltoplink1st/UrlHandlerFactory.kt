package jp.co.weltalin.android.yjtop.personaltoplink1st

import android.content.Context
import jp.co.weltalin.android.commonbrowser.util.UrlClassifier
import jp.co.weltalin.android.yjtop.application.crossuse.CrossUseListener
import jp.co.weltalin.android.yjtop.domain.browser.util.UrlHandler

/** Makes the personal top link's presenter and the handler of its link (apps and stores outside the browser). */
interface UrlHandlerFactory {
    fun createPresenter(view: TopLinkView2, crossUseListener: CrossUseListener?): TopLinkPresenter

    fun createUrlHandler(context: Context): UrlHandler
}

class DefaultUrlHandlerFactory : UrlHandlerFactory {
    override fun createPresenter(view: TopLinkView2, crossUseListener: CrossUseListener?) = TopLinkPresenter(view, crossUseListener)

    override fun createUrlHandler(context: Context) = UrlHandler(urlClassifier = UrlClassifier(context), context = context)
}
