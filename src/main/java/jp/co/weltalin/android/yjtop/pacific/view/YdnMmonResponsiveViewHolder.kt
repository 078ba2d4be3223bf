/*
 * Binds an image ad into a RecyclerView row in either the SMALL or LARGE layout. bind sets the
 * texts, shows the description only for SMALL, sizes the image from the ad's width and height, and
 * loads it through the Picasso module with fading turned off. A tap on the row and opt-out
 * requests go to the AdClickListener2. Feedback in-banner events go to the InBannerClickListener,
 * and the banner itself is added to the root view and then removed on cancel. Both listeners are
 * held in fields and read when events fire, so a listener set after bind still takes effect.
 */
package jp.co.weltalin.android.yjtop.pacific.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jp.co.weltalin.android.ads.YJFeedbackInbannerView
import jp.co.weltalin.android.ads.YJIIconInlineView
import jp.co.weltalin.android.yjtop.common.DefaultPicassoModule
import jp.co.weltalin.android.yjtop.common.PicassoModule
import jp.co.weltalin.android.yjtop.ads.AdUtils
import jp.co.weltalin.android.yjtop.stream2.ads.AdClickListener2
import jp.co.weltalin.android.yjtop.stream2.ads.InBannerClickListener
import jp.co.weltalin.android.yjtop.stream2.ads.setupIIcon

import adfeedback.FeedbackInbannerListener
import adfeedback.OptOutListener

import addata.AdDataModel

import databinding.YdnMmonResponsiveBinding

class YdnMmonResponsiveViewHolder(
    private val binding: YdnMmonResponsiveBinding,
    private val layoutType: LayoutType,
    private val picassoModule: PicassoModule = DefaultPicassoModule()
) : RecyclerView.ViewHolder(binding.getRoot()) {
    companion object {

        @JvmStatic
        fun create(parent: ViewGroup, layoutType: LayoutType): YdnMmonResponsiveViewHolder {
            val binding = YdnMmonResponsiveBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false)
            return YdnMmonResponsiveViewHolder(binding, layoutType)
        }
    }

    private var clickListener: AdClickListener2? = null
    private var adListener: InBannerClickListener? = null

    enum class LayoutType {
        SMALL,
        LARGE
    }

    private fun removeFeedbackInbanners() {
        val parent = binding.getRoot()
        // Iterate backwards so removals don't shift the remaining indices
        for (i in parent.getChildCount() - 1 downTo 0) {
            val view = parent.getChildAt(i)
            if (view is YJFeedbackInbannerView) {
                parent.removeViewAt(i)
            }
        }
    }

    fun getAdImarkView(): YJIIconInlineView {
        return binding.pacificAdMmonImark
    }

    fun bind(data: AdDataModel) {
        binding.pacificAdMmonTitle.setText(data.getTitle())
        binding.pacificAdMmonText.setText(data.getText())
        binding.pacificAdMmonButtonText.setText(data.getButtonText())

        // For SMALL, the description is made visible and filled in. For LARGE, it is set to GONE,
        // so it takes no layout space and keeps no new text.
        if (layoutType == LayoutType.SMALL) {
            binding.pacificAdMmonDescription.setVisibility(View.VISIBLE)
            binding.pacificAdMmonDescription.setText(data.getDescription())
        } else {
            binding.pacificAdMmonDescription.setVisibility(View.GONE)
        }
        // AdUtils derives the ratio from the image's width and height, and the image view applies
        // it through setDesiredAspect.
        val desiredAspect = AdUtils.getAspectRatio(data.getImageWidth(), data.getImageHeight())
        binding.pacificAdMmonImage.setDesiredAspect(desiredAspect)
        // This is set on the module before load is called for this row.
        picassoModule.setNoFade(true)
        picassoModule
            .load(
                if (data.getImageUrl() == null || data.getImageUrl()!!.isEmpty()) null else data.getImageUrl(),
                binding.pacificAdMmonImage)

        // The click listener is looked up at click time. If it is still null, the tap does
        // nothing.
        binding.getRoot().setOnClickListener { if (this.clickListener != null) clickListener!!.onAdClick(data) }

        val optOutListener = object : OptOutListener {
            override fun onOptOut(optoutUrl: String?) {
                // The opt-out only goes through when the URL is non-blank and a click listener is
                // set. Otherwise it is silently dropped, because this holder does not open the URL
                // itself.
                if (optoutUrl != null && !optoutUrl.isBlank() && clickListener != null) {
                    clickListener!!.onOptOutClick(optoutUrl)
                }
            }
        }

        val adInbannerEventListener = object : FeedbackInbannerListener {
            override fun onUrlClick(url: String?) {
                if (adListener != null) {
                    adListener!!.onUrlClick(url)
                }
            }

            override fun onComplete() {
                if (adListener != null) {
                    adListener!!.onComplete()
                }
            }

            // The ad listener hears about the banner before it is attached to the root view and
            // before initViews runs.
            override fun onInbannerShow(inbanner: YJFeedbackInbannerView) {
                if (adListener != null) {
                    adListener!!.onInbannerShow(inbanner)
                }
                binding.getRoot().addView(inbanner)
                inbanner.initViews()
            }

            // Cancel here only removes the banner views from the root. No listener is told.
            override fun onCanceled() {
                removeFeedbackInbanners()
            }
        }

        binding.pacificAdMmonImark.setupIIcon(
            data,
            true,
            false,
            optOutListener,
            true,
            feedbackListener = adInbannerEventListener)

        // The root view serves as the ad view group, which matches where onInbannerShow adds the
        // banner.
        binding.pacificAdMmonImark.setAdViewGroup(binding.getRoot())
    }

    fun setAdListener(listener: InBannerClickListener) {
        this.adListener = listener
    }

    fun setClickListener(listener: AdClickListener2) {
        this.clickListener = listener
    }
}
