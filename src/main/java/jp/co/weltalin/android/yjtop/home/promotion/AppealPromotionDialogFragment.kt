/*
 * Shows a promotion dialog that loads a background and a text image, each from a URL with a
 * drawable resource. On accept it opens the promotion URL, and it logs view, tap and refuse events
 * under the promotion name. show packs the name and URL into arguments, and onCreate reads them
 * back and throws if either is missing, so the fragment needs both. A companion flag shared by
 * every instance blocks a second show until onDestroyView clears it. onAttach fetches the logger
 * from PromotionDependencies before any logging, and the open members let subclasses replace
 * images, URL opening and the logging module.
 */
package jp.co.weltalin.android.yjtop.home.promotion

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.home.view.AppealPromotionDialogView
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.screen.home.PromotionLogModule

open class AppealPromotionDialogFragment : DialogFragment(), AppealPromotionDialogView.AppealButtonListener {

    companion object {
        /**
         * This process-wide flag is not tied to any FragmentManager. show sets it, and
         * onDestroyView clears it.
         */
        private var showing: Boolean = false

        fun isShowing() = showing

        fun setShowing(showing: Boolean) {
            Companion.showing = showing
        }

        @JvmStatic
        fun show(manager: FragmentManager, promotionName: String, url: String) {
            if (isShowing()) {
                return
            }

            // The flag is set before the transaction commits, so a second call made before the
            // fragment attaches still returns early.
            setShowing(true)

            val fragment = AppealPromotionDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("ARG_PROMOTION_NAME", promotionName)
                    putString("ARG_PROMOTION_URL", url)
                }
            }

            manager.beginTransaction()
                .add(fragment, "AppealPromotionDialogFragment")
                .commitAllowingStateLoss()
        }
    }

    private fun isLandscape() = resources.configuration.orientation == ORIENTATION_LANDSCAPE

    private lateinit var promotionName: String

    private lateinit var promotionUrl: String

    private lateinit var serviceLoggerModule: ServiceLogger<PromotionLogModule>

    /**
     * Reads serviceLoggerModule, so this must not be called before onAttach has assigned it.
     */
    open fun getServiceLoggerModule(): PromotionLogModule {
        return serviceLoggerModule.getModule()
    }

    private var dependencies: PromotionDependencies = PromotionDependencies()

    open val imageUrl: String = "https://cdn.example/images/app/promo/modal/and/main01.png"

    open val textImageUrl: String = "https://cdn.example/images/app/promo/modal/and/text01.png"

    open val imageResId: Int = R.drawable.promotion_bg

    open val textImageResId: Int = R.drawable.promotion_text

    open fun openPromotionUrl() {
        // When the fragment is detached there is no activity, so nothing is opened.
        val activity = activity ?: return
        dependencies.getUrlOpener().open(activity, Uri.parse(promotionUrl))
    }

    /**
     * Opens the URL first, then logs the tap with the promotion name, then dismisses, allowing
     * state loss in case the state is already saved.
     */
    open override fun onAccept() {
        openPromotionUrl()

        val promotionTapEvent = getServiceLoggerModule().getPromotionClickLogs().tap(promotionName)
        serviceLoggerModule.logClick(promotionTapEvent)

        (this@AppealPromotionDialogFragment).dismissAllowingStateLoss()
    }

    /**
     * This no-argument onDismiss comes from AppealButtonListener, not DialogFragment's
     * onDismiss(DialogInterface). It runs when the view's refuse button is used and logs a refusal
     * before dismissing.
     */
    open override fun onDismiss() {
        val refuseEvent = getServiceLoggerModule().getPromotionClickLogs().refuse(promotionName)
        serviceLoggerModule.logClick(refuseEvent)

        (this@AppealPromotionDialogFragment).dismissAllowingStateLoss()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // In landscape the width wraps the content, and in portrait it fills the screen. The
        // height always wraps the content.
        dialog?.window?.setLayout(
            if (isLandscape()) WRAP_CONTENT else MATCH_PARENT,
            WRAP_CONTENT
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Must run before onResume and the click handlers use the lateinit logger, or those calls
        // throw UninitializedPropertyAccessException.
        serviceLoggerModule = dependencies.getServiceLogger()

        if (context is ScreenProvider<*>) {
            serviceLoggerModule.setParentScreen(context.getScreen())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // For example, a fragment created without ARG_PROMOTION_NAME fails here with
        // IllegalArgumentException before any dialog is built.
        arguments?.getString("ARG_PROMOTION_NAME")?.let {
            promotionName = it
        } ?: throw IllegalArgumentException("PromotionName must not be null.")

        arguments?.getString("ARG_PROMOTION_URL")?.let {
            promotionUrl = it
        } ?: throw IllegalArgumentException("PromotionUrl must not be null.")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        (this@AppealPromotionDialogFragment).isCancelable = false

        val fragmentActivity = requireActivity()
        val view = dependencies.createDialogView(fragmentActivity).apply {
            loadMaskedImage(imageUrl, imageResId)
            loadImage(textImageUrl, textImageResId)
            setOnButtonClickListener(this@AppealPromotionDialogFragment)
        }

        // requestFeature has to come before setContentView on the window, or Android throws.
        return Dialog(fragmentActivity).also {
            it.window?.apply {
                requestFeature(Window.FEATURE_NO_TITLE)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

            it.setContentView(view)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The flag is cleared when the view is destroyed, so another show is then allowed.
        setShowing(false)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so coming back to the dialog from the background logs another
        // view.
        val viewEvent = getServiceLoggerModule().getPromotionViewLogs().promotionView(promotionName)
        serviceLoggerModule.logView(viewEvent)
    }
}
