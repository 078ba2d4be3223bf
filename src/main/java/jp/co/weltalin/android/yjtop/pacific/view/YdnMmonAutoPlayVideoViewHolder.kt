/*
 * Binds an ad model into a RecyclerView row that plays an auto-play video and can show a feedback
 * in-banner on top of that video. create inflates the layout and gives the video container its
 * height and width ratio from RATIO, and bind fills in the ad info and texts, then wires the iicon
 * through setupAd. When the feedback in-banner appears, the holder pauses playback through the
 * shared PlayerManager, keyed by the ad id and keyName, and adds the banner to the video view. On
 * cancel it removes the banner, resumes playback with the same key pair and then notifies the
 * CancelListener. The listener fields are read only when events fire, so they can be set before or
 * after bind.
 */
package jp.co.weltalin.android.yjtop.pacific.view

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.co.weltalin.android.ads.YJFeedbackInbannerView
import jp.co.weltalin.android.ads.YJIIconInlineView
import jp.co.weltalin.android.yjtop.stream2.ads.InBannerClickListener
import jp.co.weltalin.android.yjtop.stream2.ads.setupIIcon
import jp.co.weltalin.android.yjtop.video.AutoPlayVideoContainer
import jp.co.weltalin.android.yjtop.video.AutoPlayVideoYdnMmonView
import jp.co.weltalin.android.yjtop.video.VideoPlayer
import jp.co.weltalin.android.ymlv.PlayerManager

import adfeedback.FeedbackInbannerListener
import adfeedback.OptOutListener

import addata.AdDataModel

import databinding.YdnMmonAutoPlayVideoBinding

class YdnMmonAutoPlayVideoViewHolder(private val binding: YdnMmonAutoPlayVideoBinding) : RecyclerView.ViewHolder(binding.getRoot()) {
    companion object {

        @JvmStatic
        fun create(inflater: LayoutInflater, parent: ViewGroup, ratio: RATIO): YdnMmonAutoPlayVideoViewHolder {
            val binding = YdnMmonAutoPlayVideoBinding.inflate(inflater, parent, false)
            // Height goes first and width second, so RECTANGLE gives a 9:16 height-to-width ratio
            // (a 16:9 landscape box) and SQUARE gives 1:1.
            binding.streamAutoPlayVideoPlayerHolder.setHeightRatio(ratio.height)
            binding.streamAutoPlayVideoPlayerHolder.setWidthRatio(ratio.width)
            return YdnMmonAutoPlayVideoViewHolder(binding)
        }
    }

    /**
     * This stays null until setAdListener is called. In-banner URL and complete events that arrive
     * before then are dropped.
     */
    private var adListener: InBannerClickListener? = null
    private var cancelListener: CancelListener? = null
    private val videoPlayerView: AutoPlayVideoYdnMmonView
    private val playerController: PlayerManager

    enum class RATIO private constructor(val height: Int, val width: Int) {
        RECTANGLE(9, 16),
        SQUARE(1, 1)
    }

    interface CancelListener {
        fun onCancel()
    }

    init {
        this.videoPlayerView = binding.videoPlayerView
        this.playerController = PlayerManager.getInstance()
    }

    /**
     * Removes only YJFeedbackInbannerView children from the video view and leaves the player's
     * other children in place. onCanceled calls it to remove the banner that onInbannerShow added.
     */
    private fun removeFeedbackInbanners() {
        // Iterate backwards so removals don't shift the remaining indices
        for (i in videoPlayerView.getChildCount() - 1 downTo 0) {
            val view = videoPlayerView.getChildAt(i)
            if (view is YJFeedbackInbannerView) {
                videoPlayerView.removeViewAt(i)
            }
        }
    }

    fun getAdImarkView(): YJIIconInlineView {
        return binding.pacificAdMmonImark
    }

    fun getButtonText(): TextView {
        return binding.pacificAdMmonButtonText
    }

    fun getVideoContainer(): AutoPlayVideoContainer {
        return binding.streamAutoPlayVideoPlayerHolder
    }

    fun getTitleView(): TextView {
        return binding.pacificAdMmonTitle
    }

    private fun setupAd(data: AdDataModel, keyName: String) {
        val optOutListener = object : OptOutListener {
            override fun onOptOut(optoutUrl: String?) {
                // A null or blank opt-out URL is ignored. Any other URL is opened by the video
                // view itself, not by an outside listener.
                if (optoutUrl != null && !optoutUrl.isBlank()) {
                    videoPlayerView.openUrl(optoutUrl)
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

            // Ad playback is marked as ended and paused before the banner is attached. initViews
            // runs only after addView, so the banner is already in the hierarchy when it sets
            // itself up.
            override fun onInbannerShow(inbanner: YJFeedbackInbannerView) {
                videoPlayerView.notifyAdEnd()
                playerController.pause(data.getId(), keyName)
                videoPlayerView.addView(inbanner)
                inbanner.initViews()
            }

            override fun onCanceled() {
                removeFeedbackInbanners()
                // Resumes with the same ad id and keyName that the matching onInbannerShow used
                // for pause. Those values come from the bind call that created these listeners.
                playerController.resume(data.getId(), keyName)
                if (cancelListener != null) {
                    cancelListener!!.onCancel()
                }
            }
        }

        getAdImarkView().setupIIcon(
            data,
            true,
            false,
            optOutListener,
            true,
            feedbackListener = adInbannerEventListener)

        // The iicon is told to use the video player view as its ad view group, which is the same
        // view that receives the in-banner.
        getAdImarkView().setAdViewGroup(binding.videoPlayerView)
    }

    /**
     * The position value only reaches setAdInfo. Each call builds new listeners that capture this
     * data and keyName, so a recycled holder pauses and resumes the ad it was last bound to.
     */
    fun bind(data: AdDataModel, keyName: String, position: String) {
        videoPlayerView.setAdInfo(data, keyName, position)
        getTitleView().setText(data.getTitle())
        binding.pacificAdMmonText.setText(data.getText())
        getButtonText().setText(data.getButtonText())
        setupAd(data, keyName)
    }

    fun setPlayerListener(listener: VideoPlayer.PlayListener?, index: Int) {
        videoPlayerView.setListener(listener, index)
    }

    fun setAdListener(listener: InBannerClickListener) {
        this.adListener = listener
    }

    fun setCancelListener(listener: CancelListener) {
        this.cancelListener = listener
    }

    fun setEventListener(listener: VideoPlayer.EventListener) {
        videoPlayerView.setEventListener(listener)
    }
}
