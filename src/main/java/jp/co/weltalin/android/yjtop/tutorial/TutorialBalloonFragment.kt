/*
 * Shows a dismissible balloon inside this fragment's container and implements TutorialBalloonView,
 * so the balloon is driven through renderBalloon, showBalloon, hideBalloon and isBalloonVisible.
 * The presenter comes from balloonModule: it is attached in onAttach, asked to show a balloon in
 * presentBalloon, told of each resume, and receives the balloon's clicks. The balloon views are
 * inflated on the first render and dropped in onDestroyView. Every view method therefore treats a
 * null binding as "no balloon" and does nothing.
 */
package jp.co.weltalin.android.yjtop.tutorial

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import jp.co.weltalin.android.yjtop.common.DefaultPicassoModule
import jp.co.weltalin.android.yjtop.common.PicassoModule
import jp.co.weltalin.android.yjtop.domain.model.TutorialBalloon
import jp.co.weltalin.android.yjtop.databinding.FragmentTutorialBalloonBinding
import jp.co.weltalin.android.yjtop.databinding.KisekaeBalloonBinding

/**
 * Both parameters default to null, so the fragment can be built with no arguments, in which case
 * it falls back to the default modules.
 */
internal class TutorialBalloonFragment(
    tutorialBalloonModule: TutorialBalloonModule? = null,
    picassoModule: PicassoModule? = null
) : Fragment(R.layout.fragment_tutorial_balloon), TutorialBalloonView {

    /**
     * Assigned in onViewCreated; inflateBalloonView reads it, so a render must come after the view
     * exists.
     */
    private var containerBinding: FragmentTutorialBalloonBinding by BindingDelegates.of(this)

    private val balloonModule = tutorialBalloonModule ?: DefaultTutorialBalloonModule(this)
    private val imageLoader = picassoModule ?: DefaultPicassoModule()

    /**
     * Null until the first successful render and again after onDestroyView.
     */
    private var binding: KisekaeBalloonBinding? = null

    override fun showBalloon() {
        binding?.homeBalloon?.isVisible = true
    }

    fun presentBalloon(tutorialBalloon: TutorialBalloon) {
        balloonModule.presenter().show(tutorialBalloon)
    }

    override fun isBalloonVisible(): Boolean {
        // Comparing with true turns a missing binding into false.
        return binding?.homeBalloon?.isVisible == true
    }

    override fun hideBalloon() {
        binding?.homeBalloon?.isVisible = false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        balloonModule.presenter().attach(context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops views tied to the destroyed hierarchy; the next render inflates again into the new
        // container.
        binding = null
    }

    override fun onResume() {
        super.onResume()

        balloonModule.presenter().logImpressionIfVisible()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        containerBinding = FragmentTutorialBalloonBinding.bind(view)
    }

    override fun renderBalloon(tutorialBalloon: TutorialBalloon) {
        // A fragment without a context cannot inflate, so the render is skipped.
        if (!inflateBalloonView()) {
            return
        }

        val balloonBinding = binding ?: return

        // A null or empty URL hides the icon and loads nothing, e.g. an iconImageUrl of "" leaves
        // only the message.
        if (tutorialBalloon.iconImageUrl.isNullOrEmpty()) {
            balloonBinding.homeBalloonImage.isVisible = false
        } else {
            balloonBinding.homeBalloonImage.isVisible = true
            imageLoader.loadImage(tutorialBalloon.iconImageUrl, balloonBinding.homeBalloonImage)
        }

        balloonBinding.homeBalloonMessage.text = tutorialBalloon.message
    }

    /**
     * 吹き出しビューを未生成なら生成する。コンテキストが無い場合は false を返す。
     */
    private fun inflateBalloonView(): Boolean {
        // Reusing the existing binding makes a second render update the same balloon instead of
        // adding another.
        if (binding != null) {
            return true
        }

        val context = context ?: return false
        val inflater = LayoutInflater.from(context)
        // Passing true adds the balloon to the container. It starts hidden, so rendering alone
        // never shows it; showBalloon must follow.
        val binding = KisekaeBalloonBinding.inflate(inflater, containerBinding.tutorialBalloonContainer, true).apply {
            homeBalloon.isVisible = false
            // The balloon's body opens its link; its button closes it.
            homeBalloon.setOnClickListener { onDetailClicked() }
            homeBalloonButton.setOnClickListener { onCloseClicked() }
        }
        this.binding = binding
        return true
    }

    private fun onCloseClicked() {
        balloonModule.presenter().dismiss()
    }

    private fun onDetailClicked() {
        balloonModule.presenter().handleClick(this)
    }
}
