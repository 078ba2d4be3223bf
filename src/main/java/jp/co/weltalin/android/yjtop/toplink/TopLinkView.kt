package jp.co.weltalin.android.yjtop.toplink

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import butterknife.ButterKnife
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.DefaultPicassoModule
import jp.co.weltalin.android.yjtop.common.PicassoModule
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.home.view.AspectImageView

/**
 * A second-level link of a feed: the title (none for an image-only link), the copyright when there is one, the image
 * at its own shape for the link types with an image; a tap on the click area reports the link. Its views are bound by
 * [TopLinkView_ViewBinding].
 */
class TopLinkView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    fun interface OnTopLinkClickListener {
        fun onTopLinkClick(view: View, topLink: TopLink)
    }

    @JvmField var mText: TextView? = null
    @JvmField var mCopyright: TextView? = null
    @JvmField var mImage: AspectImageView? = null
    @JvmField var mClickTarget: View? = null

    private var topLink: TopLink? = null
    private var listener: OnTopLinkClickListener? = null
    private val picassoModule: PicassoModule = DefaultPicassoModule()
    private val baseTextSize by lazy { resources.getDimension(R.dimen.top_link_title_text_size) }

    override fun onFinishInflate() {
        super.onFinishInflate()
        ButterKnife.bind(this)
        mClickTarget?.setOnClickListener { view -> topLink?.let { listener?.onTopLinkClick(view, it) } }
    }

    fun bind(topLink: TopLink, forceLightMode: Boolean = false) {
        this.topLink = topLink
        val type = topLink.type
        mText?.apply {
            text = topLink.title
            visibility = if (type.hasTitle) View.VISIBLE else View.GONE
        }
        mCopyright?.apply {
            text = topLink.copyright
            visibility = if (topLink.copyright.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        mImage?.let { image ->
            image.visibility = if (type.hasImage) View.VISIBLE else View.GONE
            if (!type.hasImage) return@let
            if (topLink.imageWidth > 0 && topLink.imageHeight > 0) image.setDesiredAspect(topLink.imageWidth / topLink.imageHeight)
            picassoModule.setForceLight(forceLightMode)
            picassoModule.loadImage(topLink.imageUrl?.ifEmpty { null }, image)
        }
    }

    fun setFontSize(type: FontSizeType, isTablet: Boolean) {
        // The base size is in pixels already.
        mText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * type.getScale(isTablet))
    }

    fun setOnTopLinkClickListener(listener: OnTopLinkClickListener?) {
        this.listener = listener
    }

    /** The first link of a run gets the list's edge space above it, the last one below it. */
    fun setEdgeFlags(isFirst: Boolean, isLast: Boolean) {
        val edge = resources.getDimensionPixelSize(R.dimen.top_link_edge_margin)
        setPadding(paddingLeft, if (isFirst) edge else 0, paddingRight, if (isLast) edge else 0)
    }
}
