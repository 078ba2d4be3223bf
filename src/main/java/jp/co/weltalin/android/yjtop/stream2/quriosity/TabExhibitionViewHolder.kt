/*
 * Shows one "tab exhibition" block in a scrolling stream: a title, close and more buttons, an
 * optional subtitle, and a fixed set of article child views. create picks a layout from the
 * StreamTabExhibitionBucket and passes that layout id on as viewType. init uses viewType to
 * collect the title, cp and image views of each child, and bind uses it to choose a binding path.
 * bind sets the header texts and click listeners, then fills each article slot by index. It also
 * starts updateMoreText, which sets a default more-button text and, for a logged-in user, loads
 * the stream tabs in the background and swaps in other text when tabId is among them.
 */
package jp.co.weltalin.android.yjtop.stream2.quriosity

import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import io.reactivex.disposables.Disposable
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.stream.StreamTabsService
import jp.co.weltalin.android.yjtop.common.DefaultPicassoModule
import jp.co.weltalin.android.yjtop.common.PicassoModule
import jp.co.weltalin.android.yjtop.common.ui.VisitedHistory
import jp.co.weltalin.android.yjtop.common.ui.VisitedHistoryProvider
import jp.co.weltalin.android.yjtop.common.ui.VisitedTextView
import jp.co.weltalin.android.yjtop.domain.bucket.StreamTabExhibitionBucket
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.kisekae.KisekaeManager
import jp.co.weltalin.android.yjtop.stream2.FontSizeChangeListener
import jp.co.weltalin.android.yjtop.stream2.quriosity.view.QuriosityView
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.AppSchedulers
import theme.ThemeApplier
import viewholder.BaseViewHolder

/**
 * viewType holds the inflated layout id. init and bind compare it with the same three ids that
 * resolveLayoutResId returns.
 */
