package jp.co.weltalin.android.yjtop.stream2.extension

import android.content.Context
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.stream2.BaseItemAdapter
import jp.co.weltalin.android.yjtop.stream2.ads.AdEventHandler
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityAdapterHost
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityArticleCreator
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityListener
import jp.co.weltalin.android.yjtop.stream2.toplink2nd.ItemBinder

/** Makes the extension tab's list parts: its options and its rows' module for the tab [tabId]. */
interface ExtensionModule {
    fun adapterOptions(): BaseItemAdapter.Options

    fun createPresenter(
        view: ComicListener,
        topLink2ndView: ItemBinder,
        ydnView: AdEventHandler,
        quriosityArticleView: QuriosityListener,
        conceptView: QuriosityAdapterHost,
        context: Context,
        tabId: String
    ): ExtensionAdapterPresenter
}

class DefaultExtensionModule : ExtensionModule {
    override fun adapterOptions() = BaseItemAdapter.Options()

    override fun createPresenter(
        view: ComicListener,
        topLink2ndView: ItemBinder,
        ydnView: AdEventHandler,
        quriosityArticleView: QuriosityListener,
        conceptView: QuriosityAdapterHost,
        context: Context,
        tabId: String
    ) = ExtensionAdapterPresenter(view, topLink2ndView, ydnView, quriosityArticleView, conceptView, context,
        ExtensionComparator(), QuriosityArticleCreator(), DomainRegistry.getInstance().loginService,
        DomainRegistry.getInstance().screenSizeService, tabId)
}

/** The extension tab's list as its comic and sports rows and its module see it ([ExtensionAdapter]). */
interface ComicListener {
    fun onComicContentsClicked(item: ComicItem, contentsIndex: Int)
    fun onSportsItemClicked(item: SportsNaviNpbItem)
    /** Every row is drawn anew (the font size changed). */
    fun onReload()
    /** The row at [position] is drawn anew (an ad of it was muted). */
    fun onLoadMore(position: Int)
}
