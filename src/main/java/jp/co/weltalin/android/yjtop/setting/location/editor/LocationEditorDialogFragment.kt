/*
 * Shows a non-cancelable, untitled dialog with a transparent window that starts in a loading state
 * and later shows either content or a success animation that closes itself. The companion adds and
 * removes one instance under a fixed tag, and callers look up that same tag to call showContent or
 * showSuccess. showSuccess relies on the handler and task set up in onCreateDialog, and onDestroy
 * cancels any close still pending.
 */
package jp.co.weltalin.android.yjtop.setting.location.editor

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import jp.co.weltalin.android.yjtop.databinding.LayoutSettingLocationEditorDialogBinding

class LocationEditorDialogFragment :
    DialogFragment() {

    companion object LocationEditorDialogController {

        fun show(
            fragmentManager: FragmentManager
        ) {
            // If a dialog is already registered under the tag, nothing is added, so repeated calls
            // never stack a second copy.
            if (fragmentManager.findFragmentByTag("LocationEditorDialogFragment") != null) return
            // commitNow makes the fragment findable by tag as soon as this returns, so a lookup
            // made right after it succeeds.
            fragmentManager.beginTransaction().add(LocationEditorDialogFragment(), "LocationEditorDialogFragment").commitNow()
        }

        fun dismiss(
            fragmentManager: FragmentManager
        ) {
            val fragment = fragmentManager.findFragmentByTag("LocationEditorDialogFragment")
            (fragment as? LocationEditorDialogFragment)?.dismissAllowingStateLoss()
        }

    }

    private var binding: LayoutSettingLocationEditorDialogBinding by BindingDelegates.create(this)
    lateinit var handler: Handler
    lateinit var successCloseTask: Runnable

    fun showContent() {
        binding.loadingLayout.setVisibility(View.GONE)
        binding.contentLayout.setVisibility(View.VISIBLE)
    }

    fun showSuccess() {
        with(binding.loadingAnimation) {
            setVisibility(View.GONE)
            cancelAnimation()
        }
        with(binding.successAnimation) {
            setVisibility(View.VISIBLE)
            playAnimation()
        }
        binding.messageText.text = binding.messageText.resources.getString(R.string.map_location_edit_saved)
        // The close waits 2000 ms so the success animation and saved message stay visible before
        // dismissDialog runs.
        handler.postDelayed(successCloseTask, 2000/* milliseconds */)
    }

    fun dismissDialog() {
        dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        handler = Handler(Looper.getMainLooper())
        successCloseTask = Runnable { dismissDialog() }

        // Back presses and outside taps cannot close it, so only the close button, the timed task
        // or the companion's dismiss do.
        isCancelable = false
        val binding = LayoutSettingLocationEditorDialogBinding.inflate(layoutInflater).also {
            this.binding = it
        }

        binding.closeButton.setOnClickListener { dismissAllowingStateLoss() }

        val dialog = Dialog(requireContext())
        val window = dialog.window
        if (null != window) {
            window.requestFeature(Window.FEATURE_NO_TITLE)
            window.setBackgroundDrawable(ColorDrawable(0x00000000))
        }
        dialog.setContentView(binding.root)
        return dialog
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a close still pending from showSuccess so that it cannot run after the fragment is
        // destroyed.
        handler.removeCallbacks(successCloseTask)
    }

}
