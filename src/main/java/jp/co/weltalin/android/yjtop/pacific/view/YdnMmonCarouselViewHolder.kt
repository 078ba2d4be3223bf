/*
 * Shows a carousel ad card in the pacific list, building the view with AdModule and binding it
 * through the AdViewHolder base class. create inflates the carousel layout and wraps it in a
 * holder. createAdView asks the module for a carousel view styled with app colors and fixed sizes.
 * bind hands the ad data to bindAd, along with callbacks that route card clicks, URL opens,
 * opt-out, mute and close to the adapter's AdClickListener.
 */
package jp.co.weltalin.android.yjtop.pacific.view

import addata.MuteData
import adview.AdCard
import adview.AdView
import adview.CarouselCardView
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.stream2.ads.AdModule
import jp.co.weltalin.android.yjtop.stream2.ads.AdViewHolder
import jp.co.weltalin.android.yjtop.stream2.ads.InbannerClickListener
import kotlin.jvm.JvmStatic

class YdnMmonCarouselViewHolder(
        itemView: View,
        private val module: AdModule = AdModule()) :
        AdViewHolder(itemView, module) {

    companion object {
        @JvmStatic
        fun create(parent: ViewGroup): YdnMmonCarouselViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.pacific_card_ad_ydn_smon_carousel, parent, false)
            return YdnMmonCarouselViewHolder(view)
        }
    }

    /**
     * Colors are resolved through the given context each time a view is built, and the numbers and
     * flags go to createCarouselView by position, so their order must match its parameters.
     */
    override fun createAdView(context: Context, cardList: MutableList<AdCard>): CarouselCardView? {
        return module.createCarouselView(
                getColor(context, R.color.carousel_background),
                8, 8, 1,
                getColor(context, R.color.carousel_card_background),
                2,
                16.0f, 20.0f, getColor(context, R.color.primary_text),
                getColor(context, R.color.secondary_text),
                12.0f,
                getColor(context, R.color.carousel_inbanner_text),
                false, null)
    }

    /**
     * Left empty, so this holder does no per-index binding.
     */
    override fun bindAdView(index: Int, adView: AdView) {
        // do nothing
    }

    /**
     * Each lambda closes over adData so the listener knows which ad raised the event;
     * inbannerClickListener goes to bindAd unchanged.
     */
    fun bind(adData: MuteData, isLogin: Boolean, listener: PacificAdapter.AdClickListener, inbannerClickListener: InbannerClickListener) {
        bindAd<CarouselCardView>(
                adData,
                isLogin,
                { position: Int, linkUrl: String -> listener.onCardClick(adData, position, linkUrl) },
                { linkUrl: String -> listener.actionListener.openUrl(linkUrl) },
                { optOutUrl: String -> listener.actionListener.onOptOut(optOutUrl) },
                { muteTitle: String -> listener.actionListener.onMute(adData, muteTitle) },
                { listener.actionListener.onClose(adData) },
                inbannerClickListener)
    }
}
