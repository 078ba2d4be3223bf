/*
 * A brand panel video ad view that keeps its own reference to the last AdData so that the player
 * request can be built from it. setAdData must run before createPlayerController. Inflation must
 * finish before setBottomBorderVisibility, because the binding is created only in onFinishInflate.
 */
package jp.co.weltalin.android.yjtop.stream2.video

import addata.AdDataModel
import android.content.Context
import android.util.AttributeSet
import android.view.View
import databinding.BrandPanelInfeedVideoAdViewBinding
import infeed.InfeedAdPlayRequest
import jp.co.weltalin.android.yjtop.AppConstants
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.video.AdPlayRequest
import jp.co.weltalin.android.yjtop.video.AutoPlayVideoBrandPanelAdView
import player.PlayerInfo

class BrandPanelInfeedVideoAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AutoPlayVideoBrandPanelAdView(context, attrs, defStyleAttr) {

    private lateinit var binding: BrandPanelInfeedVideoAdViewBinding

    private var adData2: AdData? = null

    override fun createPlayerController(playerInfo: PlayerInfo): AdPlayRequest {
        // The !! throws NullPointerException if setAdData has not been called yet.
        val adData = adData2!!.data
        return InfeedAdPlayRequest(adData, playerInfo)
    }

    private fun setYdnDebugViewIfNeeded(ad: AdDataModel) {
        // Only touches the constants object; no debug view is attached.
        AppConstants
    }

    override fun setAdData(adData: AdData, tabName: String) {
        // Assigned first, so createPlayerController can use it from here on, including during
        // super.setAdData.
        this.adData2 = adData
        super.setAdData(adData, tabName)

        setYdnDebugViewIfNeeded(adData.data)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // bind attaches the binding to this view's already inflated children instead of inflating
        // new ones.
        binding = BrandPanelInfeedVideoAdViewBinding.bind(this)
    }

    fun setBottomBorderVisibility(visible: Boolean) {
        binding.bottomBorder.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
