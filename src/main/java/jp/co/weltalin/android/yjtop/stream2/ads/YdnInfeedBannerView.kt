/*
 * Shows a single image ad banner with an overlay icon and passes taps and icon actions to an
 * AdClickListener2. onFinishInflate creates the view binding, and every other member reads through
 * it, so nothing works before inflation. bindAdData sizes the image to the ad's aspect ratio and
 * loads it. It then sets a click handler that captures this ad and rebuilds the overlay icon,
 * whose listeners forward opt-out, info and mute events.
 */
package jp.co.weltalin.android.yjtop.stream2.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.ads.AdUtils
import jp.co.weltalin.android.yjtop.common.DefaultPicassoModule
import jp.co.weltalin.android.yjtop.common.PicassoModule
import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.ads.listener.AdActionListener
import jp.co.weltalin.android.ads.listener.OptOutListener
import jp.co.weltalin.android.yjtop.databinding.YdnInfeedBannerBinding

class YdnInfeedBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var eventListener: AdClickListener2? = null

    /**
     * Created in onFinishInflate; the ydnBorder and ydnInfeedBannerIIcon getters throw until then.
     */
    private lateinit var binding: YdnInfeedBannerBinding

    private val picassoModule: PicassoModule = DefaultPicassoModule()

    val ydnBorder: View
        get() = binding.ydnBorder

    val ydnInfeedBannerIIcon: FrameLayout
        get() = binding.ydnInfeedBannerIIcon

    override fun onFinishInflate() {
        super.onFinishInflate()
        binding = YdnInfeedBannerBinding.bind(this)
    }

    private fun setBorderMargin(margin: Int) {
        val params = binding.ydnBorder.layoutParams as ViewGroup.MarginLayoutParams
        params.marginStart = margin
        params.marginEnd = margin
    }

    fun resetBorderMargin() {
        setBorderMargin(0)
    }

    fun setDefaultBorderMargin() {
        setBorderMargin(resources.getDimensionPixelSize(R.dimen.infeed_item_padding_start))
    }

    fun setBorderLayout(margin: Int) {
        (ydnBorder.layoutParams as ViewGroup.MarginLayoutParams).marginStart = margin
    }

    /**
     * Unlike YDNView, the listener here cannot be set to null.
     */
    fun setYdnClickListener(listener: AdClickListener2) {
        eventListener = listener
    }

    fun bindAdData(
        adData: YdnAdData,
        picassoModule: PicassoModule = this.picassoModule,
        isFeedbackEnabled: Boolean = false,
        isLogin: Boolean = false,
        forceLight: Boolean = false
    ) {
        val imageUrl = adData.imageUrl
        val title = adData.title
        val details = adData.details

        // If the image URL, title or details is null or empty, the method returns without changing
        // anything. The view then keeps its previous image, click handler and overlay from the
        // last successful bind.
        if (imageUrl.isNullOrEmpty() || title.isNullOrEmpty() || details.isNullOrEmpty()) {
            return
        }

        // The ratio is computed from the ad's width and height and fixes the image's shape before
        // the image is loaded.
        val aspectRatio = AdUtils.getAspectRatio(adData.width, adData.height)

        binding.ydnInfeedBannerImage.setDesiredAspect(aspectRatio)

        picassoModule.setForceLight(forceLight)
        picassoModule.loadImage(imageUrl, binding.ydnInfeedBannerImage)

        // The lambda captures this call's adData, so a later bind replaces the handler along with
        // the data it reports.
        setOnClickListener {
            eventListener?.onBannerClick(adData)
        }

        val ydnInfeedBannerIIconLayout = createOverlayIIcon(
            context, adData, isFeedbackEnabled, isLogin,
            object : OptOutListener {
                // Blank or null opt-out URLs are dropped.
                override fun onOptOut(optoutUrl: String?) {
                    if (!optoutUrl.isNullOrBlank()) {
                        eventListener?.onOptOutClicked(optoutUrl)
                    }
                }
            },
            forceLight,
            object : AdActionListener {
                fun onUrlClicked(url: String?) {
                    if (!url.isNullOrBlank()) {
                        eventListener?.onUrlClicked(url)
                    }
                }

                override fun onActionStart() {
                    eventListener?.onInfoClicked(adData)
                }

                override fun onActionSuccess(muteText: String) {
                    if (!muteText.isNullOrBlank()) {
                        eventListener?.onMuteClicked(adData, muteText)
                    }
                }
            }
        )
        // The container is cleared first so that rebinding leaves exactly one overlay icon instead
        // of stacking a new one on top of the old.
        ydnInfeedBannerIIcon.removeAllViews()
        ydnInfeedBannerIIcon.addView(ydnInfeedBannerIIconLayout)
        setYdnDebugViewIfNeeded(adData)
    }

    private fun setYdnDebugViewIfNeeded(data: YdnAdData) {
    }
}
