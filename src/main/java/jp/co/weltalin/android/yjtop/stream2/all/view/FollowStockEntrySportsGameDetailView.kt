/*
 * Fills a sports game card from a FollowStockEntrySportsGameDetail. It shows a title, a subtitle,
 * a status line, and for each of two teams an icon, name, score and optional sub-score. The
 * binding is created in onFinishInflate, so bind must run only after inflation; earlier, the
 * lateinit binding throws. Clicks on the root go to whichever listener is set when the click
 * happens, so a listener set after bind still receives them.
 */
package jp.co.weltalin.android.yjtop.stream2.all.view

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import jp.co.weltalin.android.yjtop.databinding.FollowStockEntrySportsGameDetailBinding
import jp.co.weltalin.android.yjtop.common.ui.AccessibilityTextHelper
import jp.co.weltalin.android.yjtop.common.format.DateFormatter
import java.util.Date
import java.util.Locale
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.DefaultPicassoModule
import jp.co.weltalin.android.yjtop.common.PicassoModule
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntrySportsGameDetail

class FollowStockEntrySportsGameDetailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Stays null until setOnOnSportsGameDetailClickListener is called; a click before then does
     * nothing because of the safe call in bind.
     */
    private var clickListener: SportsGameDetailClickListener? = null

    /**
     * Used when bind is called without a loader; callers may pass a different one per call.
     */
    private val picassoModule: PicassoModule = DefaultPicassoModule()
    private lateinit var binding: FollowStockEntrySportsGameDetailBinding


    // Joins the relative publish time and the media name, skipping whichever is empty.
    private fun buildSubtitle(data: FollowStockEntrySportsGameDetail): String {
        val mediaName = data.mediaName
        // How long ago it was published, as the feed lists tell it.
        val ago = DateFormatter.format(context, data.publishTime, Date())

        // With ago A and media name M the result is "A - M"; if ago is empty the media name alone
        // is returned, and that may itself be empty.
        return if (ago.isEmpty()) {
            mediaName
        } else if (mediaName.isEmpty()) {
            ago
        } else {
            String.format(Locale.US, "%s - %s", ago, mediaName)
        }
    }

    fun bind(
        data: FollowStockEntrySportsGameDetail,
        picassoModule: PicassoModule = this.picassoModule,
        fontSizeUtil: AccessibilityTextHelper = AccessibilityTextHelper(),
    ) {
        binding.followStockSportsTitle.text = data.title
        binding.followStockSportsMedia.text = buildSubtitle(data)
        binding.followStockSportsStatus.text = data.status
        fontSizeUtil.setFontSize(R.dimen.between_1_2x_large, binding.followStockSportsStatus)

        picassoModule.loadImage(
            if (data.team1.image?.url.isNullOrEmpty()) { null } else { data.team1.image?.url },
            binding.followStockSportsTeam1Icon
        )
        binding.followStockSportsTeam1Name.text = data.team1.name
        binding.followStockSportsTeam1Score.text = data.team1.score.toString()
        fontSizeUtil.setFontSize(R.dimen.between_1_2x_large, binding.followStockSportsTeam1Name)
        fontSizeUtil.setFontSize(R.dimen.between_1_2x_large, binding.followStockSportsTeam1Score)
        // Cleared first because a reused view may be rebound with a team that has no sub-score;
        // otherwise the earlier bracketed value would stay. A sub-score of 4 is shown as "(4)".
        binding.followStockSportsTeam1SubScore.text = ""
        data.team1.subScore?.let {
            binding.followStockSportsTeam1SubScore.text = String.format(Locale.US, "(%s)", it)
            fontSizeUtil.setFontSize(R.dimen.between_1_2x_large, binding.followStockSportsTeam1SubScore)
        }

        picassoModule.loadImage(if (data.team2.image?.url.isNullOrEmpty()) { null } else { data.team2.image?.url }, binding.followStockSportsTeam2Icon)
        binding.followStockSportsTeam2Name.text = data.team2.name
        binding.followStockSportsTeam2Score.text = data.team2.score.toString()
        fontSizeUtil.setFontSize(R.dimen.between_1_2x_large, binding.followStockSportsTeam2Name)
        fontSizeUtil.setFontSize(R.dimen.between_1_2x_large, binding.followStockSportsTeam2Score)
        binding.followStockSportsTeam2SubScore.text = ""
        data.team2.subScore?.let {
            binding.followStockSportsTeam2SubScore.text = String.format(Locale.US, "(%s)", it)
            fontSizeUtil.setFontSize(R.dimen.between_1_2x_large, binding.followStockSportsTeam2SubScore)
        }

        // Replaces any listener from an earlier bind; the lambda captures this data, so a click
        // reports the entry bound most recently.
        binding.followStockSportsRoot.setOnClickListener {
            clickListener?.onDetailClick(data)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Attaches to the children this view already inflated; bind reads every view through this
        // binding.
        binding = FollowStockEntrySportsGameDetailBinding.bind(this)
    }

    fun setOnOnSportsGameDetailClickListener(listener: SportsGameDetailClickListener) {
        clickListener = listener
    }

    companion object

    interface SportsGameDetailClickListener {

        fun onDetailClick(data: FollowStockEntrySportsGameDetail)
    }

}
