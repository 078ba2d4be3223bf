/*
 * Builds the local list's module: the adapter's options and the row source. The default makes a
 * LocalAdapterPresenter over the given view callbacks and context. It also passes a new
 * LocalComparator for the row order, a QuriosityArticleCreator for filtering articles and a
 * LocalService for the area jis.
 */
package jp.co.weltalin.android.yjtop.stream2.local

import android.content.Context
import jp.co.weltalin.android.yjtop.application.stream.LocalService
import jp.co.weltalin.android.yjtop.stream2.BaseItemAdapter
import jp.co.weltalin.android.yjtop.stream2.ads.AdEventHandler
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityAdapterHost
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityArticleCreator
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityListener
import jp.co.weltalin.android.yjtop.stream2.toplink2nd.ItemBinder

/** Makes the local tab's list parts: its options and its rows' module for the area [jis]. */
interface LocalModule {
    fun adapterOptions(): BaseItemAdapter.Options

    /**
     * Each view argument handles the callbacks for one kind of row: links, second-level links,
     * ads, articles and digests.
     */
    fun createPresenter(
        view: AdapterHost,
        topLink2ndView: ItemBinder,
        ydnView: AdEventHandler,
        quriosityArticleView: QuriosityListener,
        conceptView: QuriosityAdapterHost,
        context: Context,
        jis: String
    ): LocalItemSource
}

class LocalModuleImpl : LocalModule {
    /**
     * Uses the default options without changes.
     */
    override fun adapterOptions() = BaseItemAdapter.Options()

    /**
     * Each call returns a new source with its own comparator, creator and service, and nothing is
     * shared between calls.
     */
    override fun createPresenter(
        view: AdapterHost,
        topLink2ndView: ItemBinder,
        ydnView: AdEventHandler,
        quriosityArticleView: QuriosityListener,
        conceptView: QuriosityAdapterHost,
        context: Context,
        jis: String
    ): LocalItemSource = LocalAdapterPresenter(view, topLink2ndView, ydnView, quriosityArticleView, conceptView, context,
        LocalComparator(), QuriosityArticleCreator(), LocalService(jis))
}
