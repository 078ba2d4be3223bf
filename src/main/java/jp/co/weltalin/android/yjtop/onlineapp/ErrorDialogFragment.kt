/*
 * Shows an error dialog with an image, title, message, up to two buttons and a close control, all
 * configured by a Serializable Arguments value and a tag that newInstance stores in the fragment
 * bundle. onCreateDialog reads both back, inflates the binding, builds a Dialog that handles back
 * itself, and then binds content. Every button, close and back action dismisses first and then
 * reports to the listener with the tag and errorCode, so one host can tell several dialogs apart.
 * The listener is the host context when it implements ErrorActionListener.
 */
package jp.co.weltalin.android.yjtop.onlineapp

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import jp.co.weltalin.android.yjtop.databinding.ErrorDialogBinding
import java.io.Serializable

class ErrorDialogFragment : DialogFragment() {

    interface ErrorActionListener {
        fun onButton1Clicked(errorTag: String, errorCode: String?)
        fun onButton2Clicked(errorTag: String, errorCode: String?)
        fun onBackPressedDismissed(errorTag: String, errorCode: String?)
        fun onCloseClicked(errorTag: String, errorCode: String?)
    }

    data class Arguments(
        val imageId: Int,
        val title: String,
        val message: String,
        val button1Text: String? = null,
        val button2Text: String? = null,
        val errorCode: String? = null,
        val closable: Boolean = true
    ) : Serializable {

        companion object {
            /**
             * Fixed so the serialized form in a saved bundle still matches the class when it is
             * read back.
             */
            private const val serialVersionUID = -90000029L
        }
    }

    private var binding: ErrorDialogBinding? = null
    /**
     * Throws if used before onCreateDialog inflates the binding or after onDestroyView clears it.
     */
    private val b get() = binding!!

    private lateinit var args: Arguments
    private lateinit var errorTag: String

    /**
     * Assigned only in onAttach; when the host does not implement the interface it stays null, and
     * actions still dismiss but report nothing.
     */
    var listener: ErrorActionListener? = null
        private set

    private fun bindContent() = b.apply {
        image.setImageResource(args.imageId)
        title.text = args.title
        // Raw newlines would collapse in HTML parsing, so they become breaks first; for example
        // "A\nB" becomes "A<br>B" and shows on two lines.
        message.text = HtmlCompat.fromHtml(args.message.replace("\n", "<br>"), HtmlCompat.FROM_HTML_MODE_COMPACT)

        // A null text hides the button with GONE, so it takes no space in the layout.
        args.button1Text?.let { button1Text ->
            button1.text = button1Text
            button1.setOnClickListener { view ->
                dismiss()
                listener?.onButton1Clicked(errorTag, args.errorCode)
            }
        } ?: run { button1.visibility = View.GONE }

        args.button2Text?.let { button2Text ->
            button2.text = button2Text
            button2.setOnClickListener { v ->
                dismiss()
                listener?.onButton2Clicked(errorTag, args.errorCode)
            }
        } ?: run { button2.visibility = View.GONE }

        if (args.closable) {
            close.setOnClickListener { view ->
                dismiss()
                listener?.onCloseClicked(errorTag, args.errorCode)
            }
        } else {
            // INVISIBLE rather than GONE keeps the close control's space, so the layout does not
            // shift between closable and non-closable dialogs.
            close.visibility = View.INVISIBLE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? ErrorActionListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = ErrorDialogBinding.inflate(requireActivity().layoutInflater)

        // Missing or wrong-typed arguments throw, so the fragment must be created through
        // newInstance.
        args = arguments?.getSerializable(ARGS_DATA) as? Arguments
            ?: throw IllegalStateException()

        errorTag = arguments?.getString(ARGS_ERROR_TAG)
            ?: throw IllegalStateException()

        return object : Dialog(requireContext()) {
            // Dismissal and the callback happen only when closable, so a non-closable dialog stays
            // up on back.
            override fun onBackPressed() {
                super.onBackPressed()
                if (args.closable) {
                    dismiss()
                    listener?.onBackPressedDismissed(errorTag, args.errorCode)
                }
            }
        }.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(b.root)
            window?.setLayout(MATCH_PARENT, WRAP_CONTENT)
            this@ErrorDialogFragment.setCancelable(false) // cannot dismiss when tap outside
            // Runs last because it needs args, errorTag and the inflated binding set above.
            bindContent()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    companion object {
        private const val ARGS_DATA = "ARGS_DATA"
        private const val ARGS_ERROR_TAG = "ARGS_ERROR_TAG"

        /**
         * Keeping both values in the bundle lets them survive fragment recreation, which
         * onCreateDialog depends on.
         */
        fun newInstance(args: Arguments, errorTag: String): ErrorDialogFragment {
            return ErrorDialogFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARGS_DATA, args)
                    putString(ARGS_ERROR_TAG, errorTag)
                }
            }
        }
    }
}
