/*
 * Wraps an existing fragment_camera_search_modal tree and resolves its message text and two
 * buttons once, when bind runs.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout fragment_camera_search_modal (the camera search terms), written by hand. */
class FragmentCameraSearchModalBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * The buttons are typed as Button and the message as TextView.
     */
    val messageText: TextView = rootView.findViewById(R.id.message_text)
    val closeButton: Button = rootView.findViewById(R.id.close_button)
    val retryButton: Button = rootView.findViewById(R.id.retry_button)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The caller supplies an already inflated view.
         */
        @JvmStatic
        fun bind(view: View) = FragmentCameraSearchModalBinding(view)
    }
}
