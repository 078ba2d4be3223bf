/*
 * Adapts one ad's data into a carousel row of the stream list, shown with view type 240. Binding
 * forwards each carousel interaction to the CarouselView, passing this row's list position. Scroll
 * state is restored from the CarouselPresenter for that same position. Muting and ad data come
 * from the wrapped AdData.
 */
package jp.co.weltalin.android.yjtop.stream2.ads

import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.MutedAd
import jp.co.weltalin.android.yjtop.stream2.all.CarouselPresenter
import jp.co.weltalin.android.yjtop.stream2.all.CarouselView
import jp.co.weltalin.android.yjtop.stream2.ListItem

class YdnCarouselItem(val ydn: AdData, private val view: CarouselView, private val presenter: CarouselPresenter) : ListItem<AdPanelViewHolder>, MutedAd by ydn, AdItem {

    override fun getAdData(): AdData = ydn


    override fun viewType(): Int = 240

    fun unbind(h: AdPanelViewHolder) {
        // no-op
    }

    // Binding is done in bind(h, position).
    override fun bind(h: AdPanelViewHolder) {
    }

    /**
     * The callbacks capture position, so a click reports the row index together with the index of
     * the ad inside the carousel. State is restored after the carousel is bound.
     */
    override fun bind(h: AdPanelViewHolder, position: Int) {
        h.bindCarousel(
            ydn.data,
            presenter.getCarouselConfig(),
            { adPosition, url -> view.onCarouselAdClick(position, adPosition, url) },
            { url -> view.onCarouselLinkClick(url) },
            { optOutUrl -> view.onCarouselOptOutClick(optOutUrl)},
            { muteText -> view.onCarouselAdMute(ydn.data, muteText) },
            { view.onCarouselAdEvent(position) }
        )

        h.restoreCarouselState(presenter.getCarouselState(position))

    }

    /**
     * Identity rests on the ad data alone, so items that differ only in view or presenter compare
     * equal. hashCode follows the same rule.
     */
    override fun equals(other: Any?): Boolean {
        val diff = other as? YdnCarouselItem ?: return false

        return this.ydn == diff.ydn
    }

    override fun hashCode(): Int {
        return ydn.hashCode()
    }
}
