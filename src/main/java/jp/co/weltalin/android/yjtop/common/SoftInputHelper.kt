package jp.co.weltalin.android.yjtop.common

import android.content.Context
import android.os.ResultReceiver
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Shows and hides the soft keyboard for a text field. */
class SoftInputHelper {

    /** Focuses [view] and opens the keyboard for it. */
    fun show(view: View) {
        view.requestFocus()
        inputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hide(view: View) {
        inputMethodManager(view).hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Hides the keyboard; true when [receiver] will hear the outcome. */
    fun hideSoftInput(view: View, receiver: ResultReceiver): Boolean =
        inputMethodManager(view).hideSoftInputFromWindow(view.windowToken, 0, receiver)

    private fun inputMethodManager(view: View) =
        view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
