package jp.co.weltalin.android.yjtop.stream2.all.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.DefaultPicassoModule
import jp.co.weltalin.android.yjtop.common.PicassoModule
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.stream.common.ui.VisitedTextView
import jp.co.weltalin.android.yjtop.domain.model.Campaign
import jp.co.weltalin.android.yjtop.home.view.AspectImageView

class CampaignView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    interface CampaignClickListener {
        fun onCampaignClick(campaign: Campaign)
    }

    /**
     * Nullable because the inflated layout may not contain these views, so every use goes through
     * a safe call.
     */
    private var titleView: VisitedTextView? = null

    private var copyrightView: VisitedTextView? = null

    private lateinit var imageView: AspectImageView

    private lateinit var campaign: Campaign

    private lateinit var listener: CampaignClickListener

    private val picassoModule: PicassoModule = DefaultPicassoModule()

    fun bind(
        campaign: Campaign,
        visitedList: VisitedList,
        picassoModule: PicassoModule = this.picassoModule
    ) {
        // The visited key is built from the campaign URL, so campaigns that share a URL share
        // their visited state.
        val isVisited = visitedList.isVisited(VisitedList.toKey(campaign.url))

        this.campaign = campaign

        // For any other pattern the text views keep whatever they held before.
        if (campaign.pattern == Campaign.Pattern.IMAGE_AND_TEXT) {
            titleView.let {
                it?.text = campaign.text
                it?.setVisited(isVisited)
            }

            copyrightView.let {
                it?.text = campaign.copyright
                it?.setVisited(isVisited)
            }
        }

        // An empty image URL is passed as null.
        picassoModule.loadImage(campaign.imageUrl.ifEmpty { null }, imageView)
        // Width over height, for example 600 by 300 gives an aspect of 2.0.
        imageView.setDesiredAspect(campaign.imageWidth.toFloat() / campaign.imageHeight.toFloat())
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        titleView = findViewById(R.id.campaignTitle)

        copyrightView = findViewById(R.id.campaignCopyright)

        imageView = findViewById(R.id.campaignImage)

        setOnClickListener { onRootClick() }
    }

    private fun onRootClick() {
        titleView?.setVisited(true)
        copyrightView?.setVisited(true)
        // Both lateinit fields must be set by this point, or Kotlin throws
        // UninitializedPropertyAccessException.
        listener.onCampaignClick(campaign)
    }

    fun setOnCampaignClickListener(listener: CampaignClickListener) {
        this.listener = listener
    }
}
