/*
 * Follow-up dialog shown by the introduction dialog's positive button. Its positive button opens
 * the app's store page and its negative button declines; both suppress later review prompts. The
 * later button only closes the dialog, so the prompt can come back. As in the other review
 * dialogs, clicks and views go through a lazily built ServiceLogger that takes its parent screen
 * from a ScreenProvider host.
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
import jp.co.weltalin.android.yjtop.toolaction.AppLauncher
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger

class ReviewPositiveDialogFragment : BaseDialogFragment(), ReviewDialogView.OnReviewActionListener {

    companion object {

        fun show(manager: FragmentManager) {
            // The shared tag means this replaces whichever review dialog is currently in the
            // manager.
            BaseDialogFragment.show(manager, ReviewPositiveDialogFragment())
        }

        private fun createPresenter(fragment: ReviewPositiveDialogFragment): ServiceLogger<PositiveModule> =
            fragment.moduleProvider.createLogger()
    }

    /**
     * Read once, when lazyPresenter resolves; later changes do not reach the logger.
     */
    private var moduleProvider: PositiveLoggerFactory = PositiveModuleProvider()

    private val bindingDelegate = BindingDelegates.of<LayoutReviewDialogBinding>(this)
    private var binding: LayoutReviewDialogBinding by bindingDelegate
    /**
     * Built on first use: onAttach for a ScreenProvider host, otherwise the first resume or click.
     */
    private val lazyPresenter = lazy { createPresenter(this) }
    private val presenter: ServiceLogger<PositiveModule> by lazyPresenter

    val module: PositiveModule
        get() = presenter.getModule()

    override fun onNegativeClick() {
        presenter.logClick(module.clickLinks().negative())
        // dismissAllowingStateLoss alone only postpones the prompt, so suppress it here.
        suppressReviewPrompt()
        dismissAllowingStateLoss()
    }

    override fun onPositiveClick() {
        presenter.logClick(module.clickLinks().positive())
        // With no activity attached the store is not opened, yet the prompt is still suppressed
        // below.
        activity?.also {
            // The package name passed is the same string as the package of this code.
            AppLauncher.openStore(it, "jp.co.weltalin.android.yjtop")
        }
        suppressReviewPrompt()
        dismissAllowingStateLoss()
    }

    /**
     * dismiss suppresses the prompt; dismissAllowingStateLoss does not, so a close from the base
     * class's onPause or the later button only postpones it.
     */
    override fun dismiss() {
        suppressReviewPrompt()
        super.dismiss()
    }

    /**
     * あとでボタン
     */
    override fun onLaterClick() {
        presenter.logClick(module.clickLinks().later())
        // dismiss ではなく dismissAllowingStateLoss をすることで
        // suppressReviewPrompt() は不要
        dismissAllowingStateLoss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not a ScreenProvider leaves the logger without a parent screen.
        if (context is ScreenProvider<*>) {
            presenter.setParentScreen(context.getScreen())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LayoutReviewDialogBinding.inflate(inflater, container, false)
        // The view is configured like the negative dialog, with a sub-message and its spacer
        // shown, and returned as the fragment's view.
        return binding.root
            .setTitle(R.string.app_review_positive_title)
            .setMessage(R.string.app_review_positive_message)
            .setSubMessage(R.string.app_review_positive_sub_message)
            .setPositiveText(R.string.app_review_positive_button__positive)
            .setNegativeText(R.string.app_review_positive_button__negative)
            .setImage(R.drawable.img_app_review_positive)
            .setListener(this)
    }

    override fun onResume() {
        super.onResume()
        // One view log per resume, since the base class closes the dialog when the host pauses.
        presenter.logView(module.viewLinks().dialog())
    }

}
