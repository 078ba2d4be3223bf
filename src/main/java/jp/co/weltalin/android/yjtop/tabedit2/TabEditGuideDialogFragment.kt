/*
 * Shows a two-step guide dialog for tab editing. It starts with a close button and a next button.
 * Next logs a click and calls bindViews, which fills in the image and message and turns the
 * secondary button into an exit button that logs a finish click and dismisses. Every click and
 * each resume is logged through the serviceLogger from tabEditScreenProvider. The parent screen is
 * set on attach when the host is a ScreenView. The companion show adds the dialog only if none
 * with its tag is already present.
 */
package jp.co.weltalin.android.yjtop.tabedit2

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.AutoClearedValues
import xg.LayoutTabeditGuideDialogBinding
import yj.ScreenView

class TabEditGuideDialogFragment : DialogFragment() {

    /**
     * The binding is cleared automatically with the fragment's lifecycle and is assigned in
     * onCreateDialog.
     */
    private var binding: LayoutTabeditGuideDialogBinding by AutoClearedValues.create(this)

    var tabEditScreenProvider: TabEditScreenModuleProvider = TabEditScreenModuleProviderImpl()
        private set

    /**
     * The logger is created lazily on first use, which is onAttach when the host is a ScreenView.
     */
    private val serviceLogger by lazy { tabEditScreenProvider.serviceLogger() }

    private fun bindViews() {
        binding.image.setImageResource(R.drawable.img_bg_news)
        binding.message.text = getString(R.string.tab_edit_dialog_message)
        // This switches the buttons from the (2, 0) state set in onCreateDialog to (2, 1).
        binding.buttons.setPage(2, 1)
        binding.secondaryButton.text = getString(R.string.toast_exit)
        // This replaces the next listener, so a second tap on the same button finishes the guide
        // instead of advancing again.
        binding.secondaryButton.setOnClickListener(this::onTertiaryClicked)
    }

    private fun onPrimaryClicked(view: View) {
        serviceLogger.sendClickLog(serviceLogger.module().click().closeButton())
        // Dismissing while allowing state loss avoids an exception if the state has already been
        // saved.
        dismissAllowingStateLoss()
    }

    private fun onSecondaryClicked(view: View) {
        serviceLogger.sendClickLog(serviceLogger.module().click().nextButton())
        bindViews()
    }

    private fun onTertiaryClicked(view: View) {
        serviceLogger.sendClickLog(serviceLogger.module().click().finishButton())
        dismissAllowingStateLoss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host is not a ScreenView, no parent screen is set on the logger.
        if (context is ScreenView<*>) {
            serviceLogger.setScreen(context.screen())
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = LayoutTabeditGuideDialogBinding.inflate(requireActivity().layoutInflater).also {
            it.buttons.setPage(2, 0)
            it.primaryButton.setOnClickListener(this::onPrimaryClicked)
            it.secondaryButton.setOnClickListener(this::onSecondaryClicked)
        }

        return Dialog(requireContext()).apply {
            // The title feature must be requested before setContentView, and the transparent
            // window lets the layout draw its own background.
            window?.run {
                requestFeature(Window.FEATURE_NO_TITLE)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            setContentView(binding.root)
        }
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume, so coming back to the dialog sends another view log.
        serviceLogger.sendViewLog(serviceLogger.module().view().dialog())
    }

    companion object {

        /**
         * This always returns Unit, whether or not a dialog was added.
         */
        fun show(manager: FragmentManager) = Unit.apply {
            val tag = "TabEditGuideDialogFragment"

            if (manager.findFragmentByTag(tag) != null) {
                return@apply // 再表示しない
            }

            // Committing with state loss allowed lets show be called even after the manager has
            // saved its state.
            manager.beginTransaction()
                .add(TabEditGuideDialogFragment(), tag)
                .commitAllowingStateLoss()
        }
    }
}
