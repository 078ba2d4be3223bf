package jp.co.weltalin.android.yjtop.ads.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.children
import com.squareup.picasso.Picasso
import jp.co.weltalin.android.ads.YJFeedbackInbannerView
import jp.co.weltalin.android.yjtop.ads.ui.fragment.AdSlotView
import jp.co.weltalin.android.yjtop.adutil.AdPlacementChecker
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.stream2.ads.AdClickListener2
import jp.co.weltalin.android.yjtop.stream2.ads.InBannerClickListener

/**
 * The brand panel's image ad: the ad's image; a tap reports the ad to [adClickListener]. Takes the image templates of
 * [AdPlacementChecker]; the base of the panel's image views.
 */
open class BrandPanelAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), AdSlotView {

    var adClickListener: AdClickListener2? = null

    var inbannerClickListener: InBannerClickListener? = null

    private val image = ImageView(context).apply { adjustViewBounds = true }
    private var data: AdData? = null
    private var viewLogged = false

    init {
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        setOnClickListener { performAdClick() }
    }

    open fun setData(data: AdData) {
        this.data = data
        data.data.imageUrl?.takeIf { it.isNotEmpty() }?.let { Picasso.get().load(it).into(image) }
    }

    protected fun performAdClick() {
        data?.let { adClickListener?.onBannerClick(it.data) }
    }

    /** The in-banner feedback shown over the ad is taken away. */
    fun removeInbanner() {
        children.filter { it is YJFeedbackInbannerView }.toList().forEach(::removeView)
    }

    override fun getAdView(): View = this

    override fun showAd(ad: AdData, skipWhenExist: Boolean): Boolean {
        if (!(AdPlacementChecker.isPremiumAd(ad.data) || AdPlacementChecker.isPremiumAdVariant(ad.data))) return false
        // A cached ad already on screen stays as it is, and was logged when it came.
        viewLogged = skipWhenExist && visibility == VISIBLE && data != null
        if (!viewLogged) setData(ad)
        return true
    }

    override fun isViewLogged(): Boolean = viewLogged
}
