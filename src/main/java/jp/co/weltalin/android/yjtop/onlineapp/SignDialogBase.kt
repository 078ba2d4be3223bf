/*
 * Base for bottom-anchored, full-width, non-cancelable dialogs shown on behalf of a SignFragment.
 * A subclass supplies a ViewBinding inflater and getContentView. The dialog reaches the fragment's
 * presenter and result handler through its target fragment, and these resolve to null when the
 * target is not a SignFragment. The binding lives from onCreateDialog until onDestroyView.
 */
package jp.co.weltalin.android.yjtop.onlineapp

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.smartsensor.screen.onlineapp.Tracking

abstract class SignDialogBase<ViewBinding>(
    private val inflateViewBinding: (inflater: LayoutInflater) -> ViewBinding
) : DialogFragment() {

    private var _binding: ViewBinding? = null
    /**
     * Valid only between onCreateDialog and onDestroyView; accessing it outside that window
     * throws.
     */
    protected val binding: ViewBinding get() = _binding!!

    protected abstract fun getContentView(): View

    internal val presenter: SignPresenter?
        get() {
            val target = targetFragment as? SignFragment
            return target?.presenter
        }

    val resultHandler: SignResultHandler?
        get() {
            val target = targetFragment as? SignFragment
            return target?.resultHandler
        }

    fun showForTarget(fm: FragmentManager, target: Fragment, tag: String) {
        // The target must be set before show, because presenter and resultHandler are resolved
        // from it. The request code 0 is not read here.
        setTargetFragment(target, 0)
        show(fm, tag)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater: LayoutInflater = requireActivity().layoutInflater
        // The binding is created before getContentView is called, so subclasses can build their
        // content from binding.
        _binding = inflateViewBinding(inflater)

        val dialog = object : Dialog(requireContext()) {
            override fun onBackPressed() {
                super.onBackPressed()
                ServiceLogger2.log(Tracking.backPressed())
                // Back cancels signing. It then lets the result handler react, or closes the
                // dialog if there is no handler.
                presenter?.cancelSign()
                // Without a result handler the dialog closes itself
                val resultHandler = resultHandler
                if (resultHandler != null) {
                    resultHandler.onDialogBackPressed()
                } else {
                    dismissAllowingStateLoss()
                }
            }
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(getContentView())
        @Suppress("SENSELESS_COMPARISON")
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(null)
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.window!!.setGravity(Gravity.BOTTOM)
        }
        // With cancelable turned off, Dialog.onBackPressed does not cancel the dialog itself, so
        // closing on back is left to the override above.
        isCancelable = false
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is released so that the view is not kept alive after it is destroyed.
        _binding = null
    }
}
