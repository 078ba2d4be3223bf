package jp.co.weltalin.android.yjtop.stream2.ads

import android.content.Context
import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.AdMuteText
import jp.co.weltalin.android.yjtop.stream2.ListItem
import jp.co.weltalin.android.yjtop.stream2.all.CarouselView

/**
 * An in-feed ad row of a list: its banner and info links go to [handler]; muting it keeps its text on the ad. The all
 * tab's topics panel ad is not a stream ad ([isStreamAd]): it takes the centred layout.
 */
class YdnAdItem(
    @Suppress("UNUSED_PARAMETER") context: Context?,
    val ad: AdData,
    private val handler: AdEventHandler,
    private val adapter: AdItemPresenter,
    private val isStreamAd: Boolean = true
) : ListItem<YdnViewHolder>, AdItem {

    override fun getAdData(): AdData = ad


    /** The all tab's ad row: its list ([view]) hears its taps. */
    constructor(ad: AdData, presenter: AdItemPresenter, view: CarouselView, isStreamAd: Boolean = true) :
        this(null, ad, view, presenter, isStreamAd)

    val data: YdnAdData get() = ad.data

    var adMuteText: AdMuteText?
        get() = ad.adMuteText
        set(value) {
            ad.adMuteText = value
        }

    override fun viewType(): Int = if (isStreamAd) 200 else 210

    override fun bind(viewHolder: YdnViewHolder) {
        viewHolder.bind(data, VisitedList.getInstance(), data.feedbackData != null, adapter.isLoggedIn())
        viewHolder.setClickListener(object : AdClickListener2 {
            override fun onBannerClick(data: YdnAdData) = handler.onAdLinkClick(this@YdnAdItem)
            override fun onUrlClicked(url: String) = handler.onOptOutClick(url)
            override fun onInfoClicked(data: YdnAdData) = handler.onHideAd(this@YdnAdItem)
            override fun onMuteClicked(data: YdnAdData, muteText: String) = handler.setMuteData(data, muteText)
            override fun onOptOutClicked(optoutUrl: String) = handler.onOptOut(optoutUrl)
        })
    }

    override fun equals(other: Any?): Boolean = ad == (other as? YdnAdItem)?.ad

    override fun hashCode(): Int = ad.hashCode()
}
