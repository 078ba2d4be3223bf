/*
 * First review dialog: it asks whether the user likes the app. Positive and negative branch to the
 * matching follow-up dialog, and later suppresses further prompts. Each button logs a click
 * through a lazily built ServiceLogger before acting, and each resume logs a view. The logger
 * takes its parent screen from the host in onAttach when the host is a ScreenProvider.
 */
package jp.co.weltalin.android.yjtop.review

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import jp.co.weltalin.android.yjtop.databinding.LayoutReviewDialogBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import kotlin.jvm.JvmStatic
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger

class ReviewIntroductionDialogFragment : BaseDialogFragment(), ReviewDialogView.OnReviewActionListener {

    companion object {

        @JvmStatic
        fun isShowing(manager: FragmentManager): Boolean = BaseDialogFragment.isShowing(manager)

        @JvmStatic
        fun show(manager: FragmentManager) {
            BaseDialogFragment.show(manager, ReviewIntroductionDialogFragment())
        }

        private fun createPresenter(fragment: ReviewIntroductionDialogFragment): ServiceLogger<IntroductionModule> =
            fragment.moduleProvider.createLogger()
    }

    /**
     * Read only when lazyPresenter is first resolved; replacing it afterwards does not affect the
     * logger already built.
     */
    private var moduleProvider: IntroductionLoggerFactory = IntroductionModuleProvider()

    private val bindingDelegate = BindingDelegates.of<LayoutReviewDialogBinding>(this)
    private var binding: LayoutReviewDialogBinding by bindingDelegate
    /**
     * Resolved on first access: in onAttach when the host is a ScreenProvider, otherwise at the
     * first resume or click.
     */
    private val lazyPresenter = lazy { createPresenter(this) }
    private val presenter: ServiceLogger<IntroductionModule> by lazyPresenter

    val module: IntroductionModule
        get() = presenter.getModule()

    override fun onNegativeClick() {
        presenter.logClick(module.clickLinks().negative())
        // show first removes whatever holds the shared tag, which is this fragment, then adds the
        // negative dialog; the dismiss below closes this fragment's dialog.
        ReviewNegativeDialogFragment.show(parentFragmentManager)
        dismissAllowingStateLoss()
    }

    override fun onPositiveClick() {
        presenter.logClick(module.clickLinks().positive())
        ReviewPositiveDialogFragment.show(parentFragmentManager)
        dismissAllowingStateLoss()
    }

    override fun onLaterClick() {
        presenter.logClick(module.clickLinks().later())
        // Here the later button suppresses the prompt, whereas in the two follow-up dialogs it
        // only postpones it.
        suppressReviewPrompt()
        dismissAllowingStateLoss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ScreenProvider<*>) {
            // When the host is not a ScreenProvider, no parent screen is set on the logger.
            presenter.setParentScreen(context.getScreen())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LayoutReviewDialogBinding.inflate(inflater, container, false)
        // binding.root is the ReviewDialogView, so the chain configures it and returns it as the
        // fragment's view; this dialog sets no sub-message.
        return binding.root
            .setTitle(R.string.app_review_introduction_title)
            .setMessage(R.string.app_review_introduction_message)
            .setPositiveText(R.string.app_review_introduction_button__positive)
            .setNegativeText(R.string.app_review_introduction_button__negative)
            .setImage(R.drawable.img_app_review_introduction)
            .setListener(this)
    }

    override fun onResume() {
        super.onResume()
        // A view is logged on every resume; because the base class dismisses on pause, this dialog
        // is not resumed again after the host pauses.
        presenter.logView(module.viewLinks().dialog())
    }

}
