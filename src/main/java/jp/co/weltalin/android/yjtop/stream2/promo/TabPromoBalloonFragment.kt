/*
 * Shows a promo balloon whose corner points at one tab of a tab strip. A presenter makes the
 * decisions, and this fragment carries them out. onCreateView makes the presenter through
 * BalloonState, attaches a ScreenProvider when the context is one, and inflates the binding.
 * onViewCreated sends corner layout changes and taps to the presenter. The presenter drives the
 * balloon through the view interface methods: showing and hiding it, opening tab edit, and moving
 * the corner. The host passes data in through setInfoIndexList and updateTabPositions. Every
 * method that uses the presenter needs onCreateView to have run first.
 */
package jp.co.weltalin.android.yjtop.stream2.promo

import androidx.core.util.Pair as Pair2
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.weather.core.viewbinding.viewBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.databinding.FragmentTabPromoBalloonBinding
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.model.TabPromoBalloonInfo
import jp.co.weltalin.android.yjtop.home.HomeContentVisibility
import jp.co.weltalin.android.yjtop.home.TabPromoBalloonListener
import jp.co.weltalin.android.yjtop.tabedit.TabEditActivity
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider

class TabPromoBalloonFragment : Fragment(), HomeContentVisibility.BalloonVisibilityProvider, TabPromoBalloonView {

    /**
     * The presenter is lateinit, so this throws before onCreateView.
     */
    fun getStreamCategory(): StreamCategory? {
        return presenter.getStreamCategory()
    }

    fun notifyDismissed() {
        presenter.onDismissed()
    }

    /**
     * The balloon counts as visible only while its view is VISIBLE. GONE and INVISIBLE both read
     * as false.
     */
    override fun isBalloonVisible(): Boolean = isBalloonShown()

    /**
     * This is false when the activity is null or does not implement HomeContentVisibility.
     */
    val isKisekaeBalloonVisible: Boolean get() = (activity as? HomeContentVisibility)?.isContentVisible(HomeContentVisibility.Content.KISEKAE_BALLOON) ?: false

    override fun showBalloon(tabPromoBalloonInfo: TabPromoBalloonInfo) {
        binding.balloonText.text = tabPromoBalloonInfo.message
        // The colors are applied before the balloon becomes visible, so the balloon never shows
        // with colors from an earlier call.
        applyColorType(tabPromoBalloonInfo.colorType)
        binding.balloon.visibility = View.VISIBLE
    }

    override fun hideBalloon() {
        binding.balloon.visibility = View.GONE
    }

    override fun openTabEdit(guideTabId: String?) {
        // While the fragment is detached, activity is null and nothing starts.
        activity?.let { startActivity(TabEditActivity.createIntent(it, null, guideTabId)) }
    }

    fun updateAlpha() {
        // The first call records the corner's x as the baseline, and it is never reset afterwards.
        // Each later call compares the current x with that first value.
        if (originalX == null) originalX = binding.balloonCorner.x

        val currentX = binding.balloonCorner.x

        // The presenter turns the baseline, the current x, the balloon width, the corner width and
        // the offset dimension into the corner's alpha.
        presenter.calculateAlpha(
                originalX,
                currentX,
                binding.balloon.width.toFloat(),
                binding.balloonCorner.width.toFloat(),
                resources.getDimensionPixelSize(R.dimen.stream_tab_promo_balloon_x_offset).toFloat()
        ).also {
            binding.balloonCorner.alpha = it
        }
    }

    // region Mutable state

    private var originalX: Float? = null

    /**
     * This is assigned anew in every onCreateView, so a recreated view gets a fresh presenter.
     */
    private lateinit var presenter: TabPromoBalloonPresenter

    private var balloonState: BalloonState = BalloonStateImpl()

    // endregion

    private var binding: FragmentTabPromoBalloonBinding by viewBinding()

    // region Lifecycle methods

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        presenter = balloonState.createPresenter(this)

        (context as? ScreenProvider<*>)?.also { presenter.attachView(it) }

        binding = FragmentTabPromoBalloonBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every layout pass of the corner notifies the presenter. The bounds arguments are
        // ignored.
        binding.balloonCorner.addOnLayoutChangeListener { v: View, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int ->
            presenter.onLayoutChanged()
        }

        binding.balloon.setOnClickListener { v -> onBalloonClicked(v) }
        binding.closeButton.setOnClickListener { v -> onCloseClicked(v) }
    }

    // endregion

    // region Event handlers

    // TODO: この辺りはPresenterに任せるとか？
    private fun onBalloonClicked(view: View) {
        (activity as? TabPromoBalloonListener)?.also { presenter.onBalloonClicked(it) }
    }

    private fun onCloseClicked(view: View) {
        presenter.onCloseClicked()
    }

    // endregion

    // region Utilities

    private fun isBalloonShown(): Boolean = binding.balloon.visibility == View.VISIBLE

    private fun applyColorType(color: TabPromoBalloonInfo.ColorType) {
        // If the fragment is detached, the method returns without changing any colors.
        val context = context ?: return

        // 背景、テキスト、閉じるボタンに色を設定
        if (TabPromoBalloonInfo.ColorType.BLUE == color) {
            binding.balloonBody.setBackgroundResource(R.drawable.bg_tabmenu_promotion_balloon_blue)
            binding.balloonCorner.setImageResource(R.drawable.ic_balloon_corner_blue)
            binding.balloonText.setTextColor(ContextCompat.getColor(context, R.color.tabmenu_promotion_close_balloon_deep_blue))
            binding.closeButton.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.tabmenu_promotion_close_balloon_deep_blue))
        } else {
            binding.balloonBody.setBackgroundResource(R.drawable.bg_tabmenu_promotion_balloon_red)
            binding.balloonCorner.setImageResource(R.drawable.ic_balloon_corner_red)
            binding.balloonText.setTextColor(ContextCompat.getColor(context, R.color.tabmenu_promotion_close_balloon_deep_red))
            binding.closeButton.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.tabmenu_promotion_close_balloon_deep_red))
        }
    }

    // endregion

    fun setInfoIndexList(infoIndexList: List<Pair2<TabPromoBalloonInfo, Int>>, positions: IntArray) {
        presenter.setInfoIndexList(infoIndexList, positions)
    }

    override fun onPositionChanged(position: IntArray, targetTabIndex: Int) {
        // This centers the corner over the target tab. For example, position[2] = 300 and a corner
        // width of 40 give a translationX of 280. Integer division drops the half pixel of an odd
        // width.
        binding.balloonCorner.translationX = (position[targetTabIndex] - (binding.balloonCorner.width / 2)).toFloat()

        // isShown is true only when the corner and all its ancestors are visible and attached.
        // Alpha is therefore recomputed only while the corner can be seen.
        if (binding.balloonCorner.isShown) {
            updateAlpha()
        }
    }

    fun updateTabPositions(position: IntArray, targetTabIndex: Int) {
        // The new positions go to the presenter unchanged. The presenter decides what to do with
        // them.
        presenter.onTabPositionsChanged(position, targetTabIndex)
    }
}
