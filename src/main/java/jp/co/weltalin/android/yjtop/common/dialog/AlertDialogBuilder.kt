package jp.co.weltalin.android.yjtop.common.dialog

import android.content.Context
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * Builds the arguments of an [AlertDialogFragment] or [NoCallbackAlertDialogFragment] (title, message,
 * button labels, request code) and shows it under [tag]. Shown from a fragment, the fragment gets the
 * result; from an activity, the activity.
 */
class AlertDialogBuilder private constructor(
    private val context: Context,
    private val fragmentManager: FragmentManager,
    private val targetFragment: Fragment?
) {
    constructor(activity: FragmentActivity) : this(activity, activity.supportFragmentManager, null)

    constructor(fragment: Fragment) : this(fragment.requireContext(), fragment.parentFragmentManager, fragment)

    private val args = Bundle().apply {
        putInt("theme", -1)
        putInt("icon_attribute", -1)
        putBoolean("cancelable", true)
    }
    private var tag: String? = null

    fun tag(tag: String) = apply { this.tag = tag }

    fun title(@StringRes title: Int) = apply { args.putString("title", context.getString(title)) }

    fun title(title: String) = apply { args.putString("title", title) }

    fun message(@StringRes message: Int) = apply { args.putString("message", context.getString(message)) }

    fun message(message: String) = apply { args.putString("message", message) }

    fun iconAttribute(attr: Int) = apply { args.putInt("icon_attribute", attr) }

    fun positiveButton(@StringRes label: Int) = apply { args.putString("positive_label", context.getString(label)) }

    fun negativeButton(@StringRes label: Int) = apply { args.putString("negative_label", context.getString(label)) }

    fun neutralButton(@StringRes label: Int) = apply { args.putString("neutral_label", context.getString(label)) }

    fun positiveButton(label: String) = apply { args.putString("positive_label", label) }

    fun negativeButton(label: String) = apply { args.putString("negative_label", label) }

    fun neutralButton(label: String) = apply { args.putString("neutral_label", label) }

    fun cancelable(cancelable: Boolean) = apply { args.putBoolean("cancelable", cancelable) }

    fun requestCode(requestCode: Int) = apply { args.putInt("request_code", requestCode) }

    /** Handed back with the dialog's result (onDialogResult / onDialogCancel). */
    fun params(params: Bundle) = apply { args.putBundle("params", params) }

    fun <T : DialogFragment> show(dialogClass: Class<T>): T {
        val dialog = dialogClass.getDeclaredConstructor().newInstance()
        dialog.arguments = args
        @Suppress("DEPRECATION")
        targetFragment?.let { dialog.setTargetFragment(it, args.getInt("request_code")) }
        dialog.show(fragmentManager, tag)
        return dialog
    }
}
