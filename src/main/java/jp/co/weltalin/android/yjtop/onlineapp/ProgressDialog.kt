/*
 * Shows a title-less progress dialog that the user cannot cancel, with an optional message given
 * as a string resource id. newInstance stores the id in the fragment arguments, and onCreateDialog
 * reads it back. dismissIfShowing finds the dialog by its tag.
 */
package jp.co.weltalin.android.yjtop.onlineapp

import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import jp.co.weltalin.android.yjtop.databinding.ProgressDialogBinding

class ProgressDialog : DialogFragment() {

    private var binding: ProgressDialogBinding? = null
    private val b get() = binding!!

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = ProgressDialogBinding.inflate(requireActivity().layoutInflater)

        return Dialog(requireContext()).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(b.root)
            // With this off, neither back nor an outside tap closes the dialog; it goes away only
            // through code such as dismissIfShowing.
            this@ProgressDialog.setCancelable(false)
            window?.setLayout(WRAP_CONTENT, WRAP_CONTENT)

            // A missing argument or an id of 0 or less keeps the layout's own message text.
            val messageId = arguments?.getInt("messageId") ?: 0
            if (messageId > 0) {
                b.message.text = getText(messageId)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    companion object {
        fun newInstance(
            messageId: Int
        ): ProgressDialog {
            return ProgressDialog().apply {
                arguments = Bundle().apply {
                    // This key must match the one read in onCreateDialog.
                    putInt("messageId", messageId)
                }
            }
        }

        /**
         * Does nothing once the state is saved or the tag does not find a ProgressDialog. Uses
         * dismissAllowingStateLoss so the dismissal is committed even after state has been saved.
         */
        fun dismissIfShowing(fm: FragmentManager, tag: String) {
            if (fm.isStateSaved) return

            (fm.findFragmentByTag(tag) as? ProgressDialog)?.dismissAllowingStateLoss()
        }
    }
}
