/*
 * Follow-up dialog shown by the introduction dialog's negative button. Its positive button opens
 * the feedback page in a browser and its negative button declines; both suppress future review
 * prompts. The later button only closes the dialog, so the prompt can return. Clicks and views are
 * logged through a lazily built ServiceLogger, whose parent screen comes from a ScreenProvider
 * host in onAttach.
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
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import jp.co.weltalin.android.yjtop.others.AppInfoHelper
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger

class ReviewNegativeDialogFragment : BaseDialogFragment(), ReviewDialogView.OnReviewActionListener {

    companion object {

        /**
         * Adding under the shared tag replaces any review dialog already in the manager, including
         * the introduction dialog that calls this.
         */
        fun show(manager: FragmentManager) {
            BaseDialogFragment.show(manager, ReviewNegativeDialogFragment())
        }

        private fun createPresenter(fragment: ReviewNegativeDialogFragment): ServiceLogger<NegativeModule> =
            fragment.moduleProvider.createLogger()
    }

    /**
     * Used only once, when lazyPresenter first resolves, to build the logger.
     */
    private var moduleProvider: NegativeLoggerFactory = NegativeModuleProvider()

    private val bindingDelegate = BindingDelegates.of<LayoutReviewDialogBinding>(this)
    private var binding: LayoutReviewDialogBinding by bindingDelegate
    /**
     * The first access is in onAttach for a ScreenProvider host, otherwise at the first resume or
     * click.
     */
    private val lazyPresenter = lazy { createPresenter(this) }
    private val presenter: ServiceLogger<NegativeModule> by lazyPresenter

    val module: NegativeModule
        get() = presenter.getModule()

    override fun onNegativeClick() {
        // The negative button declines for good: it logs, suppresses and closes, and opens no
        // further dialog.
        presenter.logClick(module.clickLinks().negative())
        suppressReviewPrompt()
        dismissAllowingStateLoss()
    }

    override fun onPositiveClick() {
        presenter.logClick(module.clickLinks().positive())
        // The feedback page is opened only while a context is attached, but the prompt is
        // suppressed either way.
        if (context != null) {
            startActivity(BrowserIntents.createIntent(requireContext(), AppInfoHelper.getFeedbackUrl(requireContext())))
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
        // Without a ScreenProvider host, the logger gets no parent screen.
        if (context is ScreenProvider<*>) {
            presenter.setParentScreen(context.getScreen())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LayoutReviewDialogBinding.inflate(inflater, container, false)
        // Same layout and chain as the introduction dialog, plus a sub-message, which also reveals
        // its spacer.
        return binding.root
            .setTitle(R.string.app_review_negative_title)
            .setMessage(R.string.app_review_negative_message)
            .setSubMessage(R.string.app_review_negative_sub_message)
            .setPositiveText(R.string.app_review_negative_button__positive)
            .setNegativeText(R.string.app_review_negative_button__negative)
            .setImage(R.drawable.img_app_review_negative)
            .setListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Logs a view on each resume; the dismiss in the base class's onPause keeps this from
        // repeating after the host pauses.
        presenter.logView(module.viewLinks().dialog())
    }

}
