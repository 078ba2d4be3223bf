/*
 * Inflates faq and exposes its OnlineApplicationFaqListView, found once at construction; the
 * parent is optional and used for attachment only when asked.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.onlineapp.OnlineApplicationFaqListView

/** View binding of layout faq, written by hand. */
class FaqBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * The layout must declare this class under faq_list_view for the typed assignment to hold.
     */
    val faqListView: OnlineApplicationFaqListView = rootView.findViewById(R.id.faq_list_view)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * JvmOverloads lets Java call with one, two or three arguments.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): FaqBinding =
            FaqBinding(inflater.inflate(R.layout.faq, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
