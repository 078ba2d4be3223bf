/*
 * Shows a modal dialog that cannot be cancelled by the user while a tool edit is running. Callers
 * switch it from progress to content, or to a success animation that, after two seconds, closes
 * the dialog and finishes the host activity. The binding exists only from onCreateDialog until
 * onDestroy, so showContent and showSuccess do nothing outside that window. onDestroy also drops
 * the pending close task. The companion functions look the dialog up by a fixed tag, so one
 * FragmentManager holds at most one instance.
 */
package jp.co.weltalin.android.yjtop.toollist.fragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import jp.co.weltalin.android.yjtop.databinding.ToolEditDialogBinding
import jp.co.weltalin.android.yjtop.R

class ToolEditDialogFragment : DialogFragment() {
    lateinit var handler: Handler
    lateinit var successCloseTask: Runnable

    private var binding: ToolEditDialogBinding? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no Looper argument, the handler binds to the looper of the thread that creates the
        // dialog, so the delayed close runs on that thread.
        handler = Handler()
        successCloseTask = Runnable { dismissAndFinishActivity() }
        // Back presses and outside touches do not dismiss the dialog, so only the close button or
        // code can close it.
        isCancelable = false
        val binding = ToolEditDialogBinding.inflate(layoutInflater)
        this.binding = binding
        binding.closeButton.setOnClickListener { dismissAllowingStateLoss() }
        val dialog = Dialog(requireContext())
        // タイトルを消して背景を透明にする
        dialog.window?.also {
            it.requestFeature(Window.FEATURE_NO_TITLE)
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog.setContentView(binding.root)
        return dialog
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
        // Removing the task stops a pending close from finishing the activity after this fragment
        // is destroyed.
        handler.removeCallbacks(successCloseTask)
    }

    fun showContent() {
        val binding = binding ?: return
        binding.progressLayout.visibility = View.GONE
        binding.contentLayout.visibility = View.VISIBLE
    }

    fun showSuccess() {
        val binding = binding ?: return

        binding.progressAnimation.apply {
            visibility = View.GONE
            cancelAnimation()
        }
        binding.successAnimation.apply {
            visibility = View.VISIBLE
            playAnimation()
        }
        binding.messageText.text = binding.messageText.resources.getString(R.string.toollist_edit_success)

        // Each call posts another close task, and removeCallbacks in onDestroy clears all of them.
        handler.postDelayed(successCloseTask, 2000L)
    }

    fun dismissAndFinishActivity() {
        // 完了したら　Dialog の親 Activity を finish する
        dismissAllowingStateLoss()
        // If the fragment is already detached, activity is null and no activity is finished.
        activity?.finish()
    }

    companion object {
        fun showIfAbsent(fm: FragmentManager) {
            // commitNow adds the fragment at once, so a second call made right after this one
            // finds the tag and returns.
            if (fm.findFragmentByTag("ToolEditDialogFragment") != null) return // すでにあるなら何もしない
            fm.beginTransaction()
                    .add(ToolEditDialogFragment(), "ToolEditDialogFragment")
                    .commitNow()
        }

        /**
         * If no fragment has the tag, or it has a different type, the safe cast gives null and
         * nothing happens.
         */
        fun dismissIfShown(fm: FragmentManager) {
            (fm.findFragmentByTag("ToolEditDialogFragment") as? ToolEditDialogFragment)
                    ?.dismissAllowingStateLoss()
        }
    }
}
