/*
 * Shows a small alert dialog whose id, title, message and optional button labels are read from the
 * arguments Bundle that newInstance fills, so instances must come from newInstance. The dialog has
 * no title bar and a transparent background, so only the inflated layout shows, and its width is
 * set from the screen width. updateViews hides each empty text or button and wires each shown
 * button to report the id to the callback and then dismiss. The callback is the parent fragment or
 * the host context, resolved on first use; cancelling also reports through it.
 */
package jp.co.weltalin.android.minp.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.android.minp.R

/**
 * 最小限のアラートダイアログを実現したDialogFragment
 */
class MinpAlertDialogFragment : DialogFragment() {

    /**
     * Every method receives the id from the arguments, so one receiver can tell several dialogs
     * apart.
     */
    interface DialogCallback {
        fun onCancel(id: String)
        fun onPositiveClick(id: String)
        fun onNegativeClick(id: String)
    }

    /**
     * id, title and message are required: if one was not put into the arguments, its lazy read
     * throws IllegalArgumentException at first use (updateViews, a click or cancel), not at
     * creation.
     */
    private val id: String by lazy { arguments?.getString("id") ?: throw IllegalArgumentException() }
    private val title: String by lazy { arguments?.getString("title") ?: throw IllegalArgumentException() }
    private val message: String by lazy { arguments?.getString("message") ?: throw IllegalArgumentException() }
    /**
     * Button labels may be absent; a null or empty label hides its button in updateViews.
     */
    private val positive: String? by lazy { arguments?.getString("positive") }
    private val negative: String? by lazy { arguments?.getString("negative") }

    // The parent fragment takes precedence over the hosting context as the callback receiver
    private val callback: DialogCallback by lazy {
        // Resolved only on first use, when the fragment is attached; if neither candidate
        // implements DialogCallback, the first click or cancel throws IllegalStateException.
        if (parentFragment is DialogCallback) {
            parentFragment as DialogCallback
        } else if (context is DialogCallback) {
            context as DialogCallback
        } else {
            throw IllegalStateException()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog!!.window?.let {
            val params = it.attributes
            // The width is 80% of the display width, e.g. a 1080 px wide display gives (1080 *
            // 0.8).toInt() = 864 px.
            val w = (resources.displayMetrics.widthPixels * 0.8).toInt()
            params.width = w
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // context!! requires the fragment to be attached; dropping the title feature and the
        // window background leaves only the inflated layout visible.
        return Dialog(context!!).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.minp_fragment_alert_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateViews()
    }

    /**
     * Only cancellation reaches onCancel; the button clicks dismiss without passing through here,
     * so the receiver gets exactly one of the three callbacks per choice.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        callback.onCancel(id)
    }

    private fun updateViews() {
        val alertTitle = requireView().findViewById<TextView>(R.id.alert_title)
        // Title and message follow the same rule: an empty value sets the view GONE so the layout
        // closes up around it. They cannot be null, because their lazy reads throw instead.
        if (title.isNotEmpty()) {
            alertTitle.text = title
            alertTitle.visibility = View.VISIBLE
        } else {
            alertTitle.visibility = View.GONE
        }

        val alertMessage = requireView().findViewById<TextView>(R.id.alert_message)
        if (message.isNotEmpty()) {
            alertMessage.text = message
            alertMessage.visibility = View.VISIBLE
        } else {
            alertMessage.visibility = View.GONE
        }

        val alertPositive = requireView().findViewById<Button>(R.id.alert_positive)
        if (!positive.isNullOrEmpty()) {
            alertPositive.text = positive
            // The callback runs before dismissAllowingStateLoss, so the receiver is told while the
            // dialog is still attached; allowing state loss avoids an exception when the click
            // comes after the host saved its state.
            alertPositive.setOnClickListener {
                callback.onPositiveClick(id)
                dismissAllowingStateLoss()
            }
            alertPositive.visibility = View.VISIBLE
        } else {
            alertPositive.visibility = View.GONE
        }

        val alertNegative = requireView().findViewById<Button>(R.id.alert_negative)
        if (!negative.isNullOrEmpty()) {
            alertNegative.text = negative
            alertNegative.setOnClickListener {
                callback.onNegativeClick(id)
                dismissAllowingStateLoss()
            }
            alertNegative.visibility = View.VISIBLE
        } else {
            alertNegative.visibility = View.GONE
        }
    }

    /**
     * The id doubles as the fragment tag, so a second dialog with the same id is not shown while
     * one is already held by this manager.
     */
    fun showInActivity(activity: FragmentActivity) {
        val supporteFragmentManager = activity.supportFragmentManager
        if (supporteFragmentManager.findFragmentByTag(id) == null) {
            this.show(supporteFragmentManager, id)
        }
    }

    /**
     * Same guard on the parent's child manager; showing here makes the parent fragment the first
     * callback candidate.
     */
    fun showInParentFragment(parentFragment: Fragment) {
        val childFragmentManager = parentFragment.childFragmentManager
        if (childFragmentManager.findFragmentByTag(id) == null) {
            this.show(childFragmentManager, id)
        }
    }

    companion object {

        /**
         * The keys put here must match those read by the lazy properties; keeping the values in
         * arguments lets them survive recreation of the fragment.
         */
        fun newInstance(entity: AlertDialogArgs): MinpAlertDialogFragment {
            return MinpAlertDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("id", entity.id)
                    putString("title", entity.title)
                    putString("message", entity.message)
                    putString("positive", entity.positive)
                    putString("negative", entity.negative)
                }
            }
        }
    }

}
