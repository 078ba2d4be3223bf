/*
 * Renders one digest card. bind fills the headline, publisher name, attention mark and image from
 * a digest and a visited list. Taps on the card and on its dislike icon are forwarded, with the
 * bound digest, to the listeners set through the setters. The child views are looked up in
 * onFinishInflate, so the view must be inflated from a layout before bind, the border setters or
 * applyFontSize run. A tutorial balloon is tracked by a draw listener that onFinishInflate
 * creates, attachDrawListener adds and hideBalloon removes, while tutorialBalloonShown keeps the
 * shown callback from repeating.
 */
package jp.co.weltalin.android.yjtop.stream2.quriosity.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.DefaultPicassoModule
import jp.co.weltalin.android.yjtop.common.PicassoModule
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.stream.common.ui.VisitedTextView
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.Quriosity
import jp.co.weltalin.android.yjtop.domain.model.QuriosityDigest
import jp.co.weltalin.android.yjtop.stream2.all.StreamDislikeListener
import jp.co.weltalin.android.yjtop.stream2.all.StreamTutorialBalloonListener

import jp.co.weltalin.android.yjtop.domain.DomainRegistry

class QuriosityDigestView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Holds the last digest passed to bind. The click handlers read it, so taps before the first
     * bind reach no listener.
     */
    private var digest: QuriosityDigest? = null
    lateinit var title: VisitedTextView
    lateinit var dislike: ImageView
    private lateinit var cp: VisitedTextView
    private lateinit var image: ImageView
    private lateinit var attentionIcon: View
    private lateinit var border: View
    private var topBorder: View? = null
    private var bottomBorder: View? = null
    private var digestListener: DigestListener? = null
    private var dislikeListener: StreamDislikeListener? = null
    private var tutorialBalloonListener: StreamTutorialBalloonListener? = null
    /**
     * Becomes true once the balloon listener reports the balloon shown. While it is true, the draw
     * listener skips the callback.
     */
    private var tutorialBalloonShown = false
    var onDrawListener: ViewTreeObserver.OnDrawListener? = null
    private val picassoModule: PicassoModule = DefaultPicassoModule()

    /**
     * Picks one of two border modes from the layout. With a full-height border only
     * setMiddleBorderVisibility has any effect; otherwise only the top, first-top and bottom
     * setters do.
     */
    private val isMatchParentBorder: Boolean
        get() = border.layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT
    var balloon: View? = null

    fun setBalloonVisible(isVisible: Boolean) {
        balloon?.visibility = if (isVisible) { View.VISIBLE } else { View.GONE }
    }

    fun setDislikeVisible(isVisible: Boolean) {
        dislike.visibility = if (isVisible) { View.VISIBLE } else { View.GONE }
    }

    /**
     * Does nothing if the balloon is already GONE. Otherwise it hides the balloon, resets the shown
     * flag and detaches the draw listener added by attachDrawListener.
     */
    fun hideBalloon() {
        balloon?.let { view ->
            if (view.visibility == View.GONE) return
        }

        setBalloonVisible(false)
        tutorialBalloonShown = false
        onDrawListener?.let { listener ->
            balloon?.viewTreeObserver?.removeOnDrawListener(listener)
        }
    }

    fun bind(
        digest: QuriosityDigest,
        selectedImage: Quriosity.CroppingImage?,
        visitedList: VisitedList,
        isEnableAttention: Boolean = true,
        picassoModule: PicassoModule = this.picassoModule,
        domainRegistry: DomainRegistry = DomainRegistry.getInstance()
    ) {
        // The visited state is looked up by the key made from the digest url and is applied to
        // both the headline and the publisher text.
        val visited = visitedList.isVisited(VisitedList.toKey(digest.url))
        this.digest = digest
        title.text = digest.title
        title.setVisited(visited)
        cp.text = digest.cp
        cp.setVisited(visited)
        attentionIcon.visibility = if (isEnableAttention && digest.isAttention) { View.VISIBLE } else { View.GONE }
        // An empty image url is treated as no image
        val url = selectedImage?.url?.takeIf { it.isNotEmpty() }
        // A null url is still passed to the image loader, so the loader decides what the image
        // view shows when there is no image.
        picassoModule.loadImage(url, image)
        loadDomainRegistry(digest, domainRegistry)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        title = findViewById(R.id.contents_navi_headline)
        cp = findViewById(R.id.contents_navi_pubname)
        image = findViewById(R.id.contents_navi_image)
        attentionIcon = findViewById(R.id.stream_digest_content_attention)
        dislike = findViewById(R.id.stream_interest_dislike_icon)
        balloon = findViewById(R.id.stream_quriosity_content_tutorial_balloon)
        border = findViewById(R.id.stream_attention_border)
        topBorder = findViewById(R.id.stream_border2_preferred_follow)
        bottomBorder = findViewById(R.id.stream_quriosity_bottom_margin)
        // Both texts are marked visited at once, before the listener is called, and the listener
        // is called only after a digest has been bound.
        setOnClickListener {
            title.setVisited(true)
            cp.setVisited(true)
            digest?.let {
                digestListener?.onDigestClick(it)
            }
        }
        setOnLongClickListener {
            digest?.let {
                digestListener?.onDigestLongClick(it)
            }
            // Returning true consumes the long press, so Android does not also deliver a click for
            // it.
            true
        }
        dislike.setOnClickListener { digest?.let { dislikeListener?.onDislike(it) } }

        balloon?.setOnClickListener {
            setBalloonVisible(false)
            tutorialBalloonListener?.onClick()
        }
        balloon?.let { view ->
            onDrawListener = ViewTreeObserver.OnDrawListener {
                if (view.isShown && !tutorialBalloonShown) {
                    tutorialBalloonShown = tutorialBalloonListener?.onBalloonShown(view) ?: false
                }
            }
        }
    }

    /**
     * Only the headline is scaled; the publisher text keeps its layout size.
     */
    fun applyFontSize(fontSizeType: FontSizeType, isTablet: Boolean) {
        applyScaledTextSize(title, R.dimen.regular_headline_text_size, fontSizeType, isTablet)
    }

    fun setBottomBorderVisibility(visibility: Boolean) {
        if (isMatchParentBorder) return
        bottomBorder?.visibility = if (visibility) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Exactly one of the two top lines shows: true shows topBorder and hides border, and false
     * does the reverse.
     */
    fun setFirstTopBorderVisibility(visibility: Boolean) {
        if (isMatchParentBorder) return
        topBorder?.visibility = if (visibility) {
            View.VISIBLE
        } else {
            View.GONE
        }
        border.visibility = if (visibility) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    fun setMiddleBorderVisibility(visibility: Boolean) {
        if (!isMatchParentBorder) return
        border.visibility = if (visibility) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun setOnDigestClickListener(listener: DigestListener?) {
        digestListener = listener
    }

    fun setStreamDislikeListener(listener: StreamDislikeListener?) {
        dislikeListener = listener
    }

    fun setStreamTutorialBalloonListener(listener: StreamTutorialBalloonListener?) {
        tutorialBalloonListener = listener
    }

    /**
     * Unlike setFirstTopBorderVisibility, this always hides topBorder and toggles only border.
     */
    fun setTopBorderVisibility(visibility: Boolean) {
        if (isMatchParentBorder) return
        border.visibility = if (visibility) {
            View.VISIBLE
        } else {
            View.GONE
        }
        topBorder?.visibility = View.GONE
    }

    /**
     * Setting true ahead of time keeps the draw listener from calling onBalloonShown.
     */
    fun setTutorialBalloonShownInDisplay(shown: Boolean) {
        tutorialBalloonShown = shown
    }

    /**
     * Does nothing when no balloon was found at inflation, because onDrawListener then stays null.
     */
    fun attachDrawListener() {
        onDrawListener?.let { listener ->
            balloon?.viewTreeObserver?.addOnDrawListener(listener)
        }
    }

    private fun loadDomainRegistry(digest: QuriosityDigest, domainRegistry: DomainRegistry) {
    }

    /**
     * getDimension returns pixels, so the size is set in px units. For example, a 16px dimension
     * with a scale of 1.25 becomes 20px.
     */
    private fun applyScaledTextSize(view: TextView, sizeId: Int, fontSizeType: FontSizeType, isTablet: Boolean) {
        val textSize = view.resources.getDimension(sizeId)
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * fontSizeType.getScale(isTablet))
    }

    interface DigestListener {
        fun onDigestClick(item: QuriosityDigest)
        fun onDigestLongClick(item: QuriosityDigest)
    }
}
