/*
 * Builds carousel ad rows. Each bind destroys the previous carousel view, empties the frame and
 * adds a new carousel view for the ad. Its load calls onShown, and a card click calls onAdClick
 * with the clicked URL. The single-argument bind sends that click to the listener given by
 * setListener. The wide subclass inflates the same layout and binds through the same method.
 */
package jp.co.weltalin.android.yjtop.stream2.ads

import android.app.Activity
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import jp.co.weltalin.android.ads.YJCarouselView
import jp.co.weltalin.android.ads.YJCarouselViewListener
import jp.co.weltalin.android.ads.addata.AdErrorInfo
import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.stream2.BaseFeedViewHolder

/**
 * A carousel ad's row ([YdnCarouselItem]): the ad SDK's carousel view in the row's frame; a tap on a card reports its
 * page.
 */
open class AdPanelViewHolder(itemView: View) : BaseFeedViewHolder(itemView) {

    private val container: FrameLayout = itemView.findViewById(R.id.carousel_container)
    private var carousel: YJCarouselView? = null

    fun bindCarousel(
        data: YdnAdData,
        @Suppress("UNUSED_PARAMETER") isLoggedIn: Boolean,
        onAdClick: (Int, String) -> Unit,
        @Suppress("UNUSED_PARAMETER") onLinkClick: (String) -> Unit,
        @Suppress("UNUSED_PARAMETER") onOptOut: (String) -> Unit,
        @Suppress("UNUSED_PARAMETER") onMute: (String) -> Unit,
        onShown: () -> Unit
    ) {
        // The old carousel is destroyed and the frame emptied before the new view is added, so a
        // recycled row shows one carousel at a time.
        carousel?.destroy()
        container.removeAllViews()
        // The item view's context is cast to Activity, so the row must be inflated under an
        // Activity; any other context makes this cast throw ClassCastException.
        carousel = YJCarouselView(itemView.context as Activity, data, null, object : YJCarouselViewListener {
            override fun onFailed(view: YJCarouselView, errorInfo: AdErrorInfo) = Unit
            override fun onLoaded(view: YJCarouselView) = onShown()
            // Every click reports index 0 with the clicked URL.
            override fun onClick(view: YJCarouselView, url: String) = onAdClick(0, url)
        }).also { container.addView(it) }
    }

    /**
     * Null until setListener is called; a tap before then is dropped by the safe call in bind.
     */
    private var listener: YdnAdListener? = null

    /** A tap on a card is the ad's tap ([bind]). */
    fun setListener(listener: YdnAdListener) {
        this.listener = listener
    }

    /**
     * The listener is read when the tap happens, not when binding, so a listener set after bind
     * still hears the tap.
     */
    fun bind(data: YdnAdData) = bindCarousel(data, false, { _, _ -> listener?.onClick(data) }, {}, {}, {}, {})

    /** The stand-in carousel keeps no scroll state to give back. */
    fun restoreCarouselState(@Suppress("UNUSED_PARAMETER") state: Parcelable?) = Unit

    companion object {
        @JvmStatic
        fun create(parent: ViewGroup): AdPanelViewHolder = AdPanelViewHolder(inflate(parent))

        fun inflate(parent: ViewGroup): View =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_all_feed_carousel, parent, false)
    }
}

/** A dynamic carousel ad's row ([YdnDynamicCarouselItem]): the advertiser's items as the carousel's cards. */
class AdWidePanelViewHolder(itemView: View) : AdPanelViewHolder(itemView) {

    fun bindDynamicCarousel(
        data: YdnAdData,
        isLoggedIn: Boolean,
        onAdClick: (Int, String) -> Unit,
        onLinkClick: (String) -> Unit,
        onOptOut: (String) -> Unit,
        onMute: (String) -> Unit,
        onShown: () -> Unit
    ) = bindCarousel(data, isLoggedIn, onAdClick, onLinkClick, onOptOut, onMute, onShown)

    /**
     * Hands the state to the panel row's restore, which keeps nothing.
     */
    fun restoreDynamicCarouselState(state: Parcelable?) = restoreCarouselState(state)

    companion object {
        // Uses the panel row's own inflate, so both rows share one layout and one frame id.
        fun create(parent: ViewGroup): AdWidePanelViewHolder = AdWidePanelViewHolder(AdPanelViewHolder.inflate(parent))
    }
}
