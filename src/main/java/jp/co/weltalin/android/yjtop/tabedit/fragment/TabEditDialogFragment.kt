/*
 * Shows a non-cancelable editing dialog, added at most once per FragmentManager under a fixed tag.
 * The caller switches it from the loading view to the edit UI with showLoadedState. On success,
 * showSuccessAndScheduleClose swaps the completion animations, shows the success text and
 * schedules closeAndFinish two seconds later, which dismisses the dialog and finishes the host
 * activity. The handler, the close task and the binding are set in onCreateDialog, so these
 * methods must not run before it. onDestroy cancels any close that is still pending.
 */
package jp.co.weltalin.android.yjtop.tabedit.fragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.airbnb.lottie.LottieAnimationView
import jp.co.weltalin.android.yjtop.databinding.DialogTabEditBinding
import jp.co.weltalin.android.yjtop.R

class TabEditDialogFragment : DialogFragment() {

    companion object FragmentHelper {

        private const val TAG = "TabEditDialogFragment"

        fun showIfAbsent(manager: FragmentManager) {
            // If a dialog with the tag already exists, nothing is added, so repeated calls never
            // stack a second dialog.
            if (manager.findFragmentByTag(TAG) != null) {
                return
            }
            manager.beginTransaction()
                .add(
                    TabEditDialogFragment(),
                    TAG,
                )
                .commitAllowingStateLoss()
        }

        fun dismissIfShown(manager: FragmentManager) {
            (manager.findFragmentByTag(TAG) as? TabEditDialogFragment)?.dismissAllowingStateLoss()
        }
    }

    lateinit var handler: Handler
    lateinit var successCloseTask: Runnable
    private lateinit var binding: DialogTabEditBinding

    fun showLoadedState() {
        binding.loadingView.visibility = View.GONE
        binding.editUi.visibility = View.VISIBLE
    }

    fun showSuccessAndScheduleClose() {
        // Does nothing when the dialog does not exist.
        val dialog = dialog ?: return
        val view = dialog.findViewById<LottieAnimationView>(R.id.completed_lav)
        view.run {
            visibility = View.GONE
            cancelAnimation()
        }
        dialog.findViewById<LottieAnimationView>(R.id.completed_lav_bing).run {
            visibility = View.VISIBLE
            playAnimation()
        }
        dialog.findViewById<TextView>(R.id.tab_edit_completed).run {
            text = resources.getString(R.string.tab_edit_save_successful)
        }
        // closeAndFinish runs after 2000 ms unless onDestroy removes it first.
        handler.postDelayed(successCloseTask, 2000L)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The no-argument Handler uses the looper of the thread that runs onCreateDialog.
        handler = Handler()
        successCloseTask = Runnable {
            closeAndFinish()
        }

        // Back presses and outside touches do not close the dialog; only the dismiss button or
        // closeAndFinish does.
        isCancelable = false
        binding = DialogTabEditBinding.inflate(layoutInflater)
        binding.dismissFab.setOnClickListener { dismissAllowingStateLoss() }

        return Dialog(requireContext()).apply {
            window?.run {
                requestFeature(Window.FEATURE_NO_TITLE)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            setContentView(binding.root)
        }
    }

    fun closeAndFinish() {
        dismissAllowingStateLoss()
        // Finishes the host activity as well, so a successful save also closes the screen that
        // showed the dialog.
        activity?.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes a pending close, so closeAndFinish cannot run after this fragment is destroyed.
        handler.removeCallbacks(successCloseTask)
    }
}
