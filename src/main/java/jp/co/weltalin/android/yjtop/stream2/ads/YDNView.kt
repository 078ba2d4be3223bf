/*
 * Shows one ad entry in a feed and passes the user's actions on to an AdClickListener2.
 * onFinishInflate looks up the child views. bindAdData then stores the ad and fills the title,
 * details, caption, rating, badge and image. It also registers this view with iIconView as both
 * the action listener and the opt-out listener. Taps and callbacks from the icon reach
 * eventListener together with the stored ad. The remaining public methods only adjust margins,
 * sizes and the visibility of the borders for different layouts.
 */
package jp.co.weltalin.android.yjtop.stream2.ads

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import jp.co.weltalin.android.ads.YJIIconInlineView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.ads.AdUtils
import jp.co.weltalin.android.yjtop.common.DefaultPicassoModule
import jp.co.weltalin.android.yjtop.common.PicassoModule
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.stream.common.ui.VisitedTextView
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.ads.listener.AdActionListener
import jp.co.weltalin.android.ads.listener.OptOutListener

class YDNView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), View.OnClickListener,
    AdActionListener, OptOutListener {

    /**
     * Stays null until setYdnClickListener is called, and every forwarding method drops its event
     * while it is null.
     */
    private var eventListener: AdClickListener2? = null
    /**
     * Set by bindAdData. onClick (when a listener is set) and onOpen read it, so they fail with
     * UninitializedPropertyAccessException if they run before the first bind.
     */
    private lateinit var data: YdnAdData
    private lateinit var ydnRoot: ViewGroup
    private lateinit var title: VisitedTextView
    private lateinit var details: TextView
    lateinit var iIconView: YJIIconInlineView
    private lateinit var image: ImageView
    private lateinit var ydnBorder: View
    private lateinit var ydnBottomBorder: View
    private lateinit var imageLayout: MaterialCardView
    /**
     * These children are nullable because the layout may leave them out; each update method
     * returns early when its view is absent.
     */
    private var caption: VisitedTextView? = null
    private var ratingBar: RatingBar? = null
    private var ratingLayout: View? = null
    private var ratingText: VisitedTextView? = null
    private var dynamicBadge: YDNBadgeView? = null
    private var ydnContainer: ViewGroup? = null

    private val picassoModule: PicassoModule = DefaultPicassoModule()

    /**
     * Blank or null URLs are dropped, so the listener only ever gets non-blank text.
     */
    fun onUrlClicked(url: String?) {
        url?.let {
            if (it.isNotBlank()) {
                eventListener?.onUrlClicked(it)
            }
        }
    }

    override fun onOpen() {
        eventListener?.onInfoClicked(data)
    }

    override fun onSuccess(muteText: String) {
        if (!muteText.isNullOrBlank()) {
            eventListener?.onMuteClicked(data, muteText)
        }
    }

    override fun onOptOut(optoutUrl: String?) {
        optoutUrl?.let {
            if (it.isNotBlank()) {
                eventListener?.onOptOutClicked(it)
            }
        }
    }

    /**
     * The cast throws ClassCastException if the parent does not give this view margin layout
     * params.
     */
    private fun View.setMarginStart(startMargin: Int) {
        (layoutParams as MarginLayoutParams).marginStart = startMargin
    }

    private fun View.setMarginEnd(endMargin: Int) {
        (layoutParams as MarginLayoutParams).marginEnd = endMargin
    }

    private fun setBorderMargin(margin: Int) {
        ydnBorder.setMarginStart(margin)
        ydnBorder.setMarginEnd(margin)
    }

    /**
     * The dimension resource is in pixels and is multiplied by the scale for the font size type;
     * for example 16px at scale 1.25 is set as 20px.
     */
    private fun TextView.setTextSizeScaled(textDimenId: Int, fontSizeType: FontSizeType, isTablet: Boolean) {
        val size = resources.getDimension(textDimenId) * fontSizeType.getScale(isTablet)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    /**
     * The caption is hidden when its text is null or empty, so text from an earlier bind never
     * stays on screen.
     */
    private fun updateCaption(data: YdnAdData, isVisited: Boolean) {
        val caption = caption ?: return
        val text = data.caption
        if (text.isNullOrEmpty()) {
            caption.visibility = View.GONE
        } else {
            caption.visibility = View.VISIBLE
            caption.text = text
            caption.setVisited(isVisited)
        }
    }

    /**
     * The whole rating row is shown only when both the numeric rating and its label are present;
     * if either is missing, the row is hidden.
     */
    private fun updateRating(data: YdnAdData, isVisited: Boolean) {
        val ratingLayout = ratingLayout ?: return
        val ratingBar = ratingBar ?: return
        val ratingText = ratingText ?: return
        val rating = data.rating
        val ratingTextContent = data.ratingText

        if (rating.isNullOrEmpty() || ratingTextContent.isNullOrEmpty()) {
            ratingLayout.visibility = View.GONE
        } else {
            ratingLayout.visibility = View.VISIBLE
            // The rating string has to parse as a float, because toFloat throws
            // NumberFormatException otherwise.
            val ratingFloat = rating.toFloat()
            ratingBar.rating = ratingFloat
            ratingText.text = ratingTextContent
            ratingText.setVisited(isVisited)
        }
    }

    private fun setYdnDebugViewIfNeeded(data: YdnAdData) {
    }

    /**
     * The badge type is applied only when there is badge text; a hidden badge keeps whatever type
     * it had before.
     */
    private fun setYdnDynamicBadge(data: YdnAdData) {
        val dynamicBadge = dynamicBadge ?: return
        val text = data.dynamicBadgeText
        if (text.isNullOrEmpty()) {
            dynamicBadge.visibility = View.GONE
        } else {
            dynamicBadge.visibility = View.VISIBLE
            dynamicBadge.text = text
            dynamicBadge.type = data.dynamicBadgeType
        }
    }

    fun resetBorderMargin() {
        setBorderMargin(0)
    }

    /**
     * Sets the start and end margins of the top border to the feed item's start padding;
     * resetBorderMargin sets both to zero.
     */
    fun setDefaultBorderMargin() {
        setBorderMargin(resources.getDimensionPixelSize(R.dimen.infeed_item_padding_start))
    }

    /**
     * Has to run after inflation, because it writes to the lateinit child views. It can be called
     * again when the view is reused, and each call overwrites every field it touches.
     */
    fun bindAdData(
        data: YdnAdData,
        visitedList: VisitedList,
        picassoModule: PicassoModule = this.picassoModule,
        isFeedbackEnabled: Boolean = false,
        isLogin: Boolean = false,
        forceLight: Boolean = false
    ) {
        this.data = data
        // The visited state is looked up by a key built from the title, with a null title treated
        // as empty.
        val isVisited = visitedList.isVisited(VisitedList.toKey(data.title.orEmpty()))
        title.setVisited(isVisited)

        val displayText = AdUtils.AdDisplayText.create(data)
        title.setMaxLines(displayText.maxLines)
        // Int.MAX_VALUE means there is no line limit, so truncation is turned off; any smaller
        // limit ends the title with an ellipsis.
        if (displayText.maxLines == Int.MAX_VALUE) {
            title.ellipsize = null
        }
        else {
            title.ellipsize = TextUtils.TruncateAt.END
        }

        title.text = displayText.title
        details.text = displayText.details
        updateCaption(data, isVisited)
        updateRating(data, isVisited)
        setYdnDynamicBadge(data)

        picassoModule.setForceLight(forceLight)
        // An empty URL is turned into null before it is passed to loadImage.
        val imageUrl = if (data.imageUrl.isNullOrEmpty()) null else data.imageUrl
        picassoModule.loadImage(imageUrl, image)
        setYdnDebugViewIfNeeded(data)

        // This view is passed in twice, once as the action listener and once as the opt-out
        // listener, so the icon's callbacks come back to onOpen, onSuccess and onOptOut above.
        iIconView.setupIIcon(data, isFeedbackEnabled, isLogin, this, forceLight, this)
        iIconView.setAdViewGroup(ydnRoot)
    }

    fun setTitleFontSize(fontSizeType: FontSizeType, isTablet: Boolean) {
        title.setTextSizeScaled(R.dimen.infeed_item_title_text_size, fontSizeType, isTablet)
    }

    /**
     * Tablets are left untouched. On phones, a wide layout removes the image's end margin and a
     * narrow one sets it from the dimension resource.
     */
    fun setImageLayoutMargin(isWide: Boolean, isTablet: Boolean) {
        if (!isTablet) {
            if (isWide) {
                imageLayout.setMarginEnd(0)
            } else {
                imageLayout.setMarginEnd(resources.getDimensionPixelSize(R.dimen.infeed_item_image_end_margin_ffeed))
            }
        }
    }

    /**
     * Only takes effect when the layout has the container view. It shrinks the image to a small
     * square, lowers the minimum height and swaps in the smaller bottom margin for the title.
     */
    fun applyCompactLayout() {
        ydnContainer?.let {
            val size = resources.getDimensionPixelSize(R.dimen.infeed_item_image_size_small)
            imageLayout.layoutParams.apply {
                width = size
                height = size
                // Assigning the params back makes the image pick up the new size.
                imageLayout.layoutParams = this
            }
            it.minimumHeight = resources.getDimensionPixelSize(R.dimen.infeed_item_min_height_small)
            (title.layoutParams as MarginLayoutParams).let { layout ->
                layout.setMargins(
                    layout.leftMargin,
                    layout.topMargin,
                    layout.rightMargin,
                    resources.getDimensionPixelSize(R.dimen.infeed_item_title_margin_bottom_small)
                )
            }
        }
    }

    /**
     * Nothing happens, not even the visited styling, when no listener is set. Only the views are
     * marked visited here; the visitedList passed to bindAdData is left unchanged.
     */
    override fun onClick(v: View) {
        val listener = eventListener ?: return
        title.setVisited(true)
        caption?.setVisited(true)
        ratingText?.setVisited(true)
        listener.onBannerClick(data)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        ydnRoot = findViewById(R.id.ydn_layout)
        title = findViewById(R.id.ydn_title)
        details = findViewById(R.id.ydn_details)
        iIconView = findViewById(R.id.ydn_i_icon)
        image = findViewById(R.id.ydn_image)
        ydnBorder = findViewById(R.id.ydn_border)
        ydnBottomBorder = findViewById(R.id.ydn_bottom_border)
        imageLayout = findViewById(R.id.ydn_image_layout)
        caption = findViewById(R.id.ydn_caption)
        ratingBar = findViewById(R.id.ydn_rating_bar)
        ratingLayout = findViewById(R.id.ydn_rating_layout)
        ratingText = findViewById(R.id.ydn_rating_text)
        dynamicBadge = findViewById(R.id.ydn_dynamic_badge)
        ydnContainer = findViewById(R.id.ydn_container)

        // The whole view is clickable, so a tap anywhere on it reaches onClick.
        setOnClickListener(this)
    }

    /**
     * Changes only the start margin of the top border, unlike setBorderMargin, which sets both
     * sides.
     */
    fun setBorderLayout(margin: Int) {
        ydnBorder.setMarginStart(margin)
    }

    fun setBorderVisibility(visible: Boolean) {
        ydnBorder.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setBottomBorderVisibility(visible: Boolean) {
        ydnBottomBorder.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setYdnClickListener(listener: AdClickListener2?) {
        eventListener = listener
    }
}