internal class TabExhibitionViewHolder constructor(
    itemView: View,
    private val viewType: Int,
    private val streamTabsService: StreamTabsService = StreamTabsService()
) : BaseViewHolder(itemView), FontSizeChangeListener {

    /**
     * Both binding paths report article clicks with the index of the child view inside contents.
     */
    interface ActionListener {
        fun onArticleLongClick(article: QuriosityArticle)
        fun onCloseClick()
        fun onArticleClick(article: QuriosityArticle, position: Int)
        fun onMoreClick()
    }

    /**
     * Forwards QuriosityView clicks to an ActionListener, adding the position fixed when bind
     * created it.
     */
    class ArticleClickListener(
        private val listener: ActionListener,
        private val position: Int
    ) :
        QuriosityView.OnArticleClickListener {

        override fun onLongClick(article: QuriosityArticle) {
            listener.onArticleLongClick(article)
        }

        override fun onClick(article: QuriosityArticle) {
            listener.onArticleClick(article, position)
        }
    }

    private val loginService = DomainRegistry.ensureInstance().loginService
    private val picassoModule: PicassoModule = DefaultPicassoModule()
    private val contents: LinearLayout = itemView.findViewById(
        R.id.exhibit_tab_contents
    )
    private val title: TextView = itemView.findViewById(
        R.id.exhibit_tab_title
    )
    private val closeButton: ImageView = itemView.findViewById(
        R.id.exhibit_tab_close
    )
    private val moreButton: Button = itemView.findViewById(
        R.id.exhibit_tab_more
    )
    private val subtitle: TextView? = itemView.findViewById(
        R.id.YjLayoutTabExhibition_Text_Subtitle
    )
    /**
     * Holds the subscription from the latest updateMoreText, so a rebind can dispose an earlier
     * request before that request overwrites the button text.
     */
    private var moreTextDisposable: Disposable? = null

    /**
     * init fills these lists in step, one entry per child of contents, so index i in each list
     * refers to the same article slot. When viewType matches none of the ids, only articleViews
     * gets entries.
     */
    private val articleViews: MutableList<View> = mutableListOf()
    private val titleViews: MutableList<VisitedTextView> = mutableListOf()
    private val cpViews: MutableList<VisitedTextView> = mutableListOf()
    private val imageViews: MutableList<ImageView> = mutableListOf()

    init {
        for (i in 0 until contents.childCount) {
            val contentView = contents.getChildAt(i)
            articleViews += contentView
            when (viewType) {
                // layouts of TEST1 and TEST3
                2131493253, 2131493255 -> {
                    titleViews += contentView.findViewById<VisitedTextView>(R.id.stream_title)
                    cpViews += contentView.findViewById<VisitedTextView>(R.id.stream_cp)
                    imageViews += contentView.findViewById<ImageView>(R.id.stream_image)
                }
                // layout of TEST2
                2131493254 -> {
                    titleViews += contentView.findViewById<VisitedTextView>(R.id.exhibit_tab_content_title)
                    cpViews += contentView.findViewById<VisitedTextView>(R.id.exhibit_tab_content_cp)
                    imageViews += contentView.findViewById<ImageView>(R.id.exhibit_tab_image)
                }
            }
        }
    }

    /**
     * Each size is a dimension resource times type.getScale(scaleEnabled). For example, a 14px
     * dimension with scale 1.2 gives 16.8px, which is set in pixels so it is not scaled again.
     */
    override fun applyFontSize(type: FontSizeType, scaleEnabled: Boolean) {
        title.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            itemView.resources.getDimension(2131165689) * type.getScale(scaleEnabled)
        )
        moreButton.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            itemView.resources.getDimension(2131165442) * type.getScale(scaleEnabled)
        )
        // subtitle is nullable because the inflated layout may not contain that id.
        subtitle?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            itemView.resources.getDimension(2131165429) * type.getScale(scaleEnabled)
        )
        applyTitleTextSize(type, scaleEnabled)
    }

    /**
     * The scaled size is computed once and applied to every collected title view.
     */
    private fun applyTitleTextSize(type: FontSizeType, scaleEnabled: Boolean) {
        val fontSize = itemView.resources.getDimension(2131165432) * type.getScale(scaleEnabled)
        titleViews.forEach { it.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize) }
    }

    /**
     * Returns close, then more, then the article children in layout order.
     */
    fun getClickableViews(): List<View> =
        listOf(closeButton, moreButton) + articleViews

    fun bind(
        articles: List<QuriosityArticle>,
        tabId: String,
        tabName: String,
        listener: TabExhibitionViewHolder.ActionListener,
        picassoModule: PicassoModule = this.picassoModule
    ) {
        title.text = tabName
        closeButton.setOnClickListener { listener.onCloseClick() }
        updateMoreText(tabId, tabName)
        moreButton.setOnClickListener { listener.onMoreClick() }
        // tabName fills both arguments of the format string.
        subtitle?.text = subtitle?.context?.getString(
            2131820991,
            tabName,
            tabName
        )
        when (viewType) {
            2131493253, 2131493255 -> {
                bindQuriosityItems(articles, listener)
            }
            2131493254 -> {
                bindStreamItems(articles, listener, picassoModule)
            }
        }
    }

    private fun bindStreamItems(
        articles: List<QuriosityArticle>,
        listener: TabExhibitionViewHolder.ActionListener,
        picasso: PicassoModule
    ) {
        // articles needs at least as many entries as articleViews, because articles[i] is read for
        // every child. Any extra articles are ignored.
        articleViews.forEachIndexed { i, view ->
            val article = articles[i]
            // The visited state is looked up once per article and shared by the title and cp
            // views.
            val isVisited = VisitedHistoryProvider.get().isVisited(VisitedHistory.toKey(article.url))
            titleViews[i].apply {
                text = article.title
                setVisited(isVisited)
            }
            cpViews[i].apply {
                text = article.cp
                setVisited(isVisited)
            }
            picasso.load(article.selectionImage?.url, imageViews[i])
            // Marking the views visited on click changes their look at once, without waiting for a
            // rebind.
            view.setOnClickListener {
                titleViews[i].setVisited(true)
                cpViews[i].setVisited(true)
                listener.onArticleClick(article, i)
            }
            view.setOnLongClickListener {
                listener.onArticleLongClick(article)
                // Returning true consumes the long press.
                true
            }
        }
    }

    private fun bindQuriosityItems(
        articles: List<QuriosityArticle>,
        listener: TabExhibitionViewHolder.ActionListener
    ) {
        // getDimensionPixelSize gives a whole pixel count, which is applied to both the width and
        // the height of each image.
        val imageSize = itemView.context.resources.getDimensionPixelSize(2131165437)
        articleViews.forEachIndexed { i, view ->
            val article = articles[i]
            (view as QuriosityView).setup(article, VisitedHistoryProvider.get())
            view.setOnArticleClickListener(ArticleClickListener(listener, i))
            // Only the first item hides its quriosity_item_line view.
            if (i == 0) {
                view.findViewById<View>(R.id.quriosity_item_line).visibility = View.GONE
            }
            imageViews[i].apply {
                layoutParams.width = imageSize
                layoutParams.height = imageSize
            }
            titleViews[i].apply {
                // These fixed sizes replace any title size that applyFontSize set earlier, so
                // whichever of the two runs last decides the size.
                maxLines = 2
                setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(2131165436))
            }
            cpViews[i].apply {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(2131165430))
            }
        }
    }

    private fun updateMoreText(
        tabId: String,
        tabName: String
    ) {
        // Disposing first stops a response for a previously bound tab from changing the text of
        // this binding.
        moreTextDisposable?.dispose()
        moreTextDisposable = null
        // This default text stays when the user is logged out, when the tab is not found, or when
        // the request fails.
        moreButton.text = moreButton.context.getString(2131820992, tabName)
        if (!loginService.isLoggedIn()) {
            return
        }

        // The variable is declared before it is assigned so that the lambda passed to m can refer
        // to it.
        var disposable: Disposable? = null
        // The response maps to true only when the body and its settingTabList exist and an entry
        // has id equal to tabId. Otherwise it maps to false.
        disposable = streamTabsService.loadStreamTabs()
            .A { response ->
                response.body()?.settingTabList?.find { it.id == tabId } != null
            }
            .J(AppSchedulers.background())
            .B(AppSchedulers.main())
            // release the subscription once it has finished
            .m { disposable?.dispose() }
            .H({ hasTab: Boolean ->
                if (hasTab) {
                    // The text is replaced only when hasTab is true, so a false result keeps the
                    // default text.
                    moreButton.text = moreButton.context.getString(2131820993, tabName)
                }
            }) { }
        // The field is overwritten even if m has already disposed this subscription.
        moreTextDisposable = disposable
    }

    /**
     * When a kisekae theme is applied, the whole itemView gets it. Otherwise only closeButton gets
     * the default theme.
     */
    fun updateAdVisibility() {
        val kisekaeManager = KisekaeManager.instance()
        val showCloseButton = kisekaeManager.isApplied()
        if (showCloseButton) {
            kisekaeManager.applyTheme(itemView)
        } else {
            ThemeApplier.applyDefault(closeButton)
        }
    }

    companion object {
        /**
         * The chosen layout id is passed through as viewType, which ties the inflated layout to
         * the init and bind branches.
         */
        fun create(parent: ViewGroup, bucketService: BucketService): TabExhibitionViewHolder {
            val layoutId: Int = resolveLayoutResId(bucketService)
            val itemView = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            return TabExhibitionViewHolder(itemView, layoutId)
        }

        private fun resolveLayoutResId(bucketService: BucketService): Int {
            // The bucket key comes from the first StreamTabExhibitionBucket constant. Any other
            // result, including null from the as? cast, throws IllegalStateException.
            return when (bucketService.getBucket(StreamTabExhibitionBucket.values().first().key()) as? StreamTabExhibitionBucket) {
                StreamTabExhibitionBucket.TEST1 -> 2131493253
                StreamTabExhibitionBucket.TEST2 -> 2131493254
                StreamTabExhibitionBucket.TEST3 -> 2131493255
                else -> throw IllegalStateException()
            }
        }
    }
}
