/*
 * Wraps one ad as a dynamic carousel row in a wide panel with view type 241. Binding sends every
 * interaction to the CarouselView's dynamic-carousel callbacks, tagged with the row position. It
 * restores per-position state through the same presenter lookup that the standard carousel row
 * uses. Unlike that row, this class does not implement AdItem.
 */
package jp.co.weltalin.android.yjtop.stream2.ads

import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.MutedAd
import jp.co.weltalin.android.yjtop.stream2.all.CarouselPresenter
import jp.co.weltalin.android.yjtop.stream2.all.CarouselView

class YdnDynamicCarouselItem(val ydn: AdData,
                             private val view: CarouselView,
                             private val presenter: CarouselPresenter) : jp.co.weltalin.android.yjtop.stream2.ListItem<AdWidePanelViewHolder>, MutedAd by ydn {

    fun unbind(h: AdWidePanelViewHolder) {
        // no-op
    }

    // Binding is done in bind(h, position).
    override fun bind(h: AdWidePanelViewHolder) {
    }

    /**
     * Position is captured in the click and event callbacks, so they report the row at bind time.
     * The stored state is applied only once the carousel has been bound.
     */
    override fun bind(h: AdWidePanelViewHolder, position: Int) {
        h.bindDynamicCarousel(
            ydn.data,
            presenter.getCarouselConfig(),
            { adPosition, url -> view.onDynamicCarouselAdClick(position, adPosition, url) },
            { url -> view.onDynamicCarouselLinkClick(url) },
            { optOutUrl -> view.onDynamicCarouselOptOutClick(optOutUrl)},
            { muteText -> view.onDynamicCarouselAdMute(ydn.data, muteText) },
            { view.onDynamicCarouselAdEvent(position) }
        )

        h.restoreDynamicCarouselState(presenter.getCarouselState(position))
    }

    override fun viewType(): Int = 241

    /**
     * Equality and hashCode depend only on ydn, so a rebuilt item holding the same ad data counts
     * as the same item.
     */
    override fun equals(other: Any?): Boolean {
        val item = other as? YdnDynamicCarouselItem ?: return false
        return this.ydn == item.ydn
    }

    override fun hashCode(): Int {
        return ydn.hashCode()
    }

}
